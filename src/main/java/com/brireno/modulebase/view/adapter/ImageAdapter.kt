/*
 * Shows one image per URL in a PhotoView, with an animated loading indicator until Glide reports
 * success or failure. The constructor copies the URLs into listImageUrl, which drives both the
 * item count and binding. onBindViewHolder passes each URL and its position to ViewHolder.setData.
 * setData starts the animation, shows the loading group, and hands Glide a RequestListener whose
 * callbacks switch the row either to the loaded picture or to a failure message. Clicks on the row
 * report an empty string and clicks on a loaded picture report its URL, both through the listener
 * set by setItemClickListener.
 */
package com.brireno.modulebase.view.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.brireno.modulebase.R
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.image.GlideImageLoader

class ImageAdapter constructor(context: Context, list: ArrayList<String>) :
    RcyclerViewAdapter<ImageAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pictureIv: PhotoView = view.findViewById(R.id.pictureIv)
        val loadIv: ImageView = view.findViewById(R.id.loadIv)
        val loadTv: TextView = view.findViewById(R.id.loadTv)
        /**
         * Group that toggles the loading views together; setData shows it and only a successful
         * load hides it.
         */
        val loadGp: Group = view.findViewById(R.id.loadGp)
        private val itemCl: ConstraintLayout = view.findViewById(R.id.itemCl)

        fun setData(url: String, position: Int) {
            // A click on the row area reports the position with an empty string, while a click on
            // a loaded picture reports the URL instead.
            itemCl.setOnClickListener {
                listener?.onItemClicked(position, "")
            }
            // 开启动画
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.common_image_anim)
            // The linear interpolator keeps the animation at a constant speed, with no easing at
            // the start or end.
            val interpolator = LinearInterpolator()
            animation.interpolator = interpolator
            loadIv.startAnimation(animation)
            // The group is shown again on every bind, because a recycled holder may have had it
            // hidden by an earlier successful load.
            loadGp.visibility = View.VISIBLE
            GlideImageLoader.displayImageListener(mContext,
                url,
                pictureIv,
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        L.e("GlideException $e")
                        // On failure the picture is hidden and the indicator stops and switches to
                        // the failed icon and message. The loading group stays visible so that
                        // icon and message are shown.
                        pictureIv.visibility = View.GONE
                        loadIv.clearAnimation()
                        loadIv.setImageResource(R.mipmap.common_image_loadfailed)
                        loadTv.text = "图片加载失败..."
                        // Returning false lets Glide continue its default handling of the target,
                        // such as showing an error drawable if one is configured.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        loadGp.visibility = View.GONE
                        // 清除Iv原来视图
                        loadIv.clearAnimation()
                        pictureIv.visibility = View.VISIBLE
                        // The click that reports the URL is attached only after the image has
                        // loaded.
                        pictureIv.setOnClickListenerWithTrigger {
                            listener?.onItemClicked(position, url)
                        }
                        // Returning false keeps Glide's default behaviour of setting the drawable
                        // into pictureIv.
                        return false
                    }
                })
        }
    }


    private var mContext: Context = context
    private val listImageUrl: ArrayList<String> = arrayListOf()

    init {
        // The URLs are copied in, so later structural changes to the caller's list do not change
        // this adapter's rows.
        listImageUrl.addAll(list)
    }

    override fun getItemCount(): Int {
        return listImageUrl.size
    }

    /**
     * The click lambdas read this listener only when a click happens, so it can be set after rows
     * are bound.
     */
    private var listener: RcyclerViewAdapter.OnItemClickListener<String>? = null

    fun setItemClickListener(listener: RcyclerViewAdapter.OnItemClickListener<String>) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is captured at bind time and reported unchanged by both click callbacks of
        // this row.
        holder.setData(listImageUrl[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // 加载布局文件
        val view = LayoutInflater.from(mContext).inflate(R.layout.common_item_image, parent, false)
        return ViewHolder(view)
    }


}
