/*
 * A full-screen, semi-transparent popup that lists category strings and reports the tapped
 * position to a listener before it closes. The init block inflates the layout, connects a
 * CategoryAdapter whose callback forwards to selectionListener and then dismisses, and makes an
 * ACTION_UP outside the container close the window. showAnchored works as a toggle: when hidden it
 * shows the window at the origin and then moves the container under the anchor, and when already
 * showing it dismisses. The listener can be set at any time because the adapter callback reads the
 * field only when a tap happens.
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.moduleprojecttracker.adapter.CategoryAdapter

/**
 * selectedPostition is passed straight to the adapter as the position that starts out selected.
 */
class CategoryPopupWindow(private val context: Context, category: List<String>, selectedPostition: Int) : PopupWindow() {
    /**
     * The inner panel that is moved under the anchor; its bounds decide whether a tap counts as
     * inside or outside.
     */
    private val container: View
    private val categoryList: RecyclerView

    fun setSelectionListener(listener: CategoryAdapter.CategoryItemSelectedListener) {
        this.selectionListener = listener
    }

    /**
     * Converts using the current display density, e.g. 60dp at density 2.0 gives 120f.
     */
    private fun dpToPx(dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        )
    }

    fun showAnchored(anchor: View) {
        if (!isShowing) {
            // The window is matched to the parent in both dimensions, so it is shown at (0,0) and
            // only the container is moved into place afterwards.
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            // Puts the container's left edge 60dp left of the anchor's horizontal centre, e.g.
            // anchor x=100, width=200, density 2.0 gives 100+100-120 = 80f.
            val finalX = location[0] + anchor.width / 2 - dpToPx(60)
            // Near the anchor's bottom edge, raised by 28dp and by the anchor's bottom padding,
            // e.g. y=300, height=100, density 2.0, padding 10 gives 300+100-56-10 = 334f.
            val finalY =
                location[1] + anchor.height - dpToPx(28) - anchor.paddingBottom
            // The end values are translations, which are offsets from the container's laid-out
            // position, and the start value is the container's current x.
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
            // With a duration of zero both translations apply at once, so the container jumps into
            // place instead of sliding.
            animatorSet.setDuration(0).start()
        } else {
            // Calling this again while the window is showing closes it, so one trigger can both
            // open and close the popup.
            this.dismiss()
        }
    }

    /**
     * Null until setSelectionListener is called; in that case a tap only dismisses.
     */
    private var selectionListener: CategoryAdapter.CategoryItemSelectedListener? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(com.brireno.moduleprojecttracker.R.layout.c_popup_pt_stage_filter_dialog, null)
        container = contentView.findViewById(com.brireno.moduleprojecttracker.R.id.windowLt)
        categoryList = contentView.findViewById(com.brireno.moduleprojecttracker.R.id.textRv)
        val adapter =
            CategoryAdapter(context, category, selectedPostition, true)
        // The caller is told the position first and the window closes afterwards.
        adapter.setSelectedListener(object : CategoryAdapter.CategoryItemSelectedListener {
            override fun onItemSelected(position: Int) {
                if (selectionListener != null) {
                    selectionListener!!.onItemSelected(position)
                }
                dismiss()
            }
        })
        categoryList.adapter = adapter
        categoryList.layoutManager = LinearLayoutManager(context)
        // 设置外部可点击
        isOutsideTouchable = true
        // A full-screen window makes taps outside the container land on the content root, where
        // the touch listener below handles them.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        //半透明黑色背景
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        // 设置弹出窗体动画效果
        animationStyle = com.brireno.moduleprojecttracker.R.style.c_style_pt_filter_dialog_anim
        //允许点击事件
        isTouchable = true
        //使能获取焦点
        isFocusable = true
        // Applies the property changes above to the window if it is already showing.
        update()
        //点击事件
        contentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val x = event.x
                val y = event.y //获取相对于弹窗自身的触摸坐标
                if (event.action == MotionEvent.ACTION_UP) {
                    // Touch coordinates are relative to the content view, and the container's
                    // left/top/right/bottom are compared against them directly.
                    if (y > container.bottom || y < container.top || x < container.left || x > container.right
                    ) {
                        //点击范围在container之外
                        dismiss()
                    }
                }
                // Consumes every touch that reaches the content root, whether or not it dismissed.
                return true
            }
        })
    }
}
