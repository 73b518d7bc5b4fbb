/*
 * Draws each day cell of a month calendar grid on the haibin MonthView base: a bordered header
 * with the day number (or a marker for today) and its lunar label, up to four typed schedule
 * entries with coloured dots, and a count of any further entries. Entries come from the cell's
 * scheme string, which onDrawScheme parses as a JSON list of MonthData through MonthDataListType.
 * onPreviewHook caches the header's font spacing, which both onDrawScheme and onDrawText use to
 * place rows below the header, so it must run before any drawing. The library's shared text paints
 * are recoloured per cell, so each draw method sets the colours it needs before drawing.
 */
package com.brireno.moduleuser.ui.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.brireno.moduleuser.data.bean.schedule.MonthData
import com.brireno.moduleuser.until.ScheduleDetailHelper

class ScheduleMonthView(context: Context) : MonthView(context) {
    private var selectedBackgroundPaint: Paint
    private var todayBackgroundPaint: Paint
    private var borderPaint: Paint
    private var schemeDotPaint: Paint
    private var schemeTextPaint: Paint
    private var hintTextPaint: TextPaint
    /**
     * Line height of the header text, copied from mCurMonthTextPaint in onPreviewHook; it stays 0
     * until then, and every vertical position below adds it so entries start under the header
     * band.
     */
    private var fontSpacing = 0f
    private var titleTextSize = 0f  // 年月日文本大小
    private var lunarTextSize = 0f  // 农历文本大小

