/*
 * Draws a 270-degree ring gauge: a background arc with a progress arc over it, both starting at
 * -225 degrees (lower left) and sweeping clockwise, leaving a gap at the bottom. Styling comes
 * from XML attributes when present, otherwise from the field defaults. Both constructor paths end
 * in initPaints, which must run before onDraw uses the lateinit paints. onMeasure derives the
 * height from the width, and setProgress clamps the value and triggers a redraw.
 */
package com.brireno.modulecommand.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

import app.res.attrs.GapProgressChartAttrs

class GapProgressChart : View {


    private var strokeWidth: Float = 0f  // 圆弧的宽度

    private lateinit var arcPaint: Paint

    private var arcColor = Color.parseColor("#DEDDE6") // 已完成数量圆弧的颜色
    /**
     * A value of 0 means no gradient: onDraw sets a shader only when both gradient colors are
     * nonzero.
     */
    private var gradientStartColor = 0
    private var gradientEndColor = 0

    private lateinit var bgCirclePaint: Paint
    private var bgColor = Color.parseColor("#F5F5F5") // 默认背景圆环的颜色
    private var progress = 0  // 进度值


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * With attributes, applyAttributes reads them and then calls initPaints itself; without
     * attributes, the paints are built straight from the field defaults.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        attrs?.let {
            applyAttributes(it)
        } ?: initPaints()
    }

    private fun applyAttributes(attrs: AttributeSet) {

        val typedArray = context.obtainStyledAttributes(attrs, GapProgressChartAttrs.attrs)

        // 解析圆弧颜色、渐变颜色、背景颜色、进度以及圆弧宽度
        arcColor = typedArray.getColor(GapProgressChartAttrs.arcColor, Color.parseColor("#4DAB6D"))
        gradientStartColor = typedArray.getColor(GapProgressChartAttrs.gradientStartColor, 0)
        gradientEndColor = typedArray.getColor(GapProgressChartAttrs.gradientEndColor, 0)

        bgColor = typedArray.getColor(GapProgressChartAttrs.bgColor, Color.parseColor("#F5F5F5"))
        progress = typedArray.getInt(GapProgressChartAttrs.progress, 0)
        strokeWidth = typedArray.getDimension(GapProgressChartAttrs.strokeWidth, 20F)

        // Every read happens before recycle, since the TypedArray must not be used after it is
        // returned.
        typedArray.recycle()

        initPaints()
    }

    private fun initPaints() {
        // 圆弧 Paint
        arcPaint = Paint()
        arcPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = arcColor
            strokeWidth = this@GapProgressChart.strokeWidth  // 画笔的宽度
            strokeCap = Paint.Cap.ROUND
        }

        // 圆环背景 Paint
        bgCirclePaint = Paint()
        bgCirclePaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = this@GapProgressChart.bgColor
            strokeWidth = this@GapProgressChart.strokeWidth  // 画笔的宽度
            strokeCap = Paint.Cap.ROUND
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The arc's bounds come from width alone, inset by the stroke width; for width 200 and
        // stroke 20 the oval is 20..180 on both axes.
        val oval1 = RectF(strokeWidth,
                strokeWidth,
                width - strokeWidth,
                width - strokeWidth
        )
        // 绘制背景
        canvas?.drawArc(oval1, -225F, 270F, false, bgCirclePaint)
        // 绘制已完成值
        val oval2 = RectF(strokeWidth,
                strokeWidth,
                width - strokeWidth,
                width - strokeWidth
        )
        if(0 != gradientStartColor && 0!= gradientEndColor){
            val gradient = SweepGradient(
                    (width - strokeWidth) / 2,
                    (width - strokeWidth) / 2,
                    gradientStartColor,
                    gradientEndColor
            )
            val m=Matrix()
            // The 90-degree turn moves the sweep gradient's color seam from 3 o'clock to 6
            // o'clock, inside the gap at the bottom.
            m.setRotate(90F,(width ) / 2f,(width ) / 2f)
            gradient.setLocalMatrix(m)
            arcPaint.setShader(gradient)
        }
        // 进度值按 270 度的圆弧换算成角度
        val arcAngle = 270 * progress / 100

        // Integer math truncates: progress 50 gives 135 degrees, progress 33 gives 89.
        canvas?.drawArc(oval2, -225f, arcAngle.toFloat(), false, arcPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // d is the center plus r·sin45, the depth of the arc's end points; a width of 400 gives r
        // 200 and a height of about 341.
        var r = (MeasureSpec.getSize(widthMeasureSpec) / 2).toDouble()
        val d = r + Math.sin(Math.PI / 4) * r
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(d.toInt(), MeasureSpec.getMode(widthMeasureSpec)))
    }

    /**
     * 设置进度（最大 100），触发onDraw进行画面重绘
     */
    fun setProgress(progress: Int) {
        // invalidate schedules onDraw, which converts the stored value into a sweep angle.
        this.progress = if (progress > 100) 100 else progress
        invalidate()
    }

}
