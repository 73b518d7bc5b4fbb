/*
 * Draws a ring chart from a list of HomeData, with leader lines and two-line labels. setDatas
 * stores the list, sums inputCount into total and invalidates. Each onDraw paints a background
 * track, then gives each of the first five items an arc proportional to its share, clockwise from
 * the top. layoutItem writes each item's leader-line points, percentage and color back onto the
 * HomeData and sorts it into right or left lists. drawLabels then draws each side, and drawLabel
 * skips any label too close to the last one drawn on that side.
 */
package com.brireno.moduletravel.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import module.res.attr.Styleable

import com.brireno.moduletravel.net.data.HomeData

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/*
 * 环形图
 */
class RingChar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attrs, defStyle) {
    private var radius: Float = 0.toFloat()
    /**
     * Sum of inputCount over the whole list, set by setDatas and used to divide every item's
     * share.
     */
    private var total: Float = 0.toFloat()
    private var lineWidth: Float = 0.toFloat()
    private var ringPaint: Paint? = null
    private var progressPaint: Paint? = null
    private var separatorPaint: Paint? = null
    private var leaderPaint: Paint? = null
    private var tradeTextPaint: TextPaint? = null
    private var percentTextPaint: TextPaint? = null
    /**
     * The label most recently drawn on the side being processed; drawLabel measures overlap
     * against it.
     */
    private var lastLabel: HomeData? = null
    private var datas: List<HomeData>? = null

    private var backgroundColor = Color.parseColor("#E0EFE9")
    private var ringWidth = 50f//环的宽度
    private var tradeTextSize = 5f
    private var percentTextSize = 5f

    /**
     * Both lists are cleared and refilled on every onDraw, so they only reflect the current frame.
     */
    private var rightItems: MutableList<HomeData> = mutableListOf()
    private var leftItems: MutableList<HomeData> = mutableListOf()

    /**
     * Index i colors item i, which is why onDraw only draws indices 0 to 4.
     */
    private val colors =
        listOf(
            Color.parseColor("#4FB395"), Color.parseColor("#78BCC8"),
            Color.parseColor("#93D7A9"), Color.parseColor("#ECD795"),
            Color.parseColor("#EFD1BC")
        )

    init {
        if (attrs != null) {
            initAttributes(attrs)
        }
    }

