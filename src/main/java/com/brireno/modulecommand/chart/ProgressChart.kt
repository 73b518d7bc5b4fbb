/*
 * Draws a percentage ring on a Canvas. A background circle comes first, then an arc that starts at
 * startAngle and covers progress percent of 360 degrees, painted in one colour or with a rotated
 * sweep gradient. When showLabels is set, each of the two segments gets a leader line, a dot and
 * stacked texts. The constructors must run initAttributes or initPaints before the first onDraw,
 * because both paints are lateinit. setProgress and setData change progress and then invalidate,
 * and chartData supplies the label texts.
 */
package com.brireno.modulecommand.chart

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.toColorInt
import app.resources.ids.StyleableIds
import com.brireno.modulecommand.chart.data.ProgressChartData
import kotlin.math.cos
import kotlin.math.sin

/***** 环形进度条百分比 *****/
class ProgressChart : View {
    /**
     * Both paints are assigned in initPaints, from the attributes or, without an AttributeSet,
     * from the defaults.
     */
    private lateinit var mArcPaint: Paint
    private lateinit var mBgCirclePaint: Paint
    private var strokeWidth = 0f // 圆弧线宽
    private var bgStrokeWidth = 0f // 背景圆环线宽
    /**
     * Percent of the ring to fill. setProgress caps it at 100, and setData derives it from value
     * and totalValue.
     */
    private var progress: Int = 0 // 进度值
    /**
     * Read only by drawLabels. While it is null the labels show fixed placeholder texts.
     */
    private var chartData: ProgressChartData? = null

