/*
 * Sends show and dismiss through overridable animator factories. show opens the dialog and then
 * runs the start animator; dismiss hands the real Dialog.dismiss to the end animator as a
 * callback. A subclass that overrides initEndAnimation and returns an animator must call that
 * callback, or the dialog never closes.
 */
package com.brireno.modulebase.view.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.brireno.modulebase.R

/**
 * Base of the app's dialogs, with the common_dialog theme (no title, transparent window; the layout
 * draws its own card). show() plays initStartAnimation() and dismiss() plays initEndAnimation(),
 * whose callback does the real dismiss. By default both animate the view given to
 * setAnimatorView(), and a dialog without one shows and closes at once.
 */
open class BaseDialog(context: Context) : Dialog(context, R.style.common_dialog) {

    private var animatorView: View? = null

    fun setAnimatorView(view: View) {
        animatorView = view
    }

    /**
     * The window spans the screen width; the height follows the content.
     */
    fun setFullScreenWidth() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setAtBottom() {
        window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Fades and scales the animator view in, or null when there is none.
     */
    open fun initStartAnimation(): ValueAnimator? {
        val view = animatorView ?: return null
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            addUpdateListener {
                val value = it.animatedValue as Float
                view.alpha = value
                // Scale runs from 0.8 to 1 while alpha runs from 0 to 1; at value 0.5 the view is
                // half transparent at 0.9 scale.
                view.scaleX = 0.8f + 0.2f * value
                view.scaleY = 0.8f + 0.2f * value
            }
        }
    }

    /**
     * Fades and scales the animator view out and calls dismiss at the end, or null when there is
     * no animator view.
     */
    open fun initEndAnimation(dismiss: () -> Unit): ValueAnimator? {
        val view = animatorView ?: return null
        return ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 200
            addUpdateListener {
                val value = it.animatedValue as Float
                view.alpha = value
                view.scaleX = 0.8f + 0.2f * value
                view.scaleY = 0.8f + 0.2f * value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // A cancelled ValueAnimator also calls onAnimationEnd, so the dialog closes on
                    // cancel as well.
                    dismiss()
                }
            })
        }
    }

    override fun show() {
        // super.show runs first, so the dialog's views are attached when the animation starts.
        super.show()
        initStartAnimation()?.start()
    }

    override fun dismiss() {
        // super.dismiss is captured in the lambda, so the callback closes the dialog without
        // re-entering this override and starting another animation.
        val animator = initEndAnimation { super.dismiss() }
        // With no animator, the dialog closes at once.
        if (animator == null) super.dismiss() else animator.start()
    }
}
