/*
 * A floating button group that shows up to four image items. One or two items appear as a fixed
 * right-aligned column. Three or more are stacked under a center add button that fans them out in
 * an arc and folds them back. addViews stores the data and initView rebuilds the children, adding
 * the center button last so onLayout and the collapse listener can find it at the final child
 * index. Taps on the center button, the whole layout or an item call expend, which starts the
 * rotate and move animations and then flips isExpend; onMeasure reads that flag to choose between
 * the full offered size when open and a compact box when closed.
 */
package com.brireno.modulebase.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.R
import com.brireno.modulebase.beans.ExpendData
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.image.GlideImageLoader
import kotlin.math.cos
import kotlin.math.sin

class ExpendViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1
) : FrameLayout(context, attrs, defStyle) {

    /**
     * 默认子按钮展开时与中心展开按钮间距
     */
    private val DEFAULT_CHILD_EXPEND_SIZE = 20
    private val DEFAULT_ROTATABLE = true

    /**
     * 默认子按钮展开范围的角度
     */
    private val DEFAULT_ANGLE = 180
    /**
     * Milliseconds, used as every animator's duration when common_animation_time is not set.
     */
    private val DEFAULT_ANIMATION_TIME = 400

    /**
     * 子按钮展开范围的角度
     */
    private var angle = 90

    private var rotatable = true
    /**
     * Items in insertion order; an item's index here is the index passed to the listener and its
     * step count in the fan angle.
     */
    private var dataList = mutableListOf<ExpendData>()
    /**
     * Image views for the items, in the same order as dataList; the center button is a child of
     * the layout but never part of this list.
     */
    internal val childList: MutableList<View> = ArrayList()

    private var mContext: Context = context


    /**
     * 动画持续时间
     */
    private var animationTime = 0

    /**
     * 子按钮展开时与中心展开按钮间距
     */
    private var size = 0
    /**
     * 中心展开按钮大小
     */
    private var expendViewSize = 0
    /**
     * 子布局大小
     */
    private var childSize = 0

    /**
     * True while the fan is open; expend flips it only after starting the animations, so
     * setRotateAnimation and translationView see the state before the tap.
     */
    private var isExpend = false

    internal var mListener: OnItemClickListener? = null

    init {


        // Each dimension falls back to DEFAULT_CHILD_EXPEND_SIZE read as raw pixels, and the angle
        // falls back to 180 degrees, replacing the initial 90.
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.CommonExpendView, defStyle, 0)

        animationTime = array.getInt(R.styleable.CommonExpendView_common_animation_time, DEFAULT_ANIMATION_TIME)
        angle = array.getInt(R.styleable.CommonExpendView_common_angle, DEFAULT_ANGLE)
        rotatable = array.getBoolean(R.styleable.CommonExpendView_common_rotatable, DEFAULT_ROTATABLE)

        size = array.getDimensionPixelSize(R.styleable.CommonExpendView_common_child_expend_size, DEFAULT_CHILD_EXPEND_SIZE)
        expendViewSize = array.getDimensionPixelSize(R.styleable.CommonExpendView_common_expand_size, DEFAULT_CHILD_EXPEND_SIZE)
        childSize = array.getDimensionPixelSize(R.styleable.CommonExpendView_common_child_btn_size, DEFAULT_CHILD_EXPEND_SIZE)

        array.recycle()
    }

    /**
     * Toggles the fan: child i goes to angle / (item count - 1) * i degrees, so with the default
     * 180 and three items the steps are 0, 90 and 180, which translationView turns into up, left
     * and down.
     */
    internal fun expend(v: View, childList: List<View>) {
        setRotateAnimation(v)
        childList.forEachIndexed { index, view ->
            val rotation = angle.toDouble() / (dataList.size - 1) * index
            translationView(view, isExpend, rotation,index)
        }
        isExpend = !isExpend
        // Opening needs the full measured area at once so the moved items are not clipped; closing
        // waits for the last item's animation to end before shrinking.
        if (isExpend) {
            requestLayout()
        }
    }

    /**
     * Rebuilds every child from dataList, so repeated calls do not duplicate views.
     */
    private fun initView() {
        childList.clear()
        removeAllViews()
        var centerView: ImageView? = null
        if (dataList.size >= 3) {
            //3个及以上，展示展开图片
            centerView = ImageView(mContext)
            centerView.layoutParams = LayoutParams(expendViewSize, expendViewSize)
            if (Configuration.isNewYearSkin()) {
                centerView.setImageResource(R.mipmap.common_add_img_v2)
            } else {
                centerView.setImageResource(R.mipmap.common_add_img)

            }
            // Both the center button and the layout itself toggle the fan; the layout's listener
            // goes through setOnClickListenerWithTrigger.
            centerView.setOnClickListener {
                expend(centerView, childList)
            }
            setOnClickListenerWithTrigger {
                expend(centerView, childList)
            }
        }

        dataList.forEachIndexed { index, data ->
            val childView = ImageView(mContext)
            childView.layoutParams = LayoutParams(childSize, childSize)
            // Such items stay at alpha 0 until translationView fades them in on opening.
            if (dataList.size >= 3) {
                //3个及以上，子按钮先隐藏
                childView.alpha = 0f
            }
            GlideImageLoader.displayImageErro(
                mContext,
                data.imageNet ?: "",
                childView,
                R.mipmap.common_buoy_def,
                R.mipmap.common_buoy_def
            )

            // Tapping an item reports its index and data, then folds the fan when a center button
            // exists.
            childView.setOnClickListenerWithTrigger {
                mListener?.onClick(index, data)
                if (centerView != null) {
                    expend(centerView, childList)
                }
            }
            addView(childView)
            childList.add(childView)
        }
        // Added after every item so it is drawn on top and is the last child.
        if (centerView != null) {
            addView(centerView)
        }

    }

    /**
     * 居中的按钮要有一个旋转
     * @param view
     */
    private fun setRotateAnimation(view: View) {
        // Uses the state before the toggle: opening turns the plus image to 45 degrees, closing
        // turns it back to 0.
        val objectAnimator: ObjectAnimator
        objectAnimator = if (!isExpend) {
            ObjectAnimator.ofFloat(view, "rotation", 45f)
        } else {
            ObjectAnimator.ofFloat(view, "rotation", 0f)
        }
        objectAnimator.duration = animationTime.toLong()
        objectAnimator.start()
    }

    /**
     * 展开，扇形展开，以数量平分角度
     * @param v view
     * @param isExpend 是否扩展开
     * @param rotation 角度
     */
    private fun translationView(v: View, isExpend: Boolean, rotation: Double, index:Int) {
        var y = 0f
        var x = 0f
        var radiansAlpha = 0f
        // Only on opening; closing leaves x, y and alpha at 0, which returns the view to its
        // laid-out spot and hides it. The offset is (side + size) along the angle measured from
        // straight up, negated below: with a 40 px item, size 20 and 90 degrees, x is 60 and the
        // view moves 60 px left.
        if (!isExpend) {
            x =
                (v.measuredWidth + size) * sin(Math.toRadians(rotation).toFloat())
            y =
                (v.measuredHeight + size) * cos(Math.toRadians(rotation).toFloat())
            radiansAlpha = 1f
            Log.i("tag", "translationView $rotation $x $y")
        }
        val translationXView = ObjectAnimator.ofFloat(v, "translationX", -x)
        val translationYView = ObjectAnimator.ofFloat(v, "translationY", -y)
        val alpha = ObjectAnimator.ofFloat(v, "alpha", radiansAlpha)
        val set = AnimatorSet()
        set.play(translationXView).with(translationYView).with(alpha)
        set.duration = animationTime.toLong()
        set.interpolator = AccelerateDecelerateInterpolator()
        set.addListener(object :Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // isExpend here is the pre-toggle value, so this runs when closing; childCount - 2
                // is the last item because the center button is the final child.
                if (isExpend && index == childCount -2) {
                    requestLayout()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        set.start()
    }

    fun addViews(list: List<ExpendData>) {
        // childCount includes the center button: three items fill four slots, so any later call is
        // ignored, while a first call with four items is accepted.
        if ( childCount + list.size <= 4) {
            dataList.addAll(list)
            initView()
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // FrameLayout places the children first; the code below then overrides their positions.
        super.onLayout(changed, this.left, this.top, this.right, this.bottom)
        if (childCount > 0) {
            try {
                val layoutHeight = bottom - top
                val layoutWidth = right - left
                var centerX = 0
                var centerY = 0
                // Three or more children means a center button exists. It is pinned to the right
                // edge, with childSize + size left free under it for the item that fans downward.
                // Example: height 300, button 40, childSize 40, size 20 gives centerMaxHeight 100,
                // so the button spans 200 to 240 and centerY is 220.
                if (childCount >= 3) {
                    val centerView = getChildAt(childCount - 1)
                    val centerMaxHeight = size + childSize + centerView.measuredHeight
                    val centerMaxWidth = centerView.measuredWidth
                    centerY = layoutHeight - centerMaxHeight + centerView.measuredHeight / 2
                    centerX = layoutWidth - centerMaxWidth / 2
                    centerView.layout((layoutWidth - centerMaxWidth).toInt(),
                        (layoutHeight - centerMaxHeight).toInt(),
                        layoutWidth.toInt(),
                        (layoutHeight - childSize - size).toInt()
                    )
                }
                // 有中心按钮时，最后一个子 View 是中心按钮，已单独布局
                var childCount = this.childCount
                if (this.childCount >= 3) {
                    childCount--
                }
                for (i in 0 until childCount) {
                    val childView = getChildAt(i)
                    val measuredHeight = childView.measuredHeight
                    val measuredWidth = childView.measuredWidth
                    // Without a center button the items form a right-aligned column; with 40 px
                    // items and size 20 the tops are 0 and 60.
                    if (this.childCount < 3) {
                        val childTop = (measuredHeight + size) * i
                        childView.layout(
                            (layoutWidth - measuredWidth).toInt(),
                            childTop,
                            layoutWidth.toInt(),
                            (childTop + measuredHeight)
                        )
                    } else {
                        // Every item is centered on the center button; only its translation moves
                        // it onto the arc.
                        childView.layout(
                            (centerX - measuredWidth / 2),
                            (centerY - measuredHeight / 2),
                            (measuredWidth / 2 + centerX),
                            (measuredHeight / 2 + centerY)
                        )
                    }
                }
            } catch (e: Exception) {
                // A failure is logged and swallowed, so any positions already set stay as they
                // are.
                e.printStackTrace()
                L.e("--- $e ")
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            measureChildren(widthMeasureSpec, heightMeasureSpec)
            when (childCount) {
                0 -> setMeasuredDimension(0, 0)
                in 1..2 -> {
                    // One or two items: width is the widest child and height sums (height + size)
                    // per item, matching the column in onLayout; two 40 px items with size 20 give
                    // 120.
                    var totalHeight = 0
                    var totalWidth = 0
                    val size1 = childList.size
                    for (i in 0 until size1) {
                        val child: View =
                            this.getChildAt(i)
                        if (child.measuredWidth > totalWidth) {
                            totalWidth = child.measuredWidth
                        }
                        totalHeight = (totalHeight + child.measuredHeight + size)
                    }
                    setMeasuredDimension(totalWidth, totalHeight)
                }
                else -> {
                    // Open takes the size offered by the parent so items can travel past the
                    // button; closed wraps just the button and the free strip under it, for
                    // example 40 + 40 + 20 = 100 px tall.
                    if (isExpend) {
                        setMeasuredDimension(
                            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
                        )
                    } else {
                        //折叠状态只要能放进去就行
                        setMeasuredDimension(
                            expendViewSize,
                            expendViewSize + childSize + size
                        )
                    }
                }
            }
        }

    }

    /**
     * Receives the tapped item's index in dataList and its data.
     */
    interface OnItemClickListener {
        fun onClick(index: Int, expendData: ExpendData)
    }

    fun setListener(listener: OnItemClickListener) {
        mListener = listener
    }

}
