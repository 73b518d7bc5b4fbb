/*
 * Implements ImageLoader as a stateless singleton that turns each call into one Glide request
 * built from the given Context and url. Every display method chains optional sizing, placeholder,
 * error and crop, circle or rounded transformations onto that request before sending it to the
 * ImageView or a target. All of them cache both source and transformed results on disk, unlike
 * preload and download. An Int parameter's meaning depends on its position: one passed to
 * override() is a square pixel size, while ones passed to placeholder() or error() are drawable
 * resource ids.
 */
package com.brireno.modulebase.utils.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.brireno.modulebase.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import java.io.File
import java.util.concurrent.ExecutionException

object GlideImageLoader : ImageLoader {
    override fun displayImage(context: Context, url: String, imagerView: ImageView) {
        // DiskCacheStrategy.ALL stores both the downloaded bytes and the decoded, resized result,
        // so a later request for the same url at the same size can skip decoding.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayImage(
        context: Context,
        url: String,
        imagerView: ImageView,
        defaultImage: Int
    ) {
        // defaultImage is a drawable shown while loading; with no error() set, Glide shows this
        // placeholder again if the load fails.
        Glide.with(context).load(url).placeholder(defaultImage)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayImage(
        context: Context,
        defaultImage: Int,
        url: String,
        imagerView: ImageView
    ) {
        // Here defaultImage goes to override(), which sets a square target size: 200 decodes to
        // 200x200 pixels, and centerCrop fills that square.
        Glide.with(context).load(url).apply(RequestOptions().override(defaultImage).centerCrop())
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayImage(
        context: Context,
        width: Int,
        height: Int,
        url: String,
        imagerView: ImageView
    ) {
        // override(width, height) fixes the decode size, e.g. 300 by 150, and centerCrop scales
        // until both sides cover it and trims the overflow, so the image is not letterboxed.
        Glide.with(context).load(url).apply(RequestOptions().override(width, height).centerCrop())
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayImage(
        context: Context,
        size: Int,
        url: String,
        imagerView: ImageView,
        defaultImage: Int
    ) {
        // size is the square override and defaultImage the placeholder resource.
        Glide.with(context).load(url)
            .apply(RequestOptions().override(size).placeholder(defaultImage).centerCrop())
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayImageErro(
        context: Context,
        url: String,
        imagerView: ImageView,
        defaultImage: Int,
        images: Int
    ) {
        // images is the error drawable, so a failed load replaces the placeholder with it.
        Glide.with(context).load(url).placeholder(defaultImage).error(images)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayCustomView(
        context: Context,
        url: String,
        imagerView: ImageView,
        defaultImage: Int,
        images: Int
    ) {
        // Loads into an anonymous SimpleTarget instead of the view, so the size comes from the
        // target, which asks for the original image size by default.
        Glide.with(context).load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(defaultImage).error(images)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // Only a successful load reaches the view: placeholder and error drawables go
                    // to the target's load-started and load-failed callbacks, which this target
                    // does not override.
                    imagerView.setImageDrawable(resource)
                }
            })
    }

    /**
     * Blocks the calling thread until Glide has fetched url as a File, then moves that file to
     * filePath; Glide rejects get() on the main thread, so call this from a worker.
     */
    @Throws(InterruptedException::class)
    override fun downloadImage(context: Context, filePath: String, url: String) {
        try {
            Glide.with(context).asFile().load(url).submit().get().renameTo(File(filePath))
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
    }

    override fun preloadImage(context: Context, url: String) {
        // An empty url starts no request; preload() fetches into Glide's caches at the original
        // size with the default disk strategy instead of ALL.
        if (url.isNotEmpty()) {
            Glide.with(context)
                .load(url)
                .preload()
        }
    }

    override fun displayCircleImage(context: Context, url: String, imagerView: ImageView) {
        // CircleCrop crops to a circle whose diameter is the smaller side of the target.
        Glide.with(context).load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayCircleImage(
        context: Context,
        defaultImage: Int,
        url: String,
        imagerView: ImageView
    ) {
        // defaultImage is the square override size, so 96 yields a 96x96 circle.
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(CircleCrop()).override(defaultImage))
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayCircleImage(
        context: Context,
        defaultImage: Int,
        url: String,
        imagerView: ImageView,
        images: Int
    ) {
        // defaultImage sets the square size and images the placeholder resource.
        Glide.with(context).load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()).override(defaultImage).placeholder(images))
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayCircleImage(
        context: Context,
        url: String,
        imagerView: ImageView,
        images: Int
    ) {
        // images is only the placeholder; with no error drawable Glide shows it again when the
        // load fails.
        Glide.with(context).load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(images)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imagerView)
    }

    /**
     * 显示圆角图片
     *
     * @param context
     * @param width
     * @param height
     * @param url
     * @param imagerView
     * @param radius
     */
    override fun displayRoundedImage(
        context: Context,
        width: Int,
        height: Int,
        url: String,
        imagerView: ImageView,
        radius: Int
    ) {
        // transform() applies its arguments in order: CenterCrop first fills width x height, then
        // all four corners are rounded by radius pixels with zero margin, so the radius is
        // measured on the cropped bitmap.
        Glide.with(context).load(url).transform(
            CenterCrop(),
            RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)
        ).override(width, height)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayRoundedImage(
        context: Context,
        size: Int,
        url: String,
        imagerView: ImageView,
        radius: Int
    ) {
        // Same chain with override(size) giving a square, e.g. size 120 and radius 30 gives a
        // 120x120 tile with 30px corners.
        Glide.with(context).load(url).transform(
            CenterCrop(),
            RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)
        ).override(size)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayRoundedImage(
        context: Context,
        url: String,
        imagerView: ImageView,
        radius: Int
    ) {
        // Only the rounding is set, with no CenterCrop step, so the corners are cut on the image
        // as decoded.
        Glide.with(context).load(url).apply(
            RequestOptions.bitmapTransform(
                RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)
            )
        ).diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayRoundedImage(
        context: Context,
        url: String,
        imagerView: ImageView,
        defaultImage: Int,
        radius: Int
    ) {
        // defaultImage is the placeholder; the placeholder itself is shown unrounded, only the
        // loaded image is cropped and rounded.
        Glide.with(context).load(url)
            .transform(
                CenterCrop(),
                RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)
            )
            .placeholder(defaultImage).diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayRoundedImage(
        context: Context,
        defaultImage: Int,
        url: String,
        imagerView: ImageView,
        images: Int,
        radius: Int
    ) {
        // defaultImage is the square override size and images the placeholder resource.
        Glide.with(context).load(url)
            .override(defaultImage)
            .placeholder(images).centerCrop()
            .transform(
                RoundedCornersTransformation(
                    radius,
                    0,
                    RoundedCornersTransformation.CornerType.ALL
                )
            )
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagerView)
    }

    override fun displayImageListener(
        context: Context,
        url: String,
        imagerView: ImageView,
        listener: RequestListener<Drawable>
    ) {
        // The listener is called on failure and success before the view is updated, and returning
        // true stops Glide from setting the result on imagerView; the error drawable is always
        // R.mipmap.common_buoy_def.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).listener(listener).error(R.mipmap.common_buoy_def).into(imagerView)
    }

}
