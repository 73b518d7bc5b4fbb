/*
 * Adapts a plain callback to Animator.AnimatorListener so the callback runs when the animation
 * ends, while start, repeat and cancel events do nothing.
 */
package com.brireno.moduleuser.ui.views

import android.animation.Animator

class DismissAnimatorListener(private val dismiss: () -> Unit) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {
        dismiss()
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationStart(animator: Animator) {

    }
}
