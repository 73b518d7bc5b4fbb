/*
 * Draws each day of a month calendar as a circle-based cell on the haibin MonthView base.
 * onPreviewHook sizes the selection circle from the cell size. onDrawSelected paints that circle
 * and a dot, onDrawScheme adds a coloured dot near the cell bottom, and onDrawText writes the day
 * (or a marker for today) above the lunar label, picking a paint by today, month and scheme state.
 * Most paints come from the base class and are recoloured on each call.
 */
package com.brireno.moduleuser.ui.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

import kotlin.math.min

class ScheduleMonthView2 (context: Context) : MonthView(context) {

    /**
     * 今天文字的画笔
     */
    private val todayPaint = Paint()

    /**
     * 选中圆的半径
     */
    private var selectRadius //半径
            = 0

    /**
     * 当日标记离文字中间的距离
     */
    private val schemeOffset: Int

    /**
     * 当前文字的画笔
     */
    private var currentTextPaint: Paint? = null
    /**
     * Fill paint for the dot drawn in onDrawSelected. The init block is declared after this line,
     * so it runs after this null initializer and its assignment holds.
     */
    private var dotPaint: Paint? = null

    override fun onPreviewHook() {
        // Integer division happens first: a 100 px cell gives 100 / 5 = 20, times 2, for a 40 px
        // radius.
        selectRadius = min(mItemWidth, mItemHeight) / 5 * 2
    }

    override fun onDrawScheme(
        canvas: Canvas, calendar: Calendar,
        x: Int, y: Int
    ) {
        val cx =
            x + mItemWidth / 2
        // Starts 5 px past the cell bottom; subtracting schemeOffset then pulls the 6 px dot back
        // up into the cell.
        val cy = y + mItemHeight + 5
        mSchemePaint.color = calendar.schemeColor
        canvas.drawCircle(
            cx.toFloat(),
            (cy - schemeOffset).toFloat(),
            6f,
            mSchemePaint
        )
    }

    /**
     * 选中绘制
     *
     * @param canvas     canvas
     * @param isSelected 是否是选中项
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     */
    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        isSelected: Boolean
    ): Boolean {
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2
        // Today and other days differ only in circle colour; the paint is shared, so it is set on
        // every call.
        if (calendar.isCurrentDay) {//今天换上今天的颜色
            mSelectedPaint.color = Color.parseColor("#4AB16D")
        } else {//选中换上选中色
            mSelectedPaint.color = Color.parseColor("#C3CDD1")
        }
        canvas.drawCircle(
            cx.toFloat(), cy.toFloat(),
            selectRadius.toFloat(), mSelectedPaint
        )
        // When the flag is set, a dot is drawn three quarters of the way down the cell, plus 5 px.
        if (isSelected) {
            val sx = x + mItemWidth / 2f
            canvas.drawCircle(sx, y + mItemHeight * 3 / 4f + 5, 6f, dotPaint!!)
        }
        // Returning false tells the library to skip onDrawScheme for this cell, so the dot above
        // takes the place of the scheme dot.
        return false
    }

    /**
     * 绘制文本
     *
     * @param canvas        canvas
     * @param calendar      日历日历calendar
     * @param x             日历Card x起点坐标
     * @param y             日历Card y起点坐标
     * @param hasScheme     是否有标记的日期
     * @param isSelected    是否选中
     */
    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2
        // Raises the day text by an eighth of the cell height, while the lunar label is lowered by
        // a tenth: with mItemHeight 160 they land at mTextBaseLine + y - 20 and mTextBaseLine + y
        // + 16.
        val cy = y - mItemHeight / 8

        if (isSelected) { // 是选中项
            canvas.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                mSelectTextPaint
            )
            canvas.drawText(
                calendar.lunar, cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mSelectedLunarTextPaint
            )
        } else if (hasScheme) { // 有标记，即 是否有圆点
            // Today uses todayPaint; other days use the scheme text paint inside the shown month
            // and the other-month paint outside it.
            currentTextPaint = if (calendar.isCurrentDay)
                todayPaint
            else
                if (calendar.isCurrentMonth)
                    mSchemeTextPaint
                else
                    mOtherMonthTextPaint

            canvas.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                currentTextPaint!!
            )
            canvas.drawText(
                calendar.lunar, cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mSchemeLunarTextPaint
            )
        } else {
            currentTextPaint = if (calendar.isCurrentDay)
                todayPaint
            else if (calendar.isCurrentMonth) mSchemeTextPaint else mOtherMonthTextPaint

            canvas.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                currentTextPaint!!
            )
            canvas.drawText(
                calendar.lunar, cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mCurMonthLunarTextPaint
            )
        }
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adds 0.5 before truncating to round to the nearest pixel: 5 dp at density 2.75 is 13.75
        // + 0.5, which gives 14.
        return (dp * scale + 0.5f).toInt()
    }

    init {
        todayPaint.color = Color.parseColor("#4DAB6D")
        todayPaint.isAntiAlias = true
        todayPaint.style = Paint.Style.FILL
        todayPaint.textAlign = Paint.Align.CENTER
        todayPaint.isFakeBoldText = true
        todayPaint.textSize = dpToPx(context, 16f).toFloat()
        schemeOffset = dpToPx(context, 5f)
        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dotPaint!!.color = Color.WHITE
        dotPaint!!.style = Paint.Style.FILL
        // Renders the view through a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint)
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemePaint)
    }
}
