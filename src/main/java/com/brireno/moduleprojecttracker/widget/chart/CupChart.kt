/*
 * Draws a stack of full-width coloured bars and paints two white slanted shapes over the left and
 * right thirds, so that the stack tapers like a cup. Each bar is one fixed height, the bars are
 * spaced by one fixed gap, and the colours cycle through a palette. setData stores the list and
 * invalidates the view. onMeasure derives the view height from the list size, so the item count
 * drives both layout and drawing. setColors swaps the palette in place.
 */
package com.brireno.moduleprojecttracker.widget.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean

/**
 *@description 水杯统计图
 *
 */
class CupChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    /**
     * Gap between bars, set in initPaint to 4dp converted to pixels.
     */
    private var barSpacing: Float = 0.toFloat()
    private var paint: Paint? = null
    private var data: List<ChartBean>? = null
    /**
     * Bar i uses colors[i % colors.size], so with six colours bar 6 reuses the first colour.
     */
    private var colors = arrayListOf(
        Color.parseColor("#D7F4FB"),
        Color.parseColor("#87DEF4"),
        Color.parseColor("#37C8EC"),
        Color.parseColor("#5CA9ED"),
        Color.parseColor("#B1A4FF"),
        Color.parseColor("#877AD6")
    )
    /**
     * Bar thickness, set in initPaint to 18dp converted to pixels.
     */
    private var barHeight: Float = 0.toFloat()

    init {
        initPaint()
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        paint = Paint()
        paint!!.isAntiAlias = true
        // applyDimension scales by the display density, so 4dp becomes 8px at a density of 2.0.
        barSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            resources.displayMetrics
        )
        barHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            18f,
            resources.displayMetrics
        )
        setBackgroundColor(Color.WHITE)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (data != null) {
            val size = data!!.size

            //画水杯
            for (i in 0..size) {
                paint!!.color = colors[i % colors.size]
                // Bars start at multiples of barHeight + barSpacing. With 18px bars and 4px gaps,
                // bar 2 starts at 44px.
                val top = i * barHeight + i * barSpacing
                val bottom = top + barHeight
                canvas?.drawRect(0f, top, width.toFloat(), bottom, paint!!)
            }
            val lastIndex = size - 1
            //画空白
            paint!!.color = Color.WHITE
            paint!!.style = Paint.Style.FILL
            val path = Path()
            path.moveTo(0f, 0f)
            // The slant ends at lastIndex * (barHeight + barSpacing) - barSpacing - barHeight / 5.
            // With 3 items, 18px bars and 4px gaps, that is 44 - 4 - 3.6 = 36.4px.
            path.lineTo(
                width.toFloat() / 3,
                lastIndex * (barHeight + barSpacing) - barSpacing - barHeight / 5
            )
            path.lineTo(width / 3.toFloat(), height.toFloat())
            path.lineTo(0f, height.toFloat())
            canvas?.drawPath(path, paint!!)
            // The path is cleared and reused to draw the mirror-image shape on the right edge.
            path.reset()
            path.moveTo(width.toFloat(), 0f)
            path.lineTo(
                width - width / 3.toFloat(),
                lastIndex * (barHeight + barSpacing) - barSpacing - barHeight / 5
            )
            path.lineTo(width - width / 3.toFloat(), height.toFloat())
            path.lineTo(width.toFloat(), height.toFloat())
            canvas?.drawPath(path, paint!!)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = data?.size ?: 0
        // The height is count * (barHeight + barSpacing) and is forced EXACTLY. The width spec
        // passes through unchanged.
        val height = ((count * barHeight + count * barSpacing).toInt())
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    /**
     * 自定义矩形色块
     */
    fun setColors(colors: List<Int>) {
        // The list is refilled in place and the view is not invalidated, so the new colours appear
        // on the next draw.
        this.colors.clear()
        this.colors.addAll(colors)
    }

    /**
     * 设置数据
     */
    fun setData(chartBeans: List<ChartBean>) {
        this.data = chartBeans
        invalidate()
    }
}
