/*
 * Draws a ring chart. It draws a full background circle, then one arc per ChartBean laid end to
 * end from a start angle, and optionally a caption in the middle. Each arc takes a colour from a
 * cycling palette. Its size comes either from its ratio as a percentage of 360° or from its value
 * as a share of the sum of all values. In init, the fields are filled from layout attributes or
 * from built-in defaults, and initPaints then builds the paints from those fields. setSections
 * sets the data, the mode and the caption, then invalidates.
 */
package com.brireno.moduleprojecttracker.widget.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean

class SectionChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Selects how onDraw sizes arcs: RATE reads ratio as a percentage, and MONEY reads value as a
     * share of the total.
     */
    enum class ValueMode{
        MONEY,
        RATE
    }

    private lateinit var textPaint: TextPaint
    private var centerText: String? = null // 中心文本
    private var textSize = 0f // 中心文字大小
    private var bgColor = Color.parseColor("#F5F5F5") // 背景颜色
    private var textColor = Color.parseColor("#000000") // 中心文字颜色
    private var bgStrokeWidth: Float = 0f //背景圆环宽度
    private var colors = arrayListOf(
        Color.parseColor("#D7F4FB"),
        Color.parseColor("#87DEF4"),
        Color.parseColor("#37C8EC"),
        Color.parseColor("#5CA9ED"),
        Color.parseColor("#877AD6")
    )
    private var strokeWidth = 0f
    private var arcPaint: Paint? = null
    private var bgPaint: Paint? = null
    private var sections: List<ChartBean>? = null
    /**
     * In Android angles, -90° points to 12 o'clock, so by default the first section starts at the
     * top.
     */
    private var defaultStartAngle = -90f
    private var startAngle = 0f
    private var valueMode = ValueMode.RATE

    /**
     * Paints are built from layout attributes, or from the same defaults when there are none.
     */
    init {
        if (attrs != null) {
            readAttributes(attrs)
        } else {
            // Without attributes, the stroke is 20 raw pixels with no density conversion. The
            // background ring uses the same width.
            strokeWidth = 20f
            startAngle = defaultStartAngle
            bgStrokeWidth = strokeWidth
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                12f,
                resources.displayMetrics
            )
        }
        initPaints()
    }

    private fun readAttributes(attrs: AttributeSet) {
        // Attributes are read from the GapProgressChart styleable, so both views share the same
        // attribute names.
        val a = context.obtainStyledAttributes(attrs, R.styleable.GapProgressChart)
        textColor = a.getColor(
            R.styleable.GapProgressChart_textColor,
            Color.parseColor("#000000")
        )
        bgColor = a.getColor(R.styleable.GapProgressChart_bgColor, Color.parseColor("#F5F5F5"))
        strokeWidth = a.getDimension(R.styleable.GapProgressChart_strokeWidth, 20f)
        startAngle = a.getFloat(R.styleable.GapProgressChart_startAngle, defaultStartAngle)
        // This is read after strokeWidth so that it can use strokeWidth as its default.
        bgStrokeWidth =
            a.getDimension(R.styleable.GapProgressChart_bgStrokeWidth, strokeWidth)
        centerText = a.getString(R.styleable.GapProgressChart_text)
        textSize = a.getDimension(
            R.styleable.GapProgressChart_textSize,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                12f,
                resources.displayMetrics
            )
        )
        a.recycle()
    }

    private fun initPaints() {
        arcPaint = Paint()
        arcPaint!!.isAntiAlias = true
        arcPaint!!.style = Paint.Style.STROKE
        arcPaint!!.strokeWidth = strokeWidth
        // Butt caps make adjacent sections meet edge to edge without overlapping.
        arcPaint!!.strokeCap = Paint.Cap.BUTT

        bgPaint = Paint()
        bgPaint!!.isAntiAlias = true
        bgPaint!!.style = Paint.Style.STROKE
        bgPaint!!.color = bgColor
        bgPaint!!.strokeWidth = bgStrokeWidth
        bgPaint!!.strokeCap = Paint.Cap.ROUND

        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = textSize
        textPaint.color = textColor
    }

    fun setSections(sections: List<ChartBean>, type : ValueMode, centerText: String?) {
        valueMode = type
        this.centerText = centerText
        this.sections = sections
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // start advances by each section's sweep, so every arc begins where the previous one
        // ended.
        var start = startAngle
        // 绘制背景
        canvas?.drawCircle(
           (width/2).toFloat(),
            (width/2).toFloat(),
            (width/2 - strokeWidth),
            bgPaint!!
        )
        // Unlike the background circle, the section oval uses height for its bottom edge.
        val oval = RectF(
            strokeWidth,
            strokeWidth,
            width - strokeWidth,
            height - strokeWidth
        )

        // 数据总数(金额或比例)
        var total = 0f
        // The total sums whichever field the mode uses. Only MONEY mode divides by it.
        sections?.run {
            forEach {
                total += (if (valueMode == ValueMode.RATE) it.ratio else it.value).toFloat()
            }
        }
        // 绘制分块
        sections?.run {
            var sweepAngle :Float
            forEachIndexed { index, section ->
                sweepAngle = if(valueMode == ValueMode.RATE) section.ratio.toFloat() * 360 / 100 else section.value.toFloat() / total * 360
                arcPaint!!.color = colors[index % colors.size]
                canvas?.drawArc(oval, start, sweepAngle, false, arcPaint!!)
                start += sweepAngle
            }
        }
        // 填充文本
        centerText?.run {
            val rect = Rect()
            var text = this // 这句必须加

            // Centring is based on the bounds of at most the first four characters.
            textPaint.getTextBounds(
                this,
                0,
                if (this.length > 4) 4 else this.length,
                rect
            )
            val x = (width - rect.width()) / 2.toFloat()
            // Here y subtracts the text height so that the caption sits around the vertical
            // middle.
            val y = (height - rect.height()) / 2.toFloat()
            //中心文本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The wrap width is the view width minus four strokes, with at most two lines and
                // an ellipsis at the end.
                val layout = StaticLayout.Builder
                    .obtain(
                        text,
                        0, text.length, textPaint, (width - 4 * strokeWidth).toInt()
                    )
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setMaxLines(2)
                    .setEllipsize(TextUtils.TruncateAt.END).build()
                canvas?.translate(x, y)
                layout.draw(canvas)
                canvas?.translate(-x, -y)
            } else {
                // Older platforms cut the caption to four characters plus "...".
                if (text.length > 4) {
                    text = text.substring(0, 4) + "..."
                }
                canvas?.drawText(
                    text,
                    (width - rect.width()) / 2.toFloat(),
                    (height - rect.height()) / 2.toFloat(),
                    textPaint
                )
            }
        }
    }

    /**
     * The palette is refilled in place without invalidating, so the new colours show on the next
     * draw.
     */
    fun setColors(colors: List<Int>) {
        this.colors.clear()
        this.colors.addAll(colors)
    }
}
