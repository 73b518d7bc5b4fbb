/*
 * A swipe-to-reveal container with exactly two children: content laid at x = 0 and a delete view
 * placed just to its right. Dragging changes scrollX, clamped between 0 and the delete view's
 * width. On release, the Scroller animates to fully open or closed depending on whether more than
 * half was revealed, and computeScroll applies each frame. onFinishInflate must run before measure
 * and layout, since it caches both children and their layout sizes. isOpen records the target of
 * the last release.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller

class SlideLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    private var mContentView: View? = null
    private var mDeleteView: View? = null

    /**
     * The Scroller only computes positions; computeScroll moves the view.
     */
    private val mScroller = Scroller(context)

    /**
     * Both values come from the children's XML layout params, so they are pixel sizes only when
     * the layout gives fixed dimensions.
     */
    private var mContentHeight = 0
    private var mDeleteWidth = 0

    /**
     * Updated on every move, so each ACTION_MOVE scrolls only by the step since the previous
     * event.
     */
    private var mDownX: Float = 0f

    /**
     * Holds scrollX as it was at the last release.
     */
    private var x = 0
    var isOpen = false
        private set

    /**
     * Jumps back to the closed position, with no animation, and leaves isOpen
     * unchanged.
     */
    fun closeView() {
        scrollTo(0, 0)
    }

    /**
     * Called while drawing; while the Scroller is running it jumps to the current x and
     * invalidates again, so the next frame continues the animation.
     */
    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.currX, 0)
            invalidate()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount != 2) {
            throw IllegalArgumentException("It must be two child in this layout.")
        }
        mContentView = getChildAt(0)
        mDeleteView = getChildAt(1)

        mContentHeight = mContentView!!.layoutParams.height
        mDeleteWidth = mDeleteView!!.layoutParams.width
    }

    /**
     * The bounds passed in are ignored. Example: content 1080 wide and delete 200 wide puts the
     * delete view at 1080..1280, off screen until scrollX grows.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var mL = 0
        var mT = 0

        var mR = mL + mContentView!!.measuredWidth
        var mB = mT + mContentView!!.measuredHeight

        mContentView!!.layout(mL, mT, mR.toInt(), mB.toInt())

        mL = mR
        mT = 0
        mR = mL + mDeleteView!!.measuredWidth
        mB = mT + mDeleteView!!.measuredHeight

        mDeleteView!!.layout(mL.toInt(), mT.toInt(), mR, mB)
    }

    /**
     * The content gets the parent's width spec and an exact mContentHeight height; the delete view
     * gets an exact mDeleteWidth width and the same height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY)
        mContentView!!.measure(widthMeasureSpec, contentWidthMeasureSpec)

        val deleteHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mDeleteWidth, MeasureSpec.EXACTLY)
        mDeleteView!!.measure(deleteHeightMeasureSpec, contentWidthMeasureSpec)
    }

    /**
     * Always returning true claims the gesture, so MOVE and UP keep arriving here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> mDownX = event.x

            MotionEvent.ACTION_MOVE -> {
                val mMoveX = event.x
                // Example: the finger moves 30 px left, so moveX = -30 and scrollX grows by 30. At
                // scrollX 180 with a 200 px delete view, a further -40 would reach 220 and clamps
                // to 200.
                var moveX = (mMoveX - mDownX).toInt()
                //如果scrollX的值加上每次移动的moveX到达右边缘
                if (scrollX + -moveX < 0) {
                    scrollTo(0, 0)

                    //如果scrollX的值加上每次移动的moveX到达左边缘
                } else if (scrollX + -moveX > mDeleteView!!.measuredWidth) {
                    scrollTo(mDeleteView!!.measuredWidth, 0)

                    // 在边缘范围中，那么就让内容随着移动
                } else {
                    scrollBy(-moveX, 0)
                }
                mDownX = mMoveX
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Example with a 200 px delete view: release at 120 animates +80 to 200 over 500
                // ms and opens; release at 90 animates -90 back to 0.
                if (scrollX > +mDeleteView!!.measuredWidth / 2) {
                    //要慢慢展开
                    x = scrollX
                    mScroller.startScroll(scrollX, 0, mDeleteView!!.measuredWidth - scrollX, 0, 500)
                    isOpen = true
                } else {
                    x = scrollX
                    //要慢慢隐藏
                    //调用滑动方法
                    mScroller.startScroll(scrollX, 0, -scrollX, 0, 500)
                    isOpen = false
                }
                // Starts the computeScroll loop that plays the Scroller.
                invalidate()
            }
        }
        return true
    }
}