    private var showLabels: Boolean = false // 是否显示标注
    /**
     * The gradient is used only when both the start and end colours are nonzero. So 0 means "no
     * gradient", and a colour whose int value is 0 cannot act as a stop.
     */
    private var gradientStartColor: Int = 0 // 渐变色起始色
    private var gradientEndColor: Int = 0 // 渐变色终止色
    private var arcColor = "#DEDDE6".toColorInt() // 进度条绘制颜色
    private var bgColor = "#F5F5F5".toColorInt() // 进度背景色
    private var startAngle = -180f //开始的角度位置


    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both branches end in initPaints. Without attrs, both stroke widths are 20 px and the colours
     * keep their field initializers.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        if (attrs != null) {
            initAttributes(attrs)
        } else {
            // 无自定义属性时使用默认值初始化画笔
            strokeWidth = 20f
            bgStrokeWidth = strokeWidth
            initPaints()
        }
    }


    private fun initAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ProgressChart)
        //获取自定义属性和默认值
        arcColor = typedArray.getColor(StyleableIds.arcColor, "#4DAB6D".toColorInt())
        gradientStartColor = typedArray.getColor(StyleableIds.gradientStartColor, 0)
        gradientEndColor = typedArray.getColor(StyleableIds.gradientEndColor, 0)
        bgColor = typedArray.getColor(StyleableIds.bgColor, "#F5F5F5".toColorInt())
        progress = typedArray.getInt(StyleableIds.progress, 0)
        strokeWidth = typedArray.getDimension(StyleableIds.strokeWidth, 20f)
        // This read must follow the strokeWidth read, because its fallback is the strokeWidth
        // value just read.
        bgStrokeWidth = typedArray.getDimension(StyleableIds.bgStrokeWidth, strokeWidth)
        startAngle = typedArray.getFloat(StyleableIds.startAngle, -180f)
        showLabels = typedArray.getBoolean(StyleableIds.showLabels, false)
        // Every value is copied into fields before the recycle, and initPaints then reads only
        // those fields.
        typedArray.recycle()
        initPaints()
    }

    private fun initPaints() {
        // 初始化画笔
        mArcPaint = Paint()
        // 圆弧
        mArcPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = arcColor
            strokeWidth = this@ProgressChart.strokeWidth
            strokeCap = Paint.Cap.BUTT
            // A SOLID blur keeps the stroke opaque and adds a 10 px halo outside it.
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

    /***** 设置渐变色 *****/
    fun setGradientColors(startColor: Int, endColor: Int) {
        // Takes effect on the next onDraw, which rebuilds the shader from these two fields.
        gradientStartColor = startColor
        gradientEndColor = endColor
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The radius height/2 - strokeWidth equals half the arc rect's height, so the ring and the
        // arc line up. For example, with width 400, height 200 and stroke 20, the rect is 120,20
        // to 280,180 and the radius is 80.
        canvas?.drawCircle(
            width / 2f,
            height / 2f, (height / 2f - strokeWidth),
            mBgCirclePaint
        )
        //外切圆 左上右下
        val rectF = RectF(
            (width / 2 - height / 2 + strokeWidth),
            0f + strokeWidth,
            (width / 2f + height / 2 - strokeWidth),
            height - strokeWidth
        )
        // Integer arithmetic truncates the result. For example, progress 33 gives 11880 / 100 =
        // 118 degrees.
        val sweepAngle = 360 * progress / 100 //绘制多长的圆弧
        // 设置渐变色
        if (gradientStartColor != 0 && gradientEndColor != 0) {
            // 定义扫描渐变
            val gradient = SweepGradient(
                (height / 2f).toFloat(),
                (height / 2f).toFloat(),
                gradientStartColor,
                gradientEndColor
            )
            // 使用旋转矩阵旋转渐变方向
            val matrix = Matrix()
            // A sweep gradient begins at the positive x axis, so rotating it by startAngle makes
            // the colour run start where the arc starts.
            matrix.setRotate(
                startAngle, (height / 2f),
                (height / 2f)
            )
            gradient.setLocalMatrix(matrix)
            mArcPaint.shader = gradient
        } else {
            // The paint persists between draws. Without this reset, a gradient from an earlier
            // draw would keep overriding arcColor after setColor.
            mArcPaint.shader = null
            mArcPaint.color = this.arcColor
        }
        canvas?.drawArc(rectF, this.startAngle, sweepAngle.toFloat(), false, mArcPaint)
        // 是否显示
        val realSweep = progress * 360 / 100
        if (showLabels) {
            drawLabels(canvas!!, startAngle, realSweep, true)
            drawLabels(canvas, startAngle + realSweep, 360 - realSweep, false)
        }
    }

    /**
     * @param angle      起始角度
     * @param sweepAngle 扫描的角度
     * @param isLeft     为 true 时显示当前值，否则显示总值
     */
    private fun drawLabels(canvas: Canvas, angle: Float, sweepAngle: Int, isLeft: Boolean) {
        val shapePaint = Paint()
        shapePaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = "#DEDDE6".toColorInt()
        }
        // 描述
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        labelPaint.apply {
            color = "#8F8F8F".toColorInt()
            textSize = dpToPx(11)
        }
        var topText = "描述信息"
        var center = "0"
        var bottomText = "元"
        var fontSize = 13
        // 线条
        val line = Paint(Paint.ANTI_ALIAS_FLAG)
        line.apply {
            color = "#DEDDE6".toColorInt()
        }
        // The unit is the bottom text on both sides. The filled side shows value with valueDesc,
        // and the remaining side shows totalValue with desc.
        if (chartData != null) {
            bottomText = chartData!!.unit
            if (isLeft) {
                topText = chartData!!.valueDesc
                center = chartData!!.value.toString()
            } else {
                topText = chartData!!.desc
                center = chartData!!.totalValue.toString()
            }
        }
        val topWidth: Float = labelPaint.measureText(topText)
        // The label is anchored at the segment's mid-angle, and integer halving truncates it. For
        // example, a sweep of 118 gives 59, so with angle -180 the anchor sits at -121 degrees.
        val centerAngle: Float = (sweepAngle / 2).toFloat()
        // 获取描述点的坐标
        val posY: Float
        // The anchor lies on the ring's stroke radius, height/2 - strokeWidth. Degrees are
        // converted to radians for cos and sin.
        val posX = (width / 2 + (height / 2 - strokeWidth) * cos(
            ((angle + centerAngle) * 3.14 / 180)
        ).toFloat()).toFloat() // 起点x
        val descY = (height / 2 + (height / 2 - strokeWidth) * sin(
            ((angle + centerAngle) * 3.14 / 180)
        ).toFloat()).toFloat() // 起点y
        // 获取数据值的坐标
        val ctrlY = (height / 2 + (height / 2 + dpToPx((fontSize - 5))) * sin(
            ((angle + centerAngle) * 3.14 / 180)
        ).toFloat()).toFloat() // 控制点y
        var ctrlX = (width / 2 + (height / 2 + dpToPx((fontSize - 5))) * cos(
            ((angle + centerAngle) * 3.14 / 180)
        ).toFloat()).toFloat() // 控制点x
        // 避免点在绘制范围之外
        var ty = ctrlY
        // Only y is clamped, to the range 10 to height - 10 px, so the horizontal line and the
        // texts stay vertically within the view.
        if (ty < 10) ty = 10f
        else if (ty > height - 10) ty = (height - 10).toFloat()
        // 描述文本
        canvas.drawLine(posX, descY, ctrlX, ty, line) // 斜线
        val radius = 8f
        // The side is chosen by where the control point falls against the horizontal centre. The
        // line then runs outward by the width of topText. ctrlX moves to the line's end, and the
        // texts centre on that point.
        val isRight = ctrlX > (width / 2)
        // 绘制圆线条
        if (isRight) {
            // 右边
            canvas.drawLine(ctrlX, ty, ctrlX + topWidth, ty, line) // 直线
            posY = ty
            canvas.drawCircle(ctrlX + topWidth, ty, radius, shapePaint) // 绘制小球
            ctrlX += topWidth
        } else {
            // 左边
            canvas.drawLine(ctrlX, ty, ctrlX - topWidth, ty, line) // 直线
            posY = ty
            canvas.drawCircle(ctrlX - topWidth, ty, radius, shapePaint) // 绘制小球
            ctrlX -= topWidth
        }
        // 数值文本
        val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        centerPaint.apply {
            color = "#434540".toColorInt()
            textSize = dpToPx(13)
        }
        val centerWidth: Float = centerPaint.measureText(center)
        // 绘制文本
        val tmp = 5
        // The value starts space px after the left edge of topText, and the unit follows right
        // after the value. For example, topWidth 100, centerWidth 40 and dpToPx(5) = 10.5 give a
        // space of 24.75.
        val space = (topWidth - centerWidth - dpToPx(tmp)) / 2
        // Points below the vertical centre stack their texts above the line. Otherwise the texts
        // go below it.
        if (posY > (height / 2)) {
            // 下方区域
            canvas.drawText(
                topText, ctrlX - topWidth / 2,
                posY - dpToPx(8) - dpToPx(16), labelPaint
            )
            canvas.drawText(center, ctrlX - topWidth / 2 + space, posY - dpToPx(8), centerPaint)
            // apply changes centerPaint in place before this draw, so only the unit uses the
            // smaller size. The value has already been drawn.
            canvas.drawText(
                bottomText,
                ctrlX - topWidth / 2 + centerWidth + space,
                posY - dpToPx(8),
                centerPaint.apply {
                    this.color = "#8F8F8F".toColorInt()
                    this.textSize = dpToPx(10)
                })
        } else {
            // 上方区域
            canvas.drawText(
                topText, ctrlX - topWidth / 2,
                posY + dpToPx(18), labelPaint
            )
            // 左侧时数值行按固定像素下移
            val valueY = if (isRight) posY + dpToPx(18) + dpToPx(16) else posY + dpToPx(18) + 45
            canvas.drawText(
                center, ctrlX - topWidth / 2 + space,
                valueY, centerPaint
            )
            canvas.drawText(
                bottomText, ctrlX - topWidth / 2 + centerWidth + space,
                valueY,
                centerPaint.apply {
                    this.color = "#8F8F8F".toColorInt()
                    this.textSize = dpToPx(10)
                })
        }
    }

    /***** 设置进度条颜色，并清除渐变色 *****/
    fun setColor(color: Int) {
        this.arcColor = color
        gradientStartColor = 0
        gradientEndColor = 0
    }

    /***** 设置填充的数据 *****/
    fun setData(chartData: ProgressChartData) {
        // For example, value 30 of 120 gives 25. With a totalValue of 0 the earlier progress is
        // kept, and only chartData changes.
        if (chartData.totalValue != 0f) {
            progress = (chartData.value * 100 / chartData.totalValue).toInt()
        }
        this.chartData = chartData
        invalidate()
    }

    /***** 设置进度值 *****/
    fun setProgress(mProgress: Int) {
        // Any value above 100 becomes 100. For example, 150 draws a full ring.
        this.progress = if (mProgress > 100) 100 else mProgress
        invalidate()
    }

    /**
     * Adds 0.5 and keeps the result as a Float. For example, 11 dp at density 2 gives 22.5 px.
     */
    private fun dpToPx(dp: Int): Float {
        val density: Float = context.resources.displayMetrics.density
        return (dp * density + 0.5f)
    }
}
