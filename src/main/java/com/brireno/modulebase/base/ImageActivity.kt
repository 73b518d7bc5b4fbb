/*
 * Shows one image, passed as the "path" intent extra, in a zoomable PhotoView, with a loading row
 * shown while it loads. init makes the title bar's left image finish the activity, starts the
 * spinning loading icon, shows the loading row, and hands the path to GlideImageLoader with a
 * listener. On success the listener hides the loading row, stops the spin and reveals the photo
 * view. On failure it hides the photo view, stops the spin and switches the icon and text to a
 * failed state.
 */
package com.brireno.modulebase.base

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.github.chrisbanes.photoview.PhotoView
import com.brireno.modulebase.R
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageActivity : BaseActivity() {

    override fun getLayoutID(): Int {
        return R.layout.common_activity_image
    }

    companion object {
        /**
         * Entry point; the "path" key must match the one init reads back, or the screen falls into
         * the failure branch.
         */
        fun starter(context: Context, path: String) {
            val intent = Intent(context, ImageActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    override fun init() {
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })
        // Null if the activity was started without the extra; the loader then gets "" and reports a
        // failed load.
        val path = intent.getStringExtra("path")
        // The spin runs from here until one of the two listener callbacks calls clearAnimation on
        // the same icon.
        startAnim()
        findViewById<LinearLayout>(R.id.loadLl).visibility = View.VISIBLE
        val photoView = findViewById<PhotoView>(R.id.photo_view)
        GlideImageLoader.displayImageListener(this,path.orEmpty(),photoView,  object : RequestListener<Drawable> {
            // The loading row stays visible here, so it now shows the failure icon and message
            // instead of the spinner.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                L.e("GlideException $e")
                findViewById<PhotoView>(R.id.photo_view).visibility = View.GONE
                findViewById<ImageView>(R.id.loadIv).clearAnimation()
                findViewById<ImageView>(R.id.loadIv).setImageResource(R.mipmap.common_image_loadfailed)
                findViewById<TextView>(R.id.loadTv).text = "图片加载失败..."
                // Returning false lets Glide go on with its normal failure handling for the
                // target.
                return false
            }

            // The photo view is only made visible here, so it never shows a partial or empty
            // state.
            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                findViewById<LinearLayout>(R.id.loadLl).visibility = View.GONE
                findViewById<ImageView>(R.id.loadIv).clearAnimation()
                findViewById<PhotoView>(R.id.photo_view).visibility = View.VISIBLE
                // Returning false lets Glide set the drawable on the target as usual.
                return false
            }
        })
    }

    /**
     * Loads the rotation animation and forces a linear interpolator on it before starting it on
     * the loading icon.
     */
    private fun startAnim() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.common_image_anim)
        val interpolator = LinearInterpolator()  //设置匀速旋转
        animation.interpolator = interpolator
        findViewById<ImageView>(R.id.loadIv).startAnimation(animation)  //开始动画
    }

}
