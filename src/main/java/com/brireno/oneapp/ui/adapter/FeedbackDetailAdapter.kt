/*
 * Renders a feedback conversation in a RecyclerView, with one row per FeedbackDetailListData and
 * one footer row after them. getItemViewType picks Admin, User or Foot from the position and the
 * item's type field, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * the item to that holder's bind. Both message holders share loadImageWithAnim, which shows an
 * animated placeholder until Glide reports success or failure. Tapping an image opens a gallery
 * that showImage builds from every item's image. Callers append messages through addItem and can
 * later flag one as failed with markItemError, using the index addItem returned.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.brireno.modulebase.base.ImageActivityV2
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.RadioImageView
import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.feedback.FeedbackDetailListData

class FeedbackDetailAdapter(
    private val context: Context,
    private val items: ArrayList<FeedbackDetailListData>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each constant's ordinal is the view type integer passed from getItemViewType to
     * onCreateViewHolder, so both sides stay in step even if constants are reordered.
     */
    enum class ItemType {
        Admin,
        User,
        Foot
    }

    /**
     * The one extra position past the data holds the footer, so an empty list still shows one row.
     */
    override fun getItemCount(): Int {
        return items.size + 1
    }

    /**
     * The footer check must come first, because items[position] would throw at position ==
     * items.size. Only type 1 is treated as an admin message; for example, type 1 gives Admin,
     * while 0 or 2 gives User.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == items.size -> ItemType.Foot.ordinal
            items[position].type != 1 -> ItemType.User.ordinal
            else -> ItemType.Admin.ordinal
        }

    }

    /**
     * The new item lands just before the footer, and its index is returned for a later
     * markItemError call; with 3 items it goes to index 3 and the footer moves to 4.
     */
    fun addItem(item: FeedbackDetailListData): Int {
        items.add(item)
        notifyItemInserted(items.size - 1)
        return items.size - 1
    }

    /**
     * Counts only messages, while getItemCount also adds the footer.
     */
    fun countItems(): Int {
        return items.size
    }

    /**
     * A null position is ignored. Otherwise the item is flagged and its row is rebound, so bind
     * shows errorIv; the position must be a data index, not the footer's.
     */
    fun markItemError(position: Int?) {
        if (position == null) return
        items[position].isError = true
        notifyItemChanged(position)
    }

    /**
     * The footer carries no data and is never bound, since onBindViewHolder matches only the two
     * message holders.
     */
    class FootViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The holder is inner so that bind can read the adapter's items, comparing times with the
     * previous row, and can call loadImageWithAnim.
     */
    inner class AdminViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val contentView: TextView = itemView.findViewById(R.id.adminContent)
        private val timeView: TextView = itemView.findViewById(R.id.adminTime)
        private val pictureView: RadioImageView = itemView.findViewById(R.id.pictureIv)
        private val loadImageView: LinearLayout = itemView.findViewById(R.id.loadImage)
        private val loadIv: ImageView = itemView.findViewById(R.id.LoadIv)
        private val loadTv: TextView = itemView.findViewById(R.id.loadTv)
        private val errorIv: ImageView = itemView.findViewById(R.id.errorIv)

        /**
         * An admin row shows either the processingOpinion text or the image, never both.
         */
        fun bind(data: FeedbackDetailListData) {
            //  显示错误标识
            if (data.isError) errorIv.visibility = View.VISIBLE
            else errorIv.visibility = View.GONE
            //  判断是文字还是图片
            if (data.image.isNullOrEmpty()) {
                contentView.visibility = View.VISIBLE
                contentView.text = data.processingOpinion
                pictureView.visibility = View.GONE
            } else {
                contentView.visibility = View.GONE
                //  加载图片
                loadImageWithAnim(pictureView, loadIv, loadTv, loadImageView, data.image)
            }
            //  显示时间或隐藏
            if (data.time.isNullOrEmpty()) timeView.visibility = View.GONE
            else {
                // getOrNull returns null when there is no previous row, which is why position 0 is
                // handled in its own branch.
                val lastTime = items.getOrNull(adapterPosition - 1)?.time
                if (adapterPosition == 0) {
                    timeView.visibility = View.VISIBLE
                    timeView.text = TimeFomateUtils.getTimeLabel(data.time)
                } else if (!lastTime.isNullOrEmpty()) {
                    // The time label appears only when getIntervalTime between this item and the
                    // previous one is above 600000; at or below that, the label is hidden, so
                    // close messages share the earlier label.
                    if (TimeFomateUtils.getIntervalTime(data.time, lastTime) > 600000) {
                        timeView.visibility = View.VISIBLE
                        timeView.text = TimeFomateUtils.getTimeLabel(data.time)
                    } else timeView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A user row always shows the time when one is present, with no comparison to the previous
     * row. Text and image can both appear, and the avatar comes from UserHelper rather than from
     * the item.
     */
    inner class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val timeView: TextView = itemView.findViewById(R.id.userTime)
        private val contentView: TextView = itemView.findViewById(R.id.contentTv)
        private val pictureView: RadioImageView = itemView.findViewById(R.id.pictureIv)
        private val iconView: ImageView = itemView.findViewById(R.id.iconIv)
        private val loadImageView: LinearLayout = itemView.findViewById(R.id.loadImage)
        private val loadIv: ImageView = itemView.findViewById(R.id.LoadIv)
        private val loadTv: TextView = itemView.findViewById(R.id.loadTv)
        private val errorIv: ImageView = itemView.findViewById(R.id.errorIv)
        fun bind(data: FeedbackDetailListData) {
            //  显示错误标识
            if (data.isError) errorIv.visibility = View.VISIBLE
            else errorIv.visibility = View.GONE
            //  显示头像
            val url = UserHelper.getInstance().userAvatar
            // With an empty avatar URL, Glide is not called and iconView keeps whatever drawable
            // it already had.
            if (url.isNotEmpty())
                GlideImageLoader.displayCircleImage(
                    context,
                    url,
                    iconView,
                    R.mipmap.feedback_admin_icon
                )
            //  显示时间或隐藏
            if (data.time.isNullOrEmpty()) timeView.visibility = View.GONE
            else {
                timeView.visibility = View.VISIBLE
                timeView.text = TimeFomateUtils.getTimeLabel(data.time)
            }
            //  显示文字或隐藏
            if (data.content.isNullOrEmpty()) contentView.visibility = View.GONE
            else {
                contentView.visibility = View.VISIBLE
                contentView.text = data.content
            }
            //  显示图片或隐藏
            if (data.image.isNullOrEmpty()) pictureView.visibility = View.GONE
            else
                loadImageWithAnim(pictureView, loadIv, loadTv, loadImageView, data.image)
        }
    }

    /**
     * Footer holders match neither branch, so they are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AdminViewHolder -> holder.bind(items[position])
            is UserViewHolder -> holder.bind(items[position])
        }
    }

    /**
     * Any view type other than Admin or User inflates the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemType.Admin.ordinal -> AdminViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_feedback_admin,
                    parent, false
                )
            )
            ItemType.User.ordinal -> UserViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_feedback_user,
                    parent, false
                )
            )
            else -> FootViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.user_foot_empty,
                    parent, false
                )
            )
        }

    }

    /**
     * Images are collected in list order, so the index handed to ImageActivityV2 matches the
     * tapped url. If the same url appears twice, indexOf picks its first occurrence.
     */
    private fun showImage(url: String) {
        val list = arrayListOf<String>()
        items.forEach {
            if (!it.image.isNullOrEmpty()) {
                list.add(it.image)
            }
        }
        ImageActivityV2.start(context, list, list.indexOf(url))
    }

    /**
     * Starts the placeholder animation on loadIv, shows the loading container and hides the
     * picture. Glide's listener callbacks then switch which of these stays visible.
     */
    private fun loadImageWithAnim(
        pictureView: ImageView,
        loadIv: ImageView,
        loadTv: TextView,
        loadImageView: LinearLayout,
        url: String
    ) {
        //  加载动画
        val loadAnimation: Animation = AnimationUtils.loadAnimation(
            context, R.anim.common_image_anim
        )
        // The linear interpolator keeps the animation's rate constant rather than easing in and
        // out.
        val lin = LinearInterpolator()//设置匀速插值器
        loadAnimation.interpolator = lin
        loadIv.startAnimation(loadAnimation)
        loadImageView.visibility = View.VISIBLE
        pictureView.visibility = View.GONE

        GlideImageLoader.displayImageListener(context, url, pictureView, object :
            RequestListener<Drawable> {
            // On failure the placeholder stays visible, its animation stops and it shows the
            // failure icon and text, and tapping it still opens the gallery at this url. Returning
            // false lets Glide go on with its own failure handling on the target.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                L.e("GlideException $e")
                pictureView.visibility = View.GONE
                loadIv.clearAnimation()
                loadIv.setImageResource(R.mipmap.common_image_loadfailed)
                loadTv.text = "图片加载失败..."
                loadImageView.setOnClickListenerWithTrigger {
                    showImage(url)
                }
                return false
            }

            // Returning false lets Glide put the drawable into pictureView itself; this listener
            // only swaps visibility and sets the tap to open the gallery.
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                loadImageView.visibility = View.GONE
                loadIv.clearAnimation()
                pictureView.visibility = View.VISIBLE
                pictureView.setOnClickListenerWithTrigger {
                    showImage(url)
                }

                return false
            }
        })
    }
}
