/*
 * Draws each day cell of the calendar library's month grid through its override hooks, with x and
 * y as the cell's left and top edges. onPreviewHook derives selectRadius from the cell size, and
 * onDrawSelected fills a circle of that radius behind a selected day, so the radius is 0 until the
 * hook has run. onDrawScheme adds a dot for days whose scheme is "rc", and onDrawText writes the
 * day number above the lunar text, picking a paint by selection, scheme, today and month.
 */
package com.brireno.oneapp.ui.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.haibin.calendarview.Calendar
import com.brireno.modulebase.utils.L
import kotlin.math.min

class MonthView(context: Context) : com.haibin.calendarview.MonthView(context) {
    /**
     * Paint for today's number, set up in init; because it is declared above init, it already
     * exists when init runs.
     */
    private val todayPaint = Paint()
    private lateinit var currentTextPaint:Paint
    private var selectRadius = 0

    override fun onDrawScheme(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int
    ) {
        val cx = mItemWidth / 2 + x
        // cy is the cell's bottom edge (y plus the full height), so the 6 px dot is centred on the
        // lower border.
        val cy = mItemHeight + y
        when(calendar.scheme!!){
            "rc" -> {
                canvas.drawCircle(cx.toFloat(), cy.toFloat(), 6f, mSchemePaint);
            }
        }
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2
    L.i(calendar.schemeColor.toString())
        // A day with a scheme uses its own schemeColor as the circle fill, and every other day
        // gets one fixed colour.
        if (hasScheme) {
            mSelectedPaint.color = calendar.schemeColor
        } else {
            mSelectedPaint.color = Color.parseColor("#C3CDD1")
        }
        canvas.drawCircle(cx.toFloat(), cy.toFloat(), selectRadius.toFloat(), mSelectedPaint)
        return false
    }


    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2
        // The day number moves up by an eighth of the cell height and the lunar text moves down by
        // a tenth: with mItemHeight 80 they sit 10 px above and 8 px below the baseline offset.
        val top = y - mItemHeight / 8
        if (isSelected){
            canvas.drawText(
                if (calendar.isCurrentDay) {"今"} else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + top,
                mSelectTextPaint
            )
            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mSelectedLunarTextPaint
            )

        }else if(hasScheme){
            // Today always uses todayPaint, ahead of the scheme and month paints, and its number
            // is replaced by 今.
            currentTextPaint = if(calendar.isCurrentDay){
                todayPaint
            }else if(calendar.isCurrentMonth){
                mSchemeTextPaint
            }else {
                mOtherMonthTextPaint
            }
            canvas.drawText(
                if (calendar.isCurrentDay) {"今"} else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + top,
                currentTextPaint
            )
            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mSchemeLunarTextPaint
            )
        }else{
            currentTextPaint = if(calendar.isCurrentDay){
                todayPaint
            }else if(calendar.isCurrentMonth){
                mCurMonthTextPaint
            }else {
                mOtherMonthTextPaint
            }
            canvas.drawText(
                if (calendar.isCurrentDay) {"今"} else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + top,
                currentTextPaint
            )
            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mCurMonthLunarTextPaint
            )
        }

    }

    override fun onPreviewHook() {
        // Integer division runs before the doubling: for a 100 by 92 cell, 92 / 5 = 18, and times
        // 2 gives a radius of 36.
        selectRadius =  min(mItemWidth, mItemHeight) / 5 * 2
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.75 is 13.75,
        // plus 0.5 is 14.25, which gives 14 px.
        return (dp * density + 0.5f).toInt()
    }

    init {
        todayPaint.color = Color.parseColor("#4DAB6D")
        todayPaint.isAntiAlias = true
        todayPaint.style = Paint.Style.FILL
        todayPaint.textAlign = Paint.Align.CENTER
        todayPaint.isFakeBoldText = true
        todayPaint.textSize = dpToPx(context, 16f).toFloat()

        val mRadius = dpToPx(context, 5f).toFloat()

        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint)
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemePaint)
    }

}
