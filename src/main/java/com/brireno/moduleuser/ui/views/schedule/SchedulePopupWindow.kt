/*
 * Shows a given content view inside a SchedulePopupWindowLayout bubble and dims the host activity
 * while the window is open. The arrow side and the window position are worked out from an anchor
 * view. showAt must run before showDimmed, because showAt fills the lateinit anchorView, windowPos
 * and mPopupWindowLayout that showDimmed and the window content depend on. calculatePosition picks
 * the arrow side and the window coordinates, adjustAnchorX turns the anchor x into the arrow
 * offset, and onDismiss, registered in initWindow, undoes the dimming.
 */
package com.brireno.moduleuser.ui.views.schedule

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RelativeLayout

internal class SchedulePopupWindow(context: Activity, width: Int, height: Int) : PopupWindow(), PopupWindow.OnDismissListener {
    /**
     * Starts as the constructor width; calculatePosition replaces it with the measured content
     * width only when it is zero or less.
     */
    private var popupWidth: Int = 0
    private lateinit var anchorView: View
    private lateinit var windowPos: IntArray
    private var arrowHorizontal: Int = 0
    private var arrowVertical: Int = 0
    private var anchorX: Int = 0
    private var offset: Int = 0
    private lateinit var mActivity: Activity
    private lateinit var mPopupWindowLayout: SchedulePopupWindowLayout

    private fun getScreenHeight(context: Context): Int {
        val resources = context.resources
        val realMetrics = resources.displayMetrics
        return realMetrics.heightPixels
    }

    private fun getScreenWidth(context: Context): Int {
        val resources = context.resources
        val realMetrics = resources.displayMetrics
        return realMetrics.widthPixels
    }

    /**
     * When the anchor is past the bubble's middle, the layout is mirrored horizontally, so the
     * arrow offset is measured from the other edge. For example, popupWidth 600, anchorX 400 and
     * extra 30 give 600 - 400 - 30 + 50 = 220. This overwrites anchorX, so it relies on the value
     * calculatePosition has just stored.
     */
    private fun adjustAnchorX(extra: Int): Int {
        if (anchorX > popupWidth / 2) {
            this.anchorX = popupWidth - this.anchorX - extra + 50
        }
        return this.anchorX
    }

    /**
     * The vertical side is chosen from the window height, not the measured content height. With
     * height 300 and arrow height 12, an anchorHeight of 400 passes 400 - 312 >= 0, so the bubble
     * goes above. X is always (screenWidth - popupWidth) / 2, and only the below case adds the
     * anchor's on-screen y.
     */
    protected fun calculatePosition(pAnchorView: View, contentView: View, pAnchorX: Int, anchorHeight: Int, extra: Int, yOffset: Int): IntArray {
        val position = IntArray(2)
        val locationOnScreen = IntArray(2)
        pAnchorView.getLocationOnScreen(locationOnScreen)
        this.anchorX = pAnchorX
        val screenHeight = getScreenHeight(pAnchorView.context)
        val screenWidth = getScreenWidth(pAnchorView.context)
        // Zero specs mean UNSPECIFIED, so the view reports the size it wants with no parent limit.
        contentView.measure(0, 0)
        val height = contentView.measuredHeight
        this.popupWidth = if (this.popupWidth > 0) this.popupWidth else contentView.measuredWidth
        val availableHeight = this.height + SchedulePopupWindowLayout.getArrowHeight()
        val onTop = anchorHeight - availableHeight >= 0
        this.arrowHorizontal = if (pAnchorX < this.popupWidth / 2) SchedulePopupWindowLayout.getHorizontalLeft() else SchedulePopupWindowLayout.getHorizontalRight()
        this.arrowVertical = if (onTop) SchedulePopupWindowLayout.getVerticalTop() else SchedulePopupWindowLayout.getVerticalBottom()
        position[0] = (screenWidth - this.popupWidth) / 2
        if (onTop) {
            position[1] = anchorHeight + this.offset + yOffset - (height + SchedulePopupWindowLayout.getArrowHeight())
        } else {
            position[1] = anchorHeight + locationOnScreen[1] + yOffset + SchedulePopupWindowLayout.getArrowHeight() + this.offset
        }

        return position
    }

    override fun dismiss() {
        super.dismiss()
    }

    init {
        this.popupWidth = width

        this.initWindow(context, width, height)
    }

    fun initWindow(activity: Activity, width: Int, height: Int) {
        this.mActivity = activity
        this.width = width
        this.height = height
        // Together these let a touch outside the window dismiss it, which then fires the onDismiss
        // listener registered on the next line.
        this.isOutsideTouchable = true
        this.isFocusable = true
        this.setOnDismissListener(this)
    }

    /**
     * Builds a fresh bubble on every call and adds contentView to it, so contentView must not
     * already have a parent. The content is sized to full width and to the window height plus the
     * arrow height.
     */
    fun showAt(contentView: View, pAnchorView: View, pAnchorX: Int, anchorHeight: Int, extra: Int, yOffset: Int, pOffset: Int) {
        this.anchorView = pAnchorView
        this.offset = pOffset
        this.windowPos = this.calculatePosition(pAnchorView, contentView, pAnchorX, anchorHeight, extra, yOffset)
        this.mPopupWindowLayout = SchedulePopupWindowLayout(this.mActivity)
        val finalHeight = this.height + SchedulePopupWindowLayout.getArrowHeight()
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, finalHeight)
        contentView.layoutParams = params
        this.mPopupWindowLayout.updateArrow(this.arrowHorizontal, this.arrowVertical, this.adjustAnchorX(extra))
        this.mPopupWindowLayout.addView(contentView)
        (this as PopupWindow).contentView = this.mPopupWindowLayout

    }

    fun showDimmed() {
        val windowX = this.windowPos[0]
        this.showAtLocation(this.anchorView, 8388661, windowX, this.windowPos[1])
        this.update()
        val window = this.mActivity.window
        val params: WindowManager.LayoutParams = window.attributes
        // Dims the whole activity window; onDismiss sets alpha back to 1.
        params.alpha = 0.7f
        window.attributes = params
    }

    override fun onDismiss() {
        val params: WindowManager.LayoutParams = this.mActivity.window.attributes
        params.alpha = 1.0f
        val window = this.mActivity.window
        window.attributes = params
    }
}
