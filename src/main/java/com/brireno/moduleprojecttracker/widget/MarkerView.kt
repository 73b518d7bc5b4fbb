/*
 * Draws a label bubble: a translucent slanted shape with a glowing outline and a tail pointing
 * down to two concentric dots, with two centred lines of white text inside. onMeasure fixes the
 * size from the two text widths and a 60dp height. onDraw paints the dots, then the bubble, then
 * the text, each placed relative to width, height and outerDotRadius. One Paint is reset and
 * reused for the dots and the bubble. One TextPaint has its size switched between the two lines,
 * so each step sets the size it needs before measuring or drawing.
 */
package com.brireno.moduleprojecttracker.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * 功能描述：自定义标记View
 */
class MarkerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // 线条粗细
    private var strokeWidth: Float = 0f

    // 文字大小
    private var textSize: Float = 0f
    private var subTextSize: Float = 0f

    private lateinit var paint: Paint
    private lateinit var textPaint: TextPaint

    // 线条颜色
    private var strokeColor = Color.parseColor("#40FBFF")

    // 填充颜色
    private var fillColor = Color.parseColor("#0D034D")

    // 外点颜色
    private var outerDotColor = Color.parseColor("#40FBFF")

    // 内点颜色
    private var innerDotColor = Color.parseColor("#40FBFF")

    // 外点半径
    private var outerDotRadius: Float = 8f

    // 内点半径
    private var innerDotRadius: Float = 4f

    //显示文字
    private var text: String = ""

    //前1日认购数量
    private var dealCount = 0

    /**
     * Runs after the property initializers, replacing the 8 and 4 set above with dp values in px;
     * at density 2 the dots get radii 16px and 8px.
     */
    init {
        initPaints()
    }

    /**
     * 绘制气泡
     */
    private fun drawBubble(canvas: Canvas) {
        //第一次绘制填充创建Path
        paint.reset()
        paint.isAntiAlias = true
        paint.color = fillColor
        // 透明度，0-255，数字越小越透明
        paint.alpha = 160
        paint.style = Paint.Style.FILL
        // The same path is used for the fill and the outline. The top edge runs from x 25 to
        // width-2 and the bottom edge from x 2 to width-25, which slants the shape. The tail tip
        // sits at the dots' centre.
        val mPath = Path()
        mPath.moveTo(25f, 2f)
        mPath.lineTo(width - 2f, 2f)
        mPath.lineTo(width - 25f, height.toFloat() - outerDotRadius * 2)
        mPath.lineTo(
            width / 2f + 16f,
            height.toFloat() - outerDotRadius * 2
        )
        // At density 2 with a height of 120px, the bubble's lower edge lies at y 88 and the tail
        // tip at y 104, where the dots are centred.
        mPath.lineTo(width / 2f, height.toFloat() - outerDotRadius)
        mPath.lineTo(
            width / 2f - 16f,
            height.toFloat() - outerDotRadius * 2
        )
        mPath.lineTo(2f, height.toFloat() - outerDotRadius * 2)
        mPath.close()
        canvas.drawPath(mPath, paint)

        //第二次绘制边框，外发光
        paint.reset()
        paint.isAntiAlias = true
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        // 线宽
        paint.strokeWidth = strokeWidth
        // SOLID keeps the stroke opaque and adds a 10px blur outside it, which forms the glow.
        paint.maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.SOLID)
        canvas.drawPath(mPath, paint)
    }

    /**
     * 绘制两个点
     */
    private fun drawDots(canvas: Canvas) {
        // paint is reset here, so style, stroke width and mask filter left by a previous
        // drawBubble do not carry over.
        paint.reset()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = outerDotColor
        // Set after the colour for the same reason; 120 makes the outer dot a translucent halo
        // around the opaque inner one.
        paint.alpha = 120
        canvas.drawCircle(width / 2f, height.toFloat() - outerDotRadius, outerDotRadius, paint)
        paint.alpha = 255
        paint.color = innerDotColor
        canvas.drawCircle(
            width / 2f,
            height.toFloat() - outerDotRadius,
            innerDotRadius,
            paint
        )
    }

    /**
     * 绘制文字
     */
    private fun drawLabels(canvas: Canvas) {
        textPaint.color = Color.WHITE
        textPaint.textSize = textSize
        textPaint.isFakeBoldText = true
        val rect = Rect()
        textPaint.getTextBounds(text, 0, text.length, rect)

        //绘制第二行昨日认购数量
        val rect2 = Rect()
        // getTextBounds measures with the paint's current size, so the size is switched to match
        // each line before it is measured and again before it is drawn.
        textPaint.textSize = subTextSize
        val subText = "昨日认购：${dealCount}套"

        val textY = ((height.toFloat() - outerDotRadius * 2) - (rect.height() + rect2.height())) / 2 + 10
        textPaint.getTextBounds(subText, 0, subText.length, rect2)
        textPaint.textSize = textSize
        // Each line is centred on its own measured width. The second baseline sits its own height
        // plus 10px below the first.
        val textX = (width - rect.width()) / 2f
        canvas.drawText(text, textX, textY, textPaint)
        textPaint.textSize = subTextSize
        val textRect2X = (width - rect2.width()) / 2f
        canvas.drawText(subText, textRect2X, textY + rect2.height() + 10f, textPaint)
    }

    /**
     * 初始化
     */
    private fun initPaints() {
        outerDotRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            resources.displayMetrics
        )
        innerDotRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            resources.displayMetrics
        )
        paint = Paint()
        paint.isAntiAlias = true
        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12f,
            resources.displayMetrics
        )
        subTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            11f,
            resources.displayMetrics
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bubble is drawn after the dots, so its translucent tail covers part of the outer
        // dot, and the text goes on top of the bubble.
        canvas?.apply {
            // 绘制两个点
            drawDots(this)
            //绘制气泡
            drawBubble(this)
            //绘制文字
            drawLabels(this)
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size is set first because drawLabels leaves the paint at subTextSize.
        textPaint.textSize = textSize
        var rect = Rect()
        textPaint.getTextBounds(text, 0, text.length, rect)
        val rect2 = Rect()
        textPaint.textSize = subTextSize
        val subText = "昨日认购：${dealCount}套"
        textPaint.getTextBounds(subText, 0, subText.length, rect2)
        val dealTextLength = if (rect.width() > rect2.width()) rect.width() else rect2.width()
        // Width is the wider line plus 100px; for example, a widest line of 180px gives 280px.
        // Height is fixed at 60dp, which is 120px at density 2.
        val dealRectMinimumWidth = dealTextLength + 100f
        val dealRectMinimumHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            resources.displayMetrics
        )
        // EXACTLY specs make View's default measuring use these sizes whatever the parent's specs
        // were.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(dealRectMinimumWidth.toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(dealRectMinimumHeight.toInt(), MeasureSpec.EXACTLY)
        )
    }
}
