/*
 * Draws each day of a month calendar as a circle-based cell on the haibin MonthView base.
 * onPreviewHook sets one radius that is shared by the selection circle and by a filled circle
 * drawn behind today. onDrawScheme places a coloured dot near the bottom and logs the scheme, and
 * onDrawText writes the day (or a marker for today) with its lunar label. onDrawSelected returns
 * true, so selected cells still get their scheme dot.
 */
package com.brireno.moduleuser.ui.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.brireno.modulebase.utils.L

class SignMonthView(context: Context) : MonthView(context) {

    /**
     * 今天文字的画笔
     */
    private val todayPaint = Paint()

    /**
     * 选中圆的半径
     */
    private var selectRadius = 0 //半径

    /**
     * 当日标记离文字中间的距离
     */
    private val schemeOffset: Int

    /**
     * 当前文字的画笔
     */
    private var currentTextPaint: Paint? = null

    override fun onPreviewHook() {
        // Half the smaller cell side less 10 px: a 100 x 120 cell gives 50 - 10 = 40 px.
        selectRadius = Math.min(mItemWidth, mItemHeight) / 2 - 10
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        val cx = x + mItemWidth / 2
        // The dot centre sits a tenth of the height plus schemeOffset above the cell bottom.
        val cy = y + mItemHeight - mItemHeight / 10
        L.i("--- onDrawScheme ${calendar.scheme}")
        mSchemePaint.color = calendar.schemeColor
        canvas.drawCircle(cx.toFloat(), (cy - schemeOffset).toFloat(), 6f, mSchemePaint)
    }

    /**
     * 选中绘制
     *
     * @param canvas     canvas
     * @param isSelected 是否是选中项
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @return true 则绘制onDrawScheme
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
        // The colour is reset on every call because mSelectedPaint is shared by all cells.
        if (calendar.isCurrentDay) {    //今天换上今天的颜色
            mSelectedPaint.color = Color.parseColor("#4AB16D")
        } else {    //选中换上选中色
            mSelectedPaint.color = Color.parseColor("#C3CDD1")
        }
        canvas.drawCircle(cx.toFloat(), cy.toFloat(), selectRadius.toFloat(), mSelectedPaint)
        return true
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
        val cy = y - mItemHeight / 8
        val mcx = x + mItemWidth / 2
        val mcy = y + mItemHeight / 2
        // Today gets a filled circle whatever its selection state, drawn with a new paint on each
        // call at the same radius as the selection circle.
        if (calendar.isCurrentDay) {
            val paint = Paint()
            paint.color = Color.parseColor("#4AB16D")
            canvas.drawCircle(mcx.toFloat(), mcy.toFloat(), selectRadius.toFloat(), paint)
        }
        // Both branches raise the day text by an eighth of the height and lower it by a tenth:
        // with mItemHeight 160 that nets mTextBaseLine + y - 4, while the lunar label sits at
        // mTextBaseLine + y + 16.
        if (isSelected) {
            canvas.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy + mItemHeight / 10,
                mSelectTextPaint
            )
            canvas.drawText(
                calendar.lunar, cx.toFloat(), mTextBaseLine + y + mItemHeight / 10,
                mSelectedLunarTextPaint
            )
        } else {
            // An unselected today still uses the selected text paints, so its text is styled like
            // a selected day over the filled circle.
            currentTextPaint = if (calendar.isCurrentDay)
                mSelectTextPaint
            else
                if (calendar.isCurrentMonth)
                    mCurMonthTextPaint
                else
                    mOtherMonthTextPaint

            canvas.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy + mItemHeight / 10,
                currentTextPaint!!
            )
            canvas.drawText(
                calendar.lunar, cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                if (calendar.isCurrentDay) mSelectedLunarTextPaint else mCurMonthLunarTextPaint
            )
        }
    }

    fun dpToPx(context: Context, dp: Float): Int {
        // Adds 0.5 before truncating to round to the nearest pixel.
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    init {
        todayPaint.color = Color.parseColor("#4DAB6D")
        todayPaint.isAntiAlias = true
        todayPaint.style = Paint.Style.FILL
        todayPaint.textAlign = Paint.Align.CENTER
        todayPaint.isFakeBoldText = true
        todayPaint.textSize = dpToPx(context, 16f).toFloat()
        // Stored in whole pixels so onDrawScheme can subtract it from integer coordinates.
        schemeOffset = dpToPx(context, 5f)
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint)
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemePaint)
    }
}
