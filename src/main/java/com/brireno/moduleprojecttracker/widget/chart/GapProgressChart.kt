/*
 * Draws a semicircular gauge with an optional caption. A background arc covers the upper half of a
 * circle sized by the view width. A progress arc starts at the left end of that arc and sweeps in
 * proportion to a 0–100 value. All styling is read once in init, which also builds the three
 * paints from those values. setProgress caps the value and invalidates. onMeasure sets the height
 * to half the width plus 10sp, which leaves room for the top half of the circle.
 */
package com.brireno.moduleprojecttracker.widget.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.brireno.moduleprojecttracker.R

/**
 * 半圆环进度统计图
 */
class GapProgressChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    private var textPaint: TextPaint? = null // 文字画笔
    private var text: String? = null // 中心文本
    private var textSize = 0f // 中心文字大小
    private var strokeWidth = 0f // 画笔宽度
    private var arcPaint: Paint? = null // 圆环画笔
    /**
     * A percentage. 100 sweeps the full 180°.
     */
    private var progress = 0f // 进度
    /**
     * 0 means unset. The gradient is applied only when both end colours are non-zero.
     */
    private var gradientStartColor = 0
    private var gradientEndColor = 0
    private var textColor = Color.parseColor("#000000")
    private var arcColor = Color.parseColor("#DEDDE6")
    private var bgColor = Color.parseColor("#F5F5F5")
    private var bgCirclePaint: Paint? = null

    init {
        // 画笔只在有布局属性时创建
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.GapProgressChart)
            textColor = a.getColor(
                R.styleable.GapProgressChart_textColor,
                Color.parseColor("#000000")
            )
            text = a.getString(R.styleable.GapProgressChart_text)
            // Defaults to 12sp converted to pixels when the attribute is absent.
            textSize = a.getDimension(
                R.styleable.GapProgressChart_textSize,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    12f,
                    resources.displayMetrics
                )
            )
            arcColor = a.getColor(
                R.styleable.GapProgressChart_arcColor,
                Color.parseColor("#4DAB6D")
            )
            gradientStartColor = a.getColor(R.styleable.GapProgressChart_gradientStartColor, 0)
            gradientEndColor = a.getColor(R.styleable.GapProgressChart_gradientEndColor, 0)
            bgColor = a.getColor(R.styleable.GapProgressChart_bgColor, Color.parseColor("#F5F5F5"))
            progress = a.getFloat(R.styleable.GapProgressChart_progress, 0f)
            // The arc thickness defaults to 20sp converted to pixels.
            strokeWidth = a.getDimension(
                R.styleable.GapProgressChart_strokeWidth,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    20f,
                    resources.displayMetrics
                )
            )
            // The typed array is released only after every attribute has been read.
            a.recycle()

            arcPaint = Paint()
            arcPaint!!.isAntiAlias = true
            arcPaint!!.style = Paint.Style.STROKE
            arcPaint!!.color = arcColor
            arcPaint!!.strokeWidth = strokeWidth
            // Round caps extend each arc end by half the stroke width.
            arcPaint!!.strokeCap = Paint.Cap.ROUND

            bgCirclePaint = Paint()
            bgCirclePaint!!.isAntiAlias = true
            bgCirclePaint!!.style = Paint.Style.STROKE
            bgCirclePaint!!.color = bgColor
            bgCirclePaint!!.strokeWidth = strokeWidth
            bgCirclePaint!!.strokeCap = Paint.Cap.ROUND

            textPaint = TextPaint()
            textPaint!!.isAntiAlias = true
            textPaint!!.textSize = textSize
            textPaint!!.color = textColor
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The bounding square is inset by strokeWidth on every side and uses width for its bottom
        // edge as well, so the circle size does not depend on the view height.
        val bgOval = RectF(
            strokeWidth,
            strokeWidth,
            width - strokeWidth,
            width - strokeWidth
        )
        // 背景
        canvas?.drawArc(bgOval, -180f, 180f, false, bgCirclePaint!!)

        val oval = RectF(
            strokeWidth,
            strokeWidth,
            width - strokeWidth,
            width - strokeWidth
        )
        // 渐变色
        if (gradientStartColor != 0 && gradientEndColor != 0) {
            val gradient = SweepGradient(
                (width - strokeWidth) / 2,
                (width - strokeWidth) / 2,
                gradientStartColor,
                gradientEndColor
            )
            val matrix = Matrix()
            // The sweep gradient is rotated 90° about the view centre before it is attached as the
            // arc shader.
            matrix.setRotate(90f, width / 2.toFloat(), width / 2.toFloat())
            gradient.setLocalMatrix(matrix)
            arcPaint!!.shader = gradient
        }
        //绘制进度
        canvas?.drawArc(oval, -180f, progress * 180 / 100, false, arcPaint!!)

        text?.run {
            val rect = Rect()
            // The receiver `this` cannot be reassigned, so a local copy is made for the pre-M
            // branch to replace with a truncated string.
            var text = this // 这句必须加
            // Only the first six characters are measured. For a longer caption, the horizontal
            // centring is based on those six characters alone.
            textPaint!!.getTextBounds(
                this,
                0,
                if (this.length > 6) 6 else this.length,
                rect
            )
            val x = (width - rect.width()) / 2.toFloat()
            // y is the vertical middle of the view and becomes the top of the text layout.
            val y = height / 2.toFloat()

            //中心文本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The caption wraps within the width minus both strokes, to at most two lines,
                // with an ellipsis at the end. The canvas is translated to (x, y) for drawing and
                // then shifted back.
                val layout = StaticLayout.Builder
                    .obtain(
                        text,
                        0, text.length, textPaint!!, (width - 2 * strokeWidth).toInt()
                    )
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setMaxLines(2)
                    .setEllipsize(TextUtils.TruncateAt.END).build()
                canvas?.translate(x, y)
                layout.draw(canvas)
                canvas?.translate(-x, -y)
            } else {
                // Older platforms cut the caption to six characters plus "..." and draw it as a
                // single line, with y as the baseline.
                if (text.length > 6) {
                    text = text.substring(0, 6) + "..."
                }
                canvas?.drawText(
                    text,
                    (width - rect.width()) / 2.toFloat(),
                    (height - rect.height()) / 2.toFloat(),
                    textPaint!!
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For a 600px width at density 2 with default font scale, the height is 300 + 20 = 320px.
        // The height spec copies the width's mode.
        val width = MeasureSpec.getSize(widthMeasureSpec) / 2 +
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    10f,
                    resources.displayMetrics
                )
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.getMode(widthMeasureSpec))
        )
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Float) {
        // Values above 100 are capped at 100. Values below zero are passed through unchanged.
        this.progress = if (progress > 100) 100f else progress
        invalidate()
    }
}
