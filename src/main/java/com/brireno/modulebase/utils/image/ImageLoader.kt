/*
 * Declares the image operations used by callers, with GlideImageLoader as the implementation here.
 * Overloads of one name differ only in how many Int parameters they take and where those sit
 * relative to url, so an Int's role as size, placeholder, error or radius depends on its position.
 * Rounded variants default radius to 30, and download is declared to throw InterruptedException.
 */
package com.brireno.modulebase.utils.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener

interface ImageLoader {
    fun displayImage(context: Context, url: String, imagerView: ImageView)
    fun displayImage(context: Context, url: String, imagerView: ImageView, defaultImage: Int)
    fun displayImage(
        context: Context,
        defaultImage: Int,
        url: String,
        imagerView: ImageView
    )

    fun displayImage(
        context: Context,
        width: Int,
        height: Int,
        url: String,
        imagerView: ImageView
    )

    fun displayImage(
        context: Context,
        size: Int,
        url: String,
        imagerView: ImageView,
        defaultImage: Int
    )

    fun displayImageErro(
        context: Context, url: String, imagerView: ImageView, defaultImage: Int, images: Int
    )

    fun displayCustomView(
        context: Context, url: String, imagerView: ImageView, defaultImage: Int, images: Int
    )

    /**
     * The annotation makes Java callers handle an interrupt while the download is waited on.
     */
    @Throws(InterruptedException::class)
    fun downloadImage(context: Context, filePath: String, url: String)

    fun preloadImage(context: Context, url: String)

    fun displayCircleImage(context: Context, url: String, imagerView: ImageView)
    fun displayCircleImage(
        context: Context, defaultImage: Int, url: String, imagerView: ImageView
    )

    /**
     * Differs from the overload above only by the Int coming after imagerView instead of before
     * url; GlideImageLoader uses it as a placeholder, not a size.
     */
    fun displayCircleImage(
        context: Context,
        url: String,
        imagerView: ImageView,
        defaultImage: Int
    )

    fun displayCircleImage(
        context: Context,
        defaultImage: Int,
        url: String,
        imagerView: ImageView,
        images: Int
    )

    /**
     * 显示圆角头像
     *
     * @param context
     * @param width
     * @param height
     * @param url
     * @param imagerView
     * @param radius
     */
    fun displayRoundedImage(
        context: Context, width: Int, height: Int, url: String, imagerView: ImageView,
        radius: Int = 30
    )

    /**
     * Kotlin forbids overrides from restating defaults, so this radius of 30 also applies to calls
     * made directly on GlideImageLoader.
     */
    fun displayRoundedImage(
        context: Context, size: Int, url: String, imagerView: ImageView,
        radius: Int = 30
    )

    /**
     * A four-argument call such as (ctx, url, view, 12) resolves here with radius 12, because
     * Kotlin prefers the overload needing no default over the next one, which would treat 12 as
     * defaultImage.
     */
    fun displayRoundedImage(context: Context, url: String, imagerView: ImageView, radius: Int = 30)

    fun displayRoundedImage(
        context: Context,
        url: String,
        imagerView: ImageView,
        defaultImage: Int,
        radius: Int = 30
    )

    fun displayRoundedImage(
        context: Context,
        defaultImage: Int,
        url: String,
        imagerView: ImageView,
        images: Int,
        radius: Int = 30
    )

    /**
     * The listener type is Glide's RequestListener, so callers of this method depend on Glide
     * directly.
     */
    fun displayImageListener(context: Context, url: String, imagerView: ImageView,listener: RequestListener<Drawable>)

}
