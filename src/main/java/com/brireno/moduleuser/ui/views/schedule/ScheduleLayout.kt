/*
 * Shows a day's schedules as coloured TextView blocks over a drawn hour grid. setData converts
 * each schedule's times to fractional hours and sweeps them in start order into groups that
 * overlap. It gives each schedule a column in its group, then addGroup adds one ScheduleItem and
 * one child view per schedule, in the same order. onMeasure and onLayout read items[i] for child
 * i, so both lists are always cleared and filled together. onDraw paints the hour lines and labels
 * behind the children.
 */
package com.brireno.moduleuser.ui.views.schedule

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 日程日视图: a 24-hour timeline with the day's schedules as blocks. Schedules that overlap share
 * the width side by side. A tap on a block reports that schedule, a tap on the free timeline
 * reports onScheduleCleared.
 */
class ScheduleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Each hour is 56dp, so the day spans 24 × 56 = 1344dp, plus 8dp above and below.
     */
    private val hourHeight = dp(56f)
    private val labelWidth = dp(52f)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#EDEDED") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }
    private val items = mutableListOf<ScheduleItem>()
    private var listener: ScheduleListener? = null

    init {
        // ViewGroup skips onDraw by default; without this the hour grid would not be painted.
        setWillNotDraw(false)
        // Blocks consume their own taps, so only taps on empty timeline reach this listener.
        setOnClickListener { listener?.onScheduleCleared() }
    }

    fun setOnScheduleClickListener(listener: ScheduleListener) {
        this.listener = listener
    }

    /**
     * Places the schedules by their start and end times (yyyy-MM-dd HH:mm:ss) on the timeline.
     * Each group of schedules that overlap one another is split into as many columns as it needs.
     */
    fun setData(list: List<ScheduleBean>) {
        removeAllViews()
        items.clear()
        list.forEach {
            // These fields are written back onto the caller's beans. An end earlier than the
            // start, such as 00:00 parsing to 0, is clamped so the block has zero length rather
            // than a negative one.
            it.startPosition = hourOf(it.startDate)
            it.endPosition = maxOf(hourOf(it.endDate), it.startPosition)
        }
        val sorted = list.sortedWith(compareBy<ScheduleBean>({ it.startPosition }, { it.endPosition }))
        var pool: SchedulePool? = null
        var group = mutableListOf<Pair<ScheduleBean, Int>>()
        val columnEnds = mutableListOf<Float>()
        sorted.forEach { bean ->
            if (pool == null || bean.startPosition >= pool!!.endPosition) {
                pool?.let { addGroup(group, it) }
                pool = SchedulePool(0, bean.startPosition, bean.endPosition)
                group = mutableListOf()
                columnEnds.clear()
            }
            // Reuses the first column that is free by this start, or else opens a new one. For
            // 9–10, 9.5–11 and 10–10.5, the columns are 0, 1 and 0 (10 ≤ 10 frees column 0), so
            // all three blocks are half wide.
            var column = columnEnds.indexOfFirst { it <= bean.startPosition }
            if (column < 0) {
                column = columnEnds.size
                columnEnds.add(bean.endPosition)
            } else {
                columnEnds[column] = bean.endPosition
            }
            pool!!.count = columnEnds.size
            // The group end grows to the latest end, so later schedules overlapping any member
            // stay in the group.
            pool!!.endPosition = maxOf(pool!!.endPosition, bean.endPosition)
            group.add(bean to column)
        }
        // The loop flushes a group only when the next one begins, so the last group is added here;
        // an empty list adds nothing.
        pool?.let { addGroup(group, it) }
        requestLayout()
        invalidate()
    }

    private fun addGroup(group: List<Pair<ScheduleBean, Int>>, pool: SchedulePool) {
        // With two columns, width is 0.5, so column 1 spans from 0.5 to 1 of the content width.
        val width = 1f / pool.count
        group.forEach { (bean, column) ->
            // left, right and width are parts of the timeline's width; top and bottom are hours.
            val item = ScheduleItem(bean.id, bean.title, bean.type, column, column * width, bean.startPosition,
                    (column + 1) * width, bean.endPosition, width)
            items.add(item)
            addView(TextView(context).apply {
                text = bean.title
                textSize = 13f
                gravity = Gravity.START
                setPadding(dp(6f), dp(4f), dp(6f), dp(4f))
                // type 0 is a schedule the viewer may open, 1 one that is not public.
                setTextColor(if (bean.type == 0) Color.WHITE else Color.parseColor("#666666"))
                setBackgroundColor(if (bean.type == 0) Color.parseColor("#4DAB6D") else Color.parseColor("#E0E0E0"))
                setOnClickListener { listener?.onScheduleSelected(bean) }
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height is fixed at the full day whatever the parent offers; only the width comes
        // from the spec.
        val height = hourHeight * 24 + dp(16f)
        val content = width - labelWidth - dp(8f)
        for (i in 0 until childCount) {
            val item = items[i]
            // Each block gives up 2dp as a gap to its neighbour and never drops below 0 width or
            // 24dp height, so a zero-length schedule still shows. A 9.5–10 block is 0.5 × 56 =
            // 28dp tall.
            val childWidth = maxOf((content * item.width).toInt() - dp(2f), 0)
            val childHeight = maxOf(((item.bottom - item.top) * hourHeight).toInt(), dp(24f))
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY))
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val content = width - labelWidth - dp(8f)
        for (i in 0 until childCount) {
            val item = items[i]
            val child = getChildAt(i)
            val left = labelWidth + (content * item.left).toInt()
            // The 8dp offset matches the grid in onDraw, so a block starting at 9.0 lines up with
            // the 09:00 line.
            val top = dp(8f) + (item.top * hourHeight).toInt()
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Hours 0 to 24 draw 25 lines around 24 rows, and the closing line gets no label.
        for (hour in 0..24) {
            val y = dp(8f) + hour * hourHeight.toFloat()
            canvas.drawLine(labelWidth.toFloat(), y, width.toFloat(), y, linePaint)
            if (hour < 24) {
                // Dropping the baseline by a third of the text size roughly centres each label on
                // its line.
                canvas.drawText("${if (hour < 10) "0$hour" else "$hour"}:00", dp(8f).toFloat(), y + textPaint.textSize / 3, textPaint)
            }
        }
    }

    /**
     * Hour of the day of a time like "2024-03-05 09:30:00" (9.5). An unparsable time gives 0.
     */
    private fun hourOf(time: String): Float {
        return try {
            val calendar = Calendar.getInstance()
            // The formatter and Calendar both use the default time zone, so the hour matches the
            // clock text. Seconds count too: 09:30:36 gives 9.51.
            calendar.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)!!
            calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f + calendar.get(Calendar.SECOND) / 3600f
        } catch (e: Exception) {
            0f
        }
    }

    private fun dp(value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