    /**
     * Converts density-independent pixels to pixels for this display; sp below does the same with
     * the user's font scale applied.
     */
    private fun dp(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

    private fun sp(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, resources.displayMetrics)

    init {
        //  调整文本大小
        val widthPixels = context.resources.displayMetrics.widthPixels
        val heightPixels = context.resources.displayMetrics.heightPixels
        val area = widthPixels * heightPixels
        // Chooses text sizes by screen pixel count: 1920 * 1080 is 2,073,600, so a 1080 x 2340
        // screen (2,527,200) gets 14 and 12, while a 1080 x 1920 one gets 12 and 10; both values
        // are later converted as sp.
        if (area <= 1920 * 1080) {
            titleTextSize = 12f
            lunarTextSize = 10f
        } else {
            titleTextSize = 14f
            lunarTextSize = 12f
        }
        // today 背景
        todayBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        todayBackgroundPaint.style = Paint.Style.FILL
        todayBackgroundPaint.color = Color.parseColor("#4AB16D")
        // scheme 点 文本
        schemeDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        schemeDotPaint.color = Color.parseColor("#93D4B6")
        schemeDotPaint.style = Paint.Style.FILL
        schemeDotPaint.strokeWidth = sp(4f)
        schemeDotPaint.strokeCap = Paint.Cap.ROUND
        schemeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        schemeTextPaint.color = Color.parseColor("#1D1D1D")
        schemeTextPaint.textSize = sp(lunarTextSize)
        schemeTextPaint.textAlign = Paint.Align.LEFT
        // hint 文本
        hintTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        hintTextPaint.color = Color.parseColor("#AFB1B7")
        hintTextPaint.textSize = sp(lunarTextSize)
        hintTextPaint.textAlign = Paint.Align.CENTER
        // title 文本
        mCurMonthTextPaint.color = Color.parseColor("#1D1D1D")
        mCurMonthTextPaint.textSize = sp(titleTextSize)
        mCurMonthTextPaint.isFakeBoldText = false
        // 农历文本
        mCurMonthLunarTextPaint.textSize = sp(lunarTextSize)
        // 边框
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = 1f
        borderPaint.color = Color.parseColor("#80AEB5C2")
        // 选中背景
        selectedBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        selectedBackgroundPaint.style = Paint.Style.FILL
        selectedBackgroundPaint.color = Color.parseColor("#F0EFF4")
    }

    /**
     * Called by the library before cells are drawn; it caches the header line height once the base
     * paint's text size is set.
     */
    override fun onPreviewHook() {
        fontSpacing = mCurMonthTextPaint.fontSpacing
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        // Parses the cell's scheme string as a JSON array of MonthData on every draw; the
        // TypeToken subclass keeps the List element type for Gson.
        val schemeDataList = Gson().fromJson<List<MonthData>>(calendar.scheme, MonthDataListType().type)
        // Every entry gets a label computed, but only indices 0 to 3 are drawn.
        schemeDataList.forEachIndexed { index, it ->
            // 最多只展示4个
            var typeString = when(it.type) {
                "MEETING" -> "会议"
                "SCHEDULE" -> "日程"
                "PLAN" -> "计划"
                else -> ""
            }
            // Entries flagged as not visible show a generic arranged label instead of their type
            // name.
            if(!it.isVisible) {
                // 需要显示已安排
                typeString = "已安排"
            }
            if (index < 4) {
                val rect = Rect()
                schemeTextPaint.getTextBounds(typeString, 0, typeString.length, rect)  // 测量文本区域
                // 若宽度大于 138 就需要进行裁切
                val withFloatArray = FloatArray(1)
                // breakText returns how many characters fit within 138 px; fewer than the whole
                // label means it would overflow, so it is cut to its first two characters plus an
                // ellipsis.
                if (schemeTextPaint.breakText(
                        typeString,
                        0,
                        typeString.length,
                        true,
                        138f,
                        withFloatArray
                    ) != typeString.length
                ) {
                    // 需要进行裁切 默认字符两个汉字
                    typeString = typeString.substring(0, 2)
                    typeString += "..."
                }
                // schemeDotPaint is shared by all entries, so its colour is reset for each one
                // before its dot is drawn.
                if (it.isVisible) {
                    // 若可见 需要是绿色
                    schemeDotPaint.color = Color.parseColor("#93D4B6")
                } else {
                    // 不可见 需要给红色
                    schemeDotPaint.color = Color.parseColor("#F68C73")
                }
                // Each entry gets one of five equal slots below the header: with mItemHeight 200
                // and fontSpacing 40 the text baselines fall at y + 72, 104, 136 and 168, and the
                // dot is raised by half the text height less 2 dp to sit beside the glyphs.
                canvas.drawCircle(
                    x.toFloat() + dp(8f),
                    y.toFloat() + fontSpacing + (mItemHeight - fontSpacing) * (index + 1).toFloat() / 5 - (rect.bottom - rect.top) / 2 + dp(
                        2f
                    ),
                    dp(2f),
                    schemeDotPaint
                )
                canvas.drawText(
                    typeString,
                    x.toFloat() + dp(8f) + dp(5f),
                    y.toFloat() + fontSpacing + (mItemHeight - fontSpacing) * (index + 1).toFloat() / 5,
                    schemeTextPaint
                )
            }
        }
        // The fifth slot holds a count of entries beyond the four drawn; for example, seven
        // entries produce a count of 3.
        if (schemeDataList.size > 4) {
            val rect = Rect()
            // 试图画一下还有的项数
            mCurMonthLunarTextPaint.color = Color.parseColor("#AEB5C2")
            mCurMonthLunarTextPaint.getTextBounds(
                    "还有${schemeDataList.size - 4}项",
                0,
                "还有${schemeDataList.size - 4}项".length,
                rect
            )  // 测量文本区域
            // measureText includes side bearings that getTextBounds leaves out; subtracting the
            // ink width leaves that extra, which shifts the text left so its ink starts near x + 7
            // sp.
            val frontWidth =
                mCurMonthLunarTextPaint.measureText("还有${schemeDataList.size - 4}项") - (rect.right - rect.left)
            canvas.drawText(
                "还有${schemeDataList.size - 4}项",
                x.toFloat() + sp(7f) - frontWidth,
                y.toFloat() + fontSpacing + dp(2f) + (mItemHeight - fontSpacing) * 5 / 5 - (rect.bottom - rect.top) / 2,
                mCurMonthLunarTextPaint
            )
        }
    }

    /**
     * Fills the selected cell's background and returns true, so the library still draws the cell's
     * entries. When the flag is false and ScheduleDetailHelper.isEditable is set, it also writes
     * an add-schedule hint.
     */
    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean): Boolean {
        if(hasScheme) {
            canvas?.drawRect(x.toFloat(), y.toFloat(), (mItemWidth + x).toFloat(), (mItemHeight + y).toFloat(), selectedBackgroundPaint)
        } else {
            canvas?.drawRect(x.toFloat(), y.toFloat(), (mItemWidth + x).toFloat(), (mItemHeight + y).toFloat(), selectedBackgroundPaint)
            /**
             * 若当前时间可编辑，需要展示出添加日程
             */
            if (ScheduleDetailHelper.isEditable) {
                val textStr = "添加日程"
                val width = hintTextPaint.measureText(textStr)
                val padding = 0f
                val textLen = textStr.length
                val rect = Rect()
                hintTextPaint.getTextBounds(textStr, 0, textLen, rect)  // 测量文本区域
                val textHeight = rect.bottom - rect.top
                // The layout width is half the measured text width, so the hint wraps onto more
                // than one line instead of running across the cell.
                val layout = StaticLayout(
                    textStr,
                    hintTextPaint,
                    (width / 2).toInt(),
                    Layout.Alignment.ALIGN_CENTER,
                    1.0f,
                    padding,
                    true
                )
                // StaticLayout draws at the canvas origin, so the canvas is moved to the cell
                // centre, raised by one text height, and then restored so later cells are not
                // offset.
                canvas?.save()
                canvas?.translate((x.toFloat()) + mItemWidth / 2, (y.toFloat()) + mItemHeight / 2 - textHeight)
                // 绘制文字
                layout.draw(canvas)
                canvas?.restore()
            }
        }
        return true
    }

