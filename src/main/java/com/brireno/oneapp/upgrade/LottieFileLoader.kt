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
        drawable?.c0(repeatCount)
        listener?.let { drawable?.c(it) }
    }

    fun cancel() {
        drawable?.f()
    }

    fun setRepeatCount(repeatCount: Int) {
        this.repeatCount = repeatCount
    }

    @Throws(FileNotFoundException::class)
    fun loadInto(view: ImageView) {
        createDrawable()
        val task = if (mFile.path.endsWith(".zip")) {
            LottieCompositionFactory.s(ZipInputStream(FileInputStream(mFile)), mFile.name)
        } else {
            LottieCompositionFactory.i(FileInputStream(mFile), mFile.name)
        }
        task?.b()?.let {
            drawable?.setComposition(it)
            view.setImageDrawable(drawable)
            drawable?.I()
        }
    }
}
