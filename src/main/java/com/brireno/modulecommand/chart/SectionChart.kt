/*
 * Draws a background circle and then one arc per Section, each arc covering rate percent of 360
 * degrees. The arcs are laid end to end from startAngle and coloured by cycling through colors.
 * setProgress stores the sections and triggers a redraw. setColors replaces the palette in place,
 * and the new colours show at the next draw. The styled attributes are read from the same
 * styleable set that ProgressChart uses.
 */
package com.brireno.modulecommand.chart

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.toColorInt
import app.resources.ids.StyleableIds
import com.brireno.modulecommand.chart.data.Section

/** 绘制分区进度条ui **/
class SectionChart : View {
    private lateinit var mArcPaint: Paint
    private lateinit var mBgCirclePaint: Paint
    private var strokeWidth = 0f // 圆弧线宽
    private var bgStrokeWidth = 0f // 背景圆环线宽
    private var bgColor = "#F5F5F5".toColorInt() // 进度背景色

    // 颜色的集合
    private var colors: ArrayList<Int> = arrayListOf("#FFE29E".toColorInt(), "#7AA3FF".toColorInt(), "#5E8FFF".toColorInt())
    /**
     * Stays null until setProgress is called. Until then, onDraw draws only the background circle.
     */
    private var sections: List<Section>? = null
    private var defaultStartAngle = -180f
    private var startAngle = defaultStartAngle //开始的角度位置

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both branches build matching paints, which must exist before onDraw because they are
     * lateinit. Arc colours are not set here, since onDraw assigns one per section.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        if (attrs != null) {
            initAttributes(attrs)
        } else {
            // 无自定义属性时使用默认值初始化画笔
            strokeWidth = 20f
            bgStrokeWidth = strokeWidth
            mArcPaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = this@SectionChart.strokeWidth
                strokeCap = Paint.Cap.BUTT
                maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.SOLID)
            }
            mBgCirclePaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                color = bgColor
                strokeWidth = bgStrokeWidth
                strokeCap = Paint.Cap.ROUND
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawCircle(
            (width / 2).toFloat(),
            (width / 2).toFloat(), (width / 2 - strokeWidth),
            mBgCirclePaint
        )
        //外切圆 左上右下
        val rectF = RectF(
            0 + strokeWidth,
            0 + strokeWidth,
            width - strokeWidth,
            height - strokeWidth
        )
        // The arcs advance a local copy, so startAngle keeps its value across redraws. For
        // example, rates 25 and 50 from -180 cover -180 to -90 and then -90 to 90.
        var tempStartAngle = startAngle
        //扫的过的角度
        sections?.forEachIndexed { index, section ->
            val sweepAngle =
                360 * section.rate / 100 //绘制共多长的圆弧
            //设置画笔的颜色
            mArcPaint.color = colors[index % colors.size]
            canvas?.drawArc(rectF, tempStartAngle, sweepAngle.toFloat(), false, mArcPaint)
            tempStartAngle += sweepAngle
        }
    }

    private fun initAttributes(attrs: AttributeSet) {
        // Reads only the background colour, stroke widths and start angle. bgStrokeWidth is read
        // after strokeWidth because it falls back to strokeWidth.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ProgressChart)
        //获取自定义属性和默认值
        bgColor = typedArray.getColor(StyleableIds.bgColor, "#F5F5F5".toColorInt())
        strokeWidth = typedArray.getDimension(StyleableIds.strokeWidth, 20f)
        startAngle = typedArray.getFloat(StyleableIds.startAngle, defaultStartAngle)
        bgStrokeWidth = typedArray.getDimension(StyleableIds.bgStrokeWidth, strokeWidth)
        typedArray.recycle()
        // 初始化画笔
        mArcPaint = Paint()
        // 圆弧
        mArcPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@SectionChart.strokeWidth
            strokeCap = Paint.Cap.BUTT
            val mBlur = BlurMaskFilter(10f, BlurMaskFilter.Blur.SOLID)
            maskFilter = mBlur
        }
        // 背景圆
        mBgCirclePaint = Paint()
        mBgCirclePaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = bgColor
            strokeWidth = bgStrokeWidth
            strokeCap = Paint.Cap.ROUND
        }
    }

    /**
     *数据分区的颜色
     */
    fun setColors(color: ArrayList<Int>) {
        // Replaces the contents of the existing list and does not redraw.
        colors.clear()
        colors.addAll(color)
    }

    fun setProgress(sections: List<Section>) {
        this.sections = sections
        invalidate()
    }
}