    /**
     * Draws the cell border first, then the header row: the day text and lunar label, placed left
     * to right from a shared start offset.
     */
    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        // 首先 先画个边线
        val leftX = x.toFloat()
        val calendarCenterY = y.toFloat()
        canvas.drawRect(leftX, calendarCenterY, (mItemWidth + x).toFloat(), (y + mItemHeight).toFloat(), borderPaint)
        if(calendar.isCurrentDay) {
            val dayStr = "今"
            val dayWidth = mCurMonthTextPaint.measureText(dayStr)
            //算出农历最大宽度
            val lunarMaxDayWidth =mCurMonthLunarTextPaint.measureText(calendar.lunar)
            // Centres the day text, a 15 px gap and the lunar label within the cell width less 20
            // px: with mItemWidth 150, day width 30 and lunar width 60, space is 25 and the row
            // starts 12.5 px in.
            val space = mItemWidth - 20f - (lunarMaxDayWidth + dayWidth + 15f)
            val left = space / 2

            // Places the baseline so the text sits vertically centred in a band fontSpacing tall
            // that starts 2 dp below the cell top, matching the rounded background drawn below.
            val baselineY =
                y.toFloat() + dp(2f) + (fontSpacing / 2) + (Math.abs(mCurMonthTextPaint.fontMetrics.top) - mCurMonthTextPaint.fontMetrics.bottom) / 2
            // Both shared paints are recoloured and left-aligned for today; the else branch sets
            // them again for other days.
            mCurMonthTextPaint.color = -0x1
            mCurMonthTextPaint.textAlign = Paint.Align.LEFT
            mCurMonthLunarTextPaint.textAlign = Paint.Align.LEFT
            mCurMonthLunarTextPaint.color = -0x1
            canvas.drawRoundRect(
                    x.toFloat() + dp(2f),
                y.toFloat() + dp(2f),
                (mItemWidth + x).toFloat() - dp(2f),
                y.toFloat() + dp(2f) + fontSpacing,
                dp(4f),
                dp(4f),
                todayBackgroundPaint
            )
            canvas.drawText(dayStr, x.toFloat() + dp(2f) + left, baselineY, mCurMonthTextPaint)
            canvas.drawText(calendar.lunar, x.toFloat() + left + dayWidth + 15f, baselineY, mCurMonthLunarTextPaint)
        } else {
                mCurMonthLunarTextPaint.color = Color.parseColor("#AEB5C2")
                // Days outside the shown month use the lighter colour.
                mCurMonthTextPaint.color = Color.parseColor(if (calendar.isCurrentMonth) "#1D1D1D" else "#AEB5C2")
                mCurMonthTextPaint.textAlign = Paint.Align.LEFT
                mCurMonthLunarTextPaint.textAlign = Paint.Align.LEFT
                val dayWidth = mCurMonthTextPaint.measureText("${calendar.day}")
                //算出农历最大宽度
                val lunarMaxDayWidth =mCurMonthLunarTextPaint.measureText(calendar.lunar)
                val space = mItemWidth - 20f - (lunarMaxDayWidth + dayWidth + 15f)
                val left = space / 2
            // Uses the same centring as the today branch, but the band starts 10 px below the cell
            // top instead of 2 dp.
            val baselineY = y.toFloat() + 10f + (fontSpacing / 2) + (Math.abs(mCurMonthTextPaint.fontMetrics.top) - mCurMonthTextPaint.fontMetrics.bottom) / 2
                canvas.drawText("${calendar.day}", x.toFloat() + 10f + left, baselineY, mCurMonthTextPaint)
                canvas.drawText(calendar.lunar, x.toFloat() + left + dayWidth + 15f, baselineY, mCurMonthLunarTextPaint)
        }
    }

    /**
     * A TypeToken subclass whose generic superclass carries List<MonthData>, so Gson builds the
     * list with the right element type.
     */
    class MonthDataListType: TypeToken<List<MonthData>>()
}
