/*
 * Draws one week row of the haibin CalendarView with a custom look: a selected day sits on a
 * filled, outlined hexagon, today reads "今" in red, and each cell shows the day number above its
 * lunar text. hexRadius is set in onPreviewHook and read by onDrawSelected, so the hook must run
 * before a selected day is drawn or the hexagon has radius 0. The paints built in init are shared
 * by all cells. onDrawSelected recolours the inherited mSelectedPaint and hexStrokePaint on every
 * call before drawHexagon uses them.
 */
package com.brireno.moduleuser.ui.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class NewYearWeekView(context: Context) : WeekView(context) {

    //设置字体颜色用的
    private val todayTextPaint = Paint()
    /**
     * Fills the white dot that marks a scheme day while that day is selected.
     */
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val hexPath = Path()
    private val hexStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)  // 用于绘制六角形边框

    /**
     * Stays 0, which makes the hexagon a single point, until onPreviewHook sets it.
     */
    private var hexRadius: Int = 0 // 六边形的半径
    private lateinit var dayTextPaint: Paint

    init {
        todayTextPaint.color = Color.parseColor("#DD493B")
        todayTextPaint.isAntiAlias = true
        todayTextPaint.style = Paint.Style.FILL
        todayTextPaint.textAlign = Paint.Align.CENTER
        todayTextPaint.isFakeBoldText = true
        // At density 3, 16 dp becomes 48 px.
        todayTextPaint.textSize = context.dpToPx(16F).toFloat()

        hexStrokePaint.strokeWidth = context.dpToPx(2F).toFloat()
        hexStrokePaint.style = Paint.Style.STROKE

        dotPaint.color = Color.WHITE
        dotPaint.style = Paint.Style.FILL

        val dotRadius = context.dpToPx(5F).toFloat()

        // 关闭硬件加速，使用软件绘制层
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint)
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemePaint)
    }

    //计算方法
    private fun cosDeg(angle: Int) = cos(angle * Math.PI / 180).toFloat()

    private fun sinDeg(angle: Int) = sin(angle * Math.PI / 180).toFloat()

    /**
     * Vertices are built around the origin after translating to the cell centre, and save/restore
     * undoes that shift for the rest of the drawing.
     */
    private fun drawHexagon(canvas: Canvas?, xf: Float, yf: Float, radius: Int) {
        canvas?.save()
        canvas?.translate(xf, yf)

        hexPath.reset()
        // 计算六边形的顶点并绘制
        for (i in 0..5) {
            // Steps of 60° start at (radius, 0), so the hexagon has pointed left and right corners
            // and flat top and bottom edges.
            val x = (radius * cosDeg(60 * i))
            val y = (radius * sinDeg(60 * i))
            if (i == 0) {
                hexPath.moveTo(x, y)
            } else {
                hexPath.lineTo(x, y)
            }
        }
        hexPath.close()

        // The fill is drawn first and the stroke second, so the border stays visible over the
        // fill.
        canvas?.drawPath(hexPath, mSelectedPaint)

        // 绘制六边形的边框，确保背景和边框都是六边形
        canvas?.drawPath(hexPath, hexStrokePaint)

        canvas?.restore()
    }

    fun Context.dpToPx(dp: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 1.75 is 3.5,
        // plus 0.5 gives 4.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * 绘制标记的事件日志
     *
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     */
    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int) {
            val cx = x + mItemWidth / 2
            // The dot sits three quarters down the cell plus 5 px, about where onDrawSelected puts
            // its white dot.
            val cy = mItemHeight * 3 / 4 + 5
            // Only the scheme string "rc" produces a dot; any other scheme draws nothing.
            if (calendar?.scheme!! == "rc"){
                canvas?.drawCircle(cx.toFloat(), cy.toFloat(), 6f, mSchemePaint)
            }
    }

    /**
     * 绘制选中的日期
     *
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @param hasScheme  是否是标记的日期
     * @return true 则绘制onDrawScheme
     */
    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean {
        //原本x没有走到中心，最后是走到中心来
        val cx = x + mItemWidth / 2
        // 居中
        val cy = mItemHeight / 2
        // Today is filled red and other selected days orange; the border colour is the same in
        // both branches.
        if (calendar.isCurrentDay) {
            mSelectedPaint.color = Color.parseColor("#DD493B")
            hexStrokePaint.color = Color.parseColor("#FFDE93")
        } else {
            mSelectedPaint.color = Color.parseColor("#E69855")
            hexStrokePaint.color = Color.parseColor("#FFDE93")
        }

        drawHexagon(canvas, cx.toFloat(), cy.toFloat(), hexRadius)


        if (hasScheme) {
            // 绘制一个白色的小圆点
            canvas?.drawCircle(x + mItemWidth / 2F, mItemHeight * 3 / 4.toFloat() + 5, 6f, dotPaint)
        }

        // Returning false skips onDrawScheme for the selected day, per the contract above, which
        // is why the white dot is drawn here instead.
        return false
    }

    /**
     * 绘制日期文本
     *
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @param hasScheme  是否是标记的日期
     * @param isSelected 是否选中
     */
    override fun onDrawText(canvas: Canvas?, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cx = x + mItemWidth / 2
        // These offsets use integer division. For a 160 px cell, the day number rises 20 px above
        // the baseline and the lunar line drops 16 px below it.
        val cy = -mItemHeight / 8
        if (isSelected) {
            // 选中特殊处理
            canvas?.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                mSelectTextPaint
            )
            canvas?.drawText(
                calendar.lunar,
                cx.toFloat(), mTextBaseLine + mItemHeight / 10, mSelectedLunarTextPaint
            )
        } else if (hasScheme) {
            // 有标记事件
            val textChildTextPaint =
                if (calendar.isCurrentDay) todayTextPaint else if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
            canvas?.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                textChildTextPaint
            )

            canvas?.drawText(
                calendar.lunar,
                cx.toFloat(),
                mTextBaseLine + mItemHeight / 10,
                mCurMonthLunarTextPaint
            )
        } else {
            // 平常日子显示
            dayTextPaint =
                if (calendar.isCurrentDay) todayTextPaint else if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint

            canvas?.drawText(
                if (calendar.isCurrentDay) "今" else calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                dayTextPaint
            )

            canvas?.drawText(
                calendar.lunar,
                cx.toFloat(),
                mTextBaseLine + mItemHeight / 10,
                mOtherMonthLunarTextPaint
            )
        }
    }

    override fun onPreviewHook() {
        // Dividing before multiplying truncates: a 123 × 160 cell gives 123 / 5 = 24, and 24 times
        // 2 is 48 px.
        hexRadius = min(mItemWidth, mItemHeight) / 5 * 2
    }

}
