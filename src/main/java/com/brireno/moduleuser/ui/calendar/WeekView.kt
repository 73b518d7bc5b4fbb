/*
 * Paints each day cell of a week row by overriding the calendar library's drawing hooks.
 * onPreviewHook sizes the selection circle from the cell before the per-day hooks use
 * selectRadius. onDrawSelected fills that circle, onDrawScheme dots days whose scheme is "rc", and
 * onDrawText writes the day number, or "今" for today, above the lunar text.
 */
package com.brireno.moduleuser.ui.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.haibin.calendarview.Calendar

class WeekView(context: Context) : com.haibin.calendarview.WeekView(context) {

    /**
     * Paint for today's number in unselected cells, sized from 16dp.
     */
    private val todayPaint: Paint = Paint()
    private val dotPaint: Paint
    private var textPaint: Paint? = null
    private var selectRadius: Int = 0

    init {
        //今日颜色
        todayPaint.color = Color.parseColor("#0D9869")
        todayPaint.isAntiAlias = true
        todayPaint.style = Paint.Style.FILL
        todayPaint.textAlign = Paint.Align.CENTER
        todayPaint.isFakeBoldText = true
        todayPaint.textSize = dpToPx(context, 16f).toFloat()

        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dotPaint.color = -0x1
        dotPaint.style = Paint.Style.FILL

        dpToPx(context, 5f)
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint) //关闭该View硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemePaint) //关闭该View硬件加速
    }

    /**
     * Rounds dp to pixels by adding 0.5 before truncating; for example, 5dp at density 1.5 gives
     * 7.5 + 0.5 = 8.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * 绘制标记的事件
     *
     * @param canvas   canvas
     * @param calendar 日历日历
     * @param x        日历Card x起点坐标
     */
    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int) {
        // The dot is centred horizontally and placed three quarters down the cell plus 5px; for a
        // 120px tall cell, cy = 90 + 5 = 95.
        val cx = x + mItemWidth / 2
        val cy = mItemHeight * 3 / 4 + 5
        if (calendar?.scheme!! == "rc") {
            canvas?.drawCircle(cx.toFloat(), cy.toFloat(), 6.toFloat(), mSchemePaint)
        }
    }

    /**
     * 绘制选中的日历
     *
     * @param canvas     canvas
     * @param calendar   日历日历
     * @param x          日历Card x起点坐标
     * @param hasScheme hasScheme 是否是标记的日期
     * @return true 则绘制onDrawScheme，因为这里背景都是统一的，因此公用了onDrawScheme方法
     */
    override fun onDrawSelected(
        canvas: Canvas?,
        calendar: Calendar?,
        x: Int,
        hasScheme: Boolean
    ): Boolean {
        val cx = x + mItemWidth / 2
        val cy = mItemHeight / 2
        // 判断当前日期
        if (calendar != null && calendar.isCurrentDay) {
            mSelectedPaint.color = Color.parseColor("#0D9869")
        } else {
            mSelectedPaint.color = Color.parseColor("#C3CDD1")
        }

        canvas?.drawCircle(cx.toFloat(), cy.toFloat(), selectRadius.toFloat(), mSelectedPaint)
        // Same dot position as onDrawScheme, but computed in floats, so an odd cell height can
        // shift it; a 122px cell gives 96.5 here against 96 there.
        if (hasScheme) {
            //选择的日期，底部可以加一个小圆点。
            canvas?.drawCircle(
                x + mItemWidth / 2f, mItemHeight * 3 / 4f + 5, 6f,
                dotPaint
            )//绘制标记，这里我用的圆点，同针对标记处理
        }
        // Returning false keeps the library from calling onDrawScheme for the selected day, so the
        // dot drawn above with dotPaint replaces the mSchemePaint one.
        return false
    }

    /**
     * 绘制文本
     *
     * @param canvas     canvas
     * @param calendar   日历日历
     * @param x          日历Card x起点坐标
     * @param hasScheme 是否是标记的日期
     * @param isSelected 是否选中
     */
    override fun onDrawText(
        canvas: Canvas?,
        calendar: Calendar,
        x: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2
        // Lifts the day number by an eighth of the cell height, while the lunar line sits a tenth
        // below the baseline; for a 120px cell that is 15px up and 12px down.
        val top = -mItemHeight / 8

        if (isSelected) {
            canvas?.drawText(
                (if (calendar.isCurrentDay) "今" else calendar.day).toString(),
                cx.toFloat(),
                (mTextBaseLine + top).toFloat(), mSelectTextPaint
            )
            canvas?.drawText(
                calendar.lunar,
                cx.toFloat(),
                (mTextBaseLine + mItemHeight / 10).toFloat(),
                mSelectedLunarTextPaint
            )
        } else if (hasScheme) {
            val paint = if (calendar.isCurrentDay) {
                todayPaint
            } else {
                if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
            }
            canvas?.drawText(
                (if (calendar.isCurrentDay) "今" else calendar.day).toString(),
                cx.toFloat(),
                (mTextBaseLine + top).toFloat(), paint
            )
            canvas?.drawText(
                calendar.lunar,
                cx.toFloat(),
                (mTextBaseLine + mItemHeight / 10).toFloat(),
                mCurMonthLunarTextPaint
            )
        } else {
            textPaint = if (calendar.isCurrentDay) {
                todayPaint
            } else {
                if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
            }
            canvas?.drawText(
                (if (calendar.isCurrentDay) "今" else calendar.day).toString(),
                cx.toFloat(),
                (mTextBaseLine + top).toFloat(), textPaint
            )
            canvas?.drawText(
                calendar.lunar,
                cx.toFloat(),
                (mTextBaseLine + mItemHeight / 10).toFloat(),
                mOtherMonthLunarTextPaint
            )
        }
    }

    override fun onPreviewHook() {
        // Integer division runs before doubling, so a 104×120 cell gives 104 / 5 = 20, then 40.
        selectRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2
    }
}
