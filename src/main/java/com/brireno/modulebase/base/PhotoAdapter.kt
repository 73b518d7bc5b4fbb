/*
 * RecyclerView adapter for photo cells that either only displays images or lets the user add and
 * remove them. In add mode a sentinel entry sits at the end of mImages while fewer than
 * mDefaultCount photos are present, and it is drawn as an add button. Real entries load through
 * Glide and open ImageActivityV2 on tap. Listeners report add taps, removals and photo counts back
 * to the owner.
 */
package com.brireno.modulebase.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brireno.modulebase.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    private var mClickListener: ClickListener? = null
    private var onNumberChange: NumberChangeListener? = null
    private lateinit var mContext: Context
    private var mImages: MutableList<String> = mutableListOf()
    /**
     * Sentinel stored in mImages to mark the add cell; an image path equal to it would be drawn as
     * the button.
     */
    private val DEFAULT_ADD = "ADD"
    private var mIsAddMode = true
    /**
     * Photo limit below which the add cell is appended in add mode.
     */
    private var mDefaultCount = 3

    constructor(context: Context, images: MutableList<String>) {
        this.mContext = context
        mImages.addAll(images)
        // Display-only mode: no add cell is added and delete icons stay hidden.
        this.mIsAddMode = false
    }

    constructor(context: Context, images: MutableList<String>, mDefaultCount: Int) {
        this.mContext = context
        mImages.addAll(images)
        this.mDefaultCount = mDefaultCount
        this.mIsAddMode = true
        // With a limit of 3, two images become two images plus the add cell, while three images
        // get none.
        if (mImages.isEmpty() || mImages.size < this.mDefaultCount) {
            mImages.add(DEFAULT_ADD)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.common_item_photo_layout,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = mImages.size

    fun getDataSize(): Int = mImages.size

    fun setAddClickListener(clickListener: ClickListener) {
        this.mClickListener = clickListener
    }

    fun setData(image: String) {
        // The add cell is removed first, so the new image goes before it and the reported count
        // excludes it.
        mImages.remove(DEFAULT_ADD)
        mImages.add(image)
        onNumberChange?.onNumberChange(mImages.size)
        // With a limit of 3, adding a second photo reports 2 and re-appends the add cell, while
        // adding a third reports 3 and leaves it off.
        if (mImages.size < mDefaultCount && mIsAddMode) {
            mImages.add(DEFAULT_ADD)
        }
        notifyDataSetChanged()
    }

    fun setData(images: MutableList<String>) {
        mImages.remove(DEFAULT_ADD)
        mImages.addAll(images)
        onNumberChange?.onNumberChange(mImages.size)
        if (mImages.size < mDefaultCount && mIsAddMode) {
            mImages.add(DEFAULT_ADD)
        }
        notifyDataSetChanged()
    }

    fun setNumberChangeListener(numberListener: NumberChangeListener) {
        onNumberChange = numberListener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val image = mImages[position]
        if (image == DEFAULT_ADD) {
            holder.deleteIv.visibility = View.INVISIBLE
            holder.photoIv.setImageResource(R.mipmap.common_add_image)
            holder.photoIv.scaleType = ImageView.ScaleType.FIT_XY
            holder.photoIv.setOnClickListenerWithTrigger {
                mClickListener?.addClicked()
            }
        } else {
            holder.photoIv.scaleType = ImageView.ScaleType.CENTER_CROP
            if (!mIsAddMode) {
                holder.deleteIv.visibility = View.INVISIBLE
            } else {
                holder.deleteIv.visibility = View.VISIBLE
            }
            Glide.with(mContext).load(image).error(R.mipmap.common_picture_error11)
                .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存原始数据，全尺寸版
                .into(holder.photoIv)

            holder.photoIv.setOnClickListenerWithTrigger {
                ImageActivityV2.start(
                    mContext,
                    listImageUrl = mImages.filter { it != DEFAULT_ADD }.toList(),
                    position
                )
            }
        }
        holder.deleteIv.setOnClickListenerWithTrigger {
            // Only the first equal entry is removed, so duplicate URLs go one at a time.
            mImages.remove(image)
            onNumberChange?.onNumberChange(mImages.count { it != DEFAULT_ADD })
            // The add cell is restored at the end if absent, and then removeClicked lets the owner
            // update its own data.
            if (!mImages.contains(DEFAULT_ADD)) {
                mImages.add(DEFAULT_ADD)
            }
            mClickListener?.removeClicked(image)
            notifyDataSetChanged()
        }

    }

    interface ClickListener {
        fun addClicked()
        fun removeClicked(image: String)
    }

    interface NumberChangeListener {
        fun onNumberChange(alreadySize: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deleteIv: View = itemView.findViewById(R.id.deleteIv)
        var photoIv: ImageView = itemView.findViewById(R.id.photoIv)
    }
}