    private fun initAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, Styleable.RingChar)
        radius = a.getDimension(Styleable.RingChar_ringRadius, 50f)
        ringWidth = a.getDimension(Styleable.RingChar_ringWidth, 50f)
        lineWidth = a.getDimension(Styleable.RingChar_lineWidth, 5f)
        tradeTextSize = a.getDimension(Styleable.RingChar_tradeTextSize, 10f)
        percentTextSize = a.getDimension(Styleable.RingChar_percentTextSize, 10f)
        ringPaint = Paint()
        ringPaint?.color = backgroundColor
        ringPaint?.strokeWidth = ringWidth
        ringPaint?.style = Paint.Style.STROKE
        ringPaint?.isAntiAlias = true
        progressPaint = Paint()
        progressPaint?.style = Paint.Style.STROKE
        progressPaint?.strokeWidth = ringWidth
        progressPaint?.isAntiAlias = true
        leaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        leaderPaint?.strokeWidth = lineWidth
        tradeTextPaint = TextPaint()
        tradeTextPaint?.textSize = tradeTextSize
        tradeTextPaint?.color = Color.parseColor("#7F7F7F")
        percentTextPaint = TextPaint()
        percentTextPaint?.textSize = percentTextSize
        percentTextPaint?.color = Color.parseColor("#1d1d1d")
        separatorPaint = Paint()
        separatorPaint?.isAntiAlias = true
        separatorPaint?.strokeWidth = ringWidth
        separatorPaint?.color = Color.WHITE
        separatorPaint?.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        rightItems.clear()
        leftItems.clear()
        // Its radius matches the half-size of rectF, so the grey track lies exactly under the
        // colored arcs.
        canvas?.drawCircle(width / 2f, height / 2f, radius - ringWidth, ringPaint)
        val rectF = RectF(
            width / 2 - radius + ringWidth, height / 2 - radius + ringWidth,
            width / 2 + radius - ringWidth, height / 2 + radius - ringWidth
        )
        // Canvas angles are clockwise from the positive x axis, so -90 is the top of the ring.
        var startAngle = -90f
        datas?.forEachIndexed { index, item ->
            if (index <= 4) {
                // For counts 30 and 10, total is 40. The first item gets 75% and a 270° sweep from
                // -90. The second starts at 180 with a 90° sweep.
                val percentage = item.inputCount / total * 100
                val sweepAngle = item.inputCount * (360 / total)
                drawArcSegment(canvas, rectF, colors[index], startAngle, sweepAngle)
                layoutItem(startAngle, sweepAngle, percentage, colors[index], item)
                startAngle += sweepAngle
            }
        }
        // Labels are drawn after all arcs so leader lines sit on top of the ring.
        drawLabels(rightItems, canvas, true)
        drawLabels(leftItems, canvas, false)
    }

    private fun drawArcSegment(
        canvas: Canvas?, rectF: RectF, color: Int,
        startAngle: Float, sweepAngle: Float
    ) {
        // Puts a 1° white gap at the segment start and shortens the colored arc by 1°. An item
        // covering the full 360° gets no gap.
        if (sweepAngle != 360f) {
            canvas?.drawArc(rectF, startAngle, 1f, false, separatorPaint)
        }
        progressPaint?.color = color
        canvas?.drawArc(
            rectF, if (sweepAngle != 360f) startAngle + 1 else startAngle,
            if (sweepAngle != 360f) sweepAngle - 1 else sweepAngle, false, progressPaint
        )
    }

    private fun drawLabels(list: List<HomeData>, canvas: Canvas?, isRight: Boolean) {
        // Reset per side so the first label of each side is never suppressed.
        lastLabel = null
        if (list.isEmpty()) return
        list.forEachIndexed { index, label ->
            drawLabel(canvas, label, lastLabel, isRight)
        }
    }

    /**
     * 画线段
     */
    private fun drawLabel(canvas: Canvas?, p: HomeData, data: HomeData?, isRight: Boolean) {
        val percentStr = "${String.format("%.2f", p.percentage)}%"
        val tradeRect = Rect()
        val percentRect = Rect()
        tradeTextPaint?.getTextBounds(p.trade, 0, p.trade.length, tradeRect)
        percentTextPaint?.getTextBounds(percentStr, 0, percentStr.length, percentRect)
        val maxTextWidth = max(tradeRect.width(), percentRect.width())
        // Combined height of both text lines plus 10 px, used as the minimum vertical spacing
        // between labels.
        val maxTextHeight = tradeRect.height() + percentRect.height() + 10f
        // Right labels end at the right padding; left labels start at the left padding.
        val textX = if (isRight) {
            (width - paddingRight - maxTextWidth).toFloat()
        } else {
            paddingLeft.toFloat()
        }
        //如果产生重叠，则不去绘制
        data?.let {
            // Right items arrive clockwise from the top, so their endY grows and each needs a gap
            // of at least maxTextHeight + 40 below the last drawn one. Left items arrive upward,
            // so endY shrinks and only maxTextHeight is needed.
            if (isRight) {
                //如果最后一条响应线与当前线重叠，则不绘制
                if (p.endY - data.endY < maxTextHeight + 40) {
                    // An early return also leaves lastLabel unchanged, so the next label is
                    // checked against the last one actually drawn.
                    return
                }
            } else {
                //如果最后一条响应线与当前线重叠，则不绘制
                if (data.endY - p.endY < maxTextHeight) {
                    return
                }
            }
        }
        leaderPaint?.color = p.color
        //绘制小圆点
        canvas?.drawCircle(p.startX, p.startY, 7f, leaderPaint)
        //绘制线段1
        canvas?.drawLine(p.startX, p.startY, p.endX, p.endY, leaderPaint)
        //绘制线段2
        canvas?.drawLine(p.endX, p.endY, textX + maxTextWidth, p.endY, leaderPaint)
        //绘制文本1
        canvas?.drawText(percentStr, textX, p.endY - 20, percentTextPaint)
        //绘制文本2
        canvas?.drawText(
            p.trade, textX,
            p.endY + percentRect.height() + 20, tradeTextPaint
        )
        // Only drawn labels become the reference for the next overlap check.
        lastLabel = p
    }

    /**
     * 布局item  计算线段结束位置
     */
    private fun layoutItem(
        startAngle: Float, sweepAngle: Float,
        percentage: Float, color: Int, item: HomeData
    ) {
        leaderPaint?.color = color
        val centerX = width / 2
        val centerY = height / 2
        // Mid-angle of the segment, e.g. start -90 with sweep 270 gives 45°.
        val angle = (startAngle * 2 + sweepAngle) / 2f
        // Start point lies on the circle of radius; the end point is 40 px further out along the
        // same ray.
        val startX = (radius * cos(angle * PI / 180)).toFloat() + centerX
        val startY = (radius * sin(angle * PI / 180)).toFloat() + centerY
        //引导线的长度
        val lineLength = 40f
        val endX = ((radius + lineLength) * cos(angle * PI / 180)).toFloat() + centerX
        val endY = centerY + ((radius + lineLength) * sin(angle * PI / 180)).toFloat()
        // Writes layout results into the caller's HomeData objects on every draw.
        item.startX = startX
        item.startY = startY
        item.endX = endX
        item.endY = endY
        item.percentage = percentage
        item.color = color
        // The side is chosen by the sign of the end point's x offset. At 45°, cos is positive, so
        // the item goes right.
        if (endX - centerX > 0) {
            rightItems.add(item)
        } else {
            leftItems.add(item)
        }
    }

    fun setDatas(list: List<HomeData>) {
        // Keeps the caller's list itself; later changes to it show up on the next draw.
        this.datas = list
        // the total is recomputed for each new list
        total = 0f
        // Every item is summed, including those past the fifth. With six items of 10 each, total
        // is 60 and the five arcs cover only 300°, leaving background visible.
        list.forEach {
            total += it.inputCount
        }
        invalidate()
    }
}
