/*
 * Plays a Lottie animation from a file in an ImageView. loadInto builds a fresh drawable with the
 * stored repeat count, parses the file synchronously as zip or JSON by its extension, then sets
 * and starts it. setRepeatCount must come before loadInto to take effect, and cancel acts on the
 * drawable from the latest load.
 */
package com.brireno.oneapp.upgrade

import android.animation.Animator
import android.content.Context
import android.widget.ImageView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.zip.ZipInputStream

class LottieFileLoader(
    mContext: Context,
    private val mFile: File
) {
    private var drawable: LottieDrawable? = null
    private var repeatCount: Int = 0
    private var listener: Animator.AnimatorListener? = null

    private fun createDrawable() {
        drawable = LottieDrawable()
        drawable?.setRepeatCount(repeatCount)
        listener?.let { drawable?.addAnimatorListener(it) }
    }

    fun cancel() {
        drawable?.cancelAnimation()
    }

    fun setRepeatCount(repeatCount: Int) {
        this.repeatCount = repeatCount
    }

    @Throws(FileNotFoundException::class)
    fun loadInto(view: ImageView) {
        createDrawable()
        val task = if (mFile.path.endsWith(".zip")) {
            LottieCompositionFactory.fromZipStreamSync(ZipInputStream(FileInputStream(mFile)), mFile.name)
        } else {
            LottieCompositionFactory.fromJsonInputStreamSync(FileInputStream(mFile), mFile.name)
        }
        // getValue is null when parsing failed, leaving the view untouched.
        task?.getValue()?.let {
            drawable?.setComposition(it)
            view.setImageDrawable(drawable)
            drawable?.playAnimation()
        }
    }
}
