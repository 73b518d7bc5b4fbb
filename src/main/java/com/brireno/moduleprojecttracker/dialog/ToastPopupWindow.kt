/*
 * A full-screen, semi-transparent popup that shows a toast layout just under an anchor view and
 * closes on a tap outside its container. showAnchored works as a toggle: when hidden it shows the
 * window at the origin and moves the container with a zero-length translation, and when already
 * showing it dismisses. The init block sets up the window properties and the outside-tap touch
 * handling.
 */
package com.brireno.moduleprojecttracker.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class ToastPopupWindow(private val context: Context) : PopupWindow() {
    /**
     * The panel that is moved under the anchor; its bounds decide whether a tap counts as inside.
     */
    private val container: View
    /**
     * Converts dp to pixels using the display density, e.g. 178dp at density 2.0 gives 356f.
     */
    private fun dpToPx(dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        )
    }

    fun showAnchored(anchor: View) {
        if (!isShowing) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)

            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            // Puts the container's left edge half of 178dp to the left of the anchor's centre,
            // e.g. x=100, width=200, density 2.0 gives 100+100-178 = 22f.
            val finalX = location[0] + anchor.width / 2 - dpToPx(178) / 2

            // Anchor bottom raised by 28dp and the anchor's bottom padding, the same vertical rule
            // as the category popup.
            val finalY =
                location[1] + anchor.height - dpToPx(28) - anchor.paddingBottom
            val animatorX = ObjectAnimator.ofFloat(
                container,
                "translationX",
                container.x,
                finalX
            )
            val animatorY = ObjectAnimator.ofFloat(
                container,
                "translationY",
                container.y,
                finalY
            )
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animatorX, animatorY)
            // A duration of zero makes both offsets take effect at once.
            animatorSet.setDuration(0).start()
        } else {
            // A second call while the window is showing closes it.
            dismiss()
        }
    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(com.brireno.moduleprojecttracker.R.layout.c_popup_pt_filter_toast, null)


        container = contentView.findViewById(com.brireno.moduleprojecttracker.R.id.windowLt)
        val bodyView = contentView.findViewById<TextView>(com.brireno.moduleprojecttracker.R.id.toastTv)
        // 设置外部可点击
        isOutsideTouchable = true
        // Full-screen size, so taps outside the container reach the content root's touch listener.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        //半透明黑色背景
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        // 设置弹出窗体动画效果
        animationStyle = com.brireno.moduleprojecttracker.R.style.c_style_pt_filter_dialog_anim
        //允许点击事件
        isTouchable = true
        // A focusable popup takes input focus, so it receives key events while it is showing.
        isFocusable = true
        update()
        //点击事件
        contentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val x = event.x
                val y = event.y
                if (event.action == MotionEvent.ACTION_UP) {
                    // Touch coordinates relative to the content view are compared with the
                    // container's layout bounds; any tap that ends outside them closes the window.
                    if (y > container.bottom || y < container.top || x < container.left || x > container.right
                    ) {
                        //点击范围在container之外
                        dismiss()
                    }
                }
                // Every touch reaching the content root is consumed, including taps inside the
                // container.
                return true
            }
        })
    }
}
