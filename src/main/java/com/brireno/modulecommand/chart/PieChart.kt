/*
 * Draws a pie chart of PieChartData items into an offscreen bitmap, then copies that bitmap onto
 * the view each frame. setData stores the items and sorts them by ascending value. onDraw turns
 * each value into a sweep angle against the caller's total and draws the slices clockwise from 12
 * o'clock, each slice's radius 10px larger than the one before, with optional leader-line labels
 * and a wrapping legend. onMeasure records the size in the width and height fields, and
 * onSizeChanged then creates the bitmap and the canvas that all slice drawing goes through. A
 * touch is matched against the sliceRanges recorded by the last onDraw, and each matching index
 * goes to the listener.
 */
package com.brireno.modulecommand.chart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.brireno.modulecommand.R
import com.brireno.modulecommand.chart.data.PieChartData
import java.lang.ref.WeakReference

/**
 * 饼形图
 */
class PieChart : View {
    //view的宽高
    private var width: Int =0
    /**
     * Set only by measureWidth and measureHeight, so width and height hold the measured size;
     * inside this class they shadow View's own width and height, which is why onDraw calls
     * getWidth() and getHeight() for the real size.
     */
    private var height: Int =0

    private lateinit var mContext: Context
    private lateinit var arcPaint: Paint
    /**
     * Created in onSizeChanged at the measured size; onDraw clears it and copies it to the screen
     * on every frame.
     */
    private var bitmapCache: WeakReference<Bitmap>? = null
    /**
     * Canvas over the cached bitmap; slices, labels and legend are drawn here rather than on
     * onDraw's canvas, and it stays null until onSizeChanged sees a non-zero size.
     */
    private var canvas: Canvas? = null

    /**
     * Kept in ascending value order after setData, so listener positions refer to this sorted
     * order.
     */
    private var datas: List<PieChartData>? = null
    private var listener: OnSliceSelectedListener? = null
    //图例文字画笔
    private lateinit var textPaint: Paint
    //数据总和
    private var total = 0f
    //图例间距
    private var pieLegendSpace = 0f
    //图例底向上的偏移量
    private var verticalOffset = 0
    //点击区域
    private var labelRects: MutableList<RectF>? = null

    //是否显示图例
    private var showLegend = false

    //是否显示扇形标注
    private var showLabels = false

    //饼形图半径
    private var pieRadius = 0f
    //手指按下的角度范围
    private var sliceRanges: MutableList<SliceRange>? = null
    //引线画笔
    private lateinit var linePaint: Paint
    /**
     * When true, values are shown with the fraction dropped, e.g. 12.7 is shown as "12".
     */
    private var formatValue = false

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    /**
     * Shared by all three constructors: sets the paints, a 65dp radius and a 16dp legend spacing,
     * and reads show_labels, which defaults to false.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        mContext = context

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.parseColor("#8F8F8F")
        textPaint.textSize = dpToPx(context, 13)

        arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        arcPaint.setTextSize(pieRadius)

        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.color = Color.parseColor("#DEDDE6")
        pieLegendSpace = dpToPx(context, 16)
        //扇形半径
        pieRadius = dpToPx(context, 65)


        // The one-argument constructor passes null attrs, so show_labels keeps its default of
        // false there.
        val a = context.obtainStyledAttributes(attrs, R.styleable.PieChart)
        showLabels = a.getBoolean(R.styleable.PieChart_show_labels, false)
        a.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * The result is a Float, so the added 0.5 is kept rather than rounded away: 16dp at density
     * 3.0 gives 48.5.
     */
    private fun dpToPx(context: Context, dp: Int): Float {
        val scale = context.resources.displayMetrics.density
        return dp * scale + 0.5f
    }

    /**
     * 设置显示数据
     */
    fun setData(datas: MutableList<PieChartData>, total: Float) {
        // The list is kept by reference and sorted in place, so the caller's list is reordered as
        // well.
        this.datas = datas
        // total is taken as given, not summed from the items; the slices fill the whole circle
        // only when it equals their sum, e.g. values 30 and 50 with total 100 cover 288 degrees.
        this.total = total
        datas?.let { it.sortWith(ValueComparator) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // All drawing accumulates on the cached bitmap, so clearing it to transparent first stops
        // the previous frame from showing through.
        bitmapCache?.get()?.eraseColor(0x00000000)

        if (datas != null && datas!!.isNotEmpty()) {
            if (showLegend) {
                drawLegend()
            }

            // Rebuilt on each draw so that touch ranges always match the slices currently drawn.
            sliceRanges = ArrayList()

            // Android arc angles run clockwise from 3 o'clock, so -90 starts the first slice at 12
            // o'clock.
            var tempAngle = -90f
            //数据总和的一度
            val unitValue = total / 360.toFloat()
            val rectText = Rect()
            // Pre-shrinks the radius so that the +10 at the top of each iteration gives slice i
            // the radius R − 10(n − 1 − i). The last, largest slice gets the full R, and pieRadius
            // ends the loop back at R; e.g. R=130 with n=3 gives 110, 120, 130.
            pieRadius -= 10 * datas!!.size

            // Each sweep is value / (total/360): with total 200, a value of 50 gives 90 degrees.
            for (i in datas!!.indices) {
                //各项数据的角度
                val sweepAngle = datas!![i].value.toFloat() / unitValue
                arcPaint.color = datas!![i].color

                // Only the last slice, the largest after the sort, gets a solid 10px blur edge;
                // the filter is cleared for the other slices because arcPaint is reused.
                if (i == datas!!.size - 1)
                    arcPaint.maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.SOLID)
                else
                    arcPaint.maskFilter = null

                pieRadius += 10f
                // The square bounds are centred horizontally and at (height − verticalOffset)/2
                // vertically, with this slice's radius.
                val arcRect = RectF(width / 2 - pieRadius, (this.height - verticalOffset) / 2 - pieRadius, width / 2 + pieRadius, (this.height - verticalOffset) / 2 + pieRadius)
                this.canvas?.drawArc(arcRect, tempAngle, sweepAngle, true, arcPaint)

                //手指按下的角度范围
                sliceRanges?.add(SliceRange(tempAngle, tempAngle + sweepAngle))

                //扇形中间的角度
                val fingerAngle = tempAngle + sweepAngle / 2

                if (showLabels) {
                    drawSliceLabel(sweepAngle, fingerAngle, datas!![i], rectText, i)
                }

                // Each slice starts where the previous one ended, so the ranges are contiguous
                // from -90 up to -90 plus the sum of all sweeps.
                tempAngle += sweepAngle
            }

            this.canvas?.save()
            this.canvas?.restore()
        }

        // src uses the measured-size fields and dst uses the view's actual size, so the bitmap is
        // scaled whenever the two differ.
        val src = Rect(0, 0, width, height)
        val dst = Rect(0, 0, getWidth(), getHeight())
        bitmapCache?.get()?.let { canvas.drawBitmap(it, src, dst, null) }
        canvas.restore()
    }

    /**
     * 绘制维度指标
     *
     * @param sweepAngle  各项数据的角度
     * @param fingerAngle 扇形中间的角度
     * @param data        数据
     */
    private fun drawSliceLabel(sweepAngle: Float, fingerAngle: Float, data: PieChartData, rect: Rect, position: Int) {
        // Draws a leader line along the slice's middle angle from radius (R − spacing) to a point
        // outside the pie, then a horizontal stub leading away from the centre with a dot at its
        // end, and finally the title and value plus unit; degrees are converted to radians using
        // 3.14.
        val title = data.desc
        //引线起点
        val startX = width / 2 + (pieRadius - pieLegendSpace) * Math.cos(fingerAngle * 3.14 / 180).toFloat()
        var startY = (height - verticalOffset) / 2 + (pieRadius - pieLegendSpace) * Math.sin(fingerAngle * 3.14 / 180).toFloat()
        var endX: Float
        var endY: Float
        // Slices of 30° or less stagger the line end by (n − position) % 3 spacing units; with
        // n=5, positions 0..4 get multipliers 2, 1, 0, 2, 1, and a multiplier of 0 puts the end on
        // the slice edge.
        if (Math.abs(sweepAngle) <= 30) {
            val radius = (datas!!.size - position) % 3
            endX = width / 2 + (pieRadius + pieLegendSpace * radius * 1.0f) * Math.cos(fingerAngle * 3.14 / 180).toFloat()
            endY = (height - verticalOffset) / 2 + (pieRadius + pieLegendSpace * radius * 1.0f) * Math.sin(fingerAngle * 3.14 / 180).toFloat()
        } else {
            endX = width / 2 + (pieRadius + pieLegendSpace) * Math.cos(fingerAngle * 3.14 / 180).toFloat()
            endY = (height - verticalOffset) / 2 + (pieRadius + pieLegendSpace) * Math.sin(fingerAngle * 3.14 / 180).toFloat()
        }

        canvas?.drawLine(startX, startY, endX, endY, linePaint)
        //获取title的长度
        textPaint.getTextBounds(title, 0, title.length, rect)
        //文字大小
        textPaint.textSize = dpToPx(mContext, 11)
        //是否加粗
        textPaint.isFakeBoldText = false
        // textPaint is shared with drawLegend, which sets it to 13dp, bold and shadowed, so each
        // label resets all three.
        textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0)

        val paintTooltip = Paint()
        paintTooltip.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.parseColor("#DEDDE6")
        }
        val paintText = Paint(Paint.ANTI_ALIAS_FLAG)
        paintText.color = Color.parseColor("#434540")
        paintText.textSize = dpToPx(context, 13)
        val float = if(formatValue) data.value.toInt().toString() else data.value.toString()
        val valueText = paintText.measureText(float)

        // Right of centre, the stub and text extend rightward. Above the midline the title and
        // value sit 90 and 45px up; below it they sit 40 and 80px down, so the text moves away
        // from the pie.
        if (startX > width / 2) {
            val titleText = textPaint.measureText(title)
            canvas?.drawLine(endX, endY, endX + pieLegendSpace / 2 + titleText / 2, endY, linePaint)
            canvas?.drawCircle(endX + pieLegendSpace / 2 + titleText / 2, endY, 8f, paintTooltip)
            if (endY < height /2 ){
                canvas?.drawText(title, endX + pieLegendSpace / 2 + 8f, endY + rect.height() / 2 - 90, textPaint)
                canvas?.drawText(float, endX + pieLegendSpace / 2 + 8f, endY + rect.height() / 2 - 45, paintText)
                // paintText is recoloured and shrunk after the value is drawn, so the unit is
                // drawn smaller and grey, just past the value's measured width.
                paintText.color = Color.parseColor("#8F8F8F")
                paintText.textSize = dpToPx(context, 10)
                canvas?.drawText(data.unit.toString(), endX + pieLegendSpace / 2 + 10f + valueText, endY + rect.height() / 2 - 45, paintText)
            } else {
                canvas?.drawText(title, endX + pieLegendSpace / 2 + 8f, endY + rect.height() / 2 + 40, textPaint)
                canvas?.drawText(float, endX + pieLegendSpace / 2 + 8f, endY + rect.height() / 2 + 80, paintText)
                paintText.color = Color.parseColor("#8F8F8F")
                paintText.textSize = dpToPx(context, 10)
                canvas?.drawText(data.unit.toString(), endX + pieLegendSpace / 2 + 8f + valueText, endY + rect.height() / 2 + 80, paintText)
            }
        } else {
            // Mirror of the right side: the text starts rect.width() further left so that it ends
            // near the stub.
            val titleText = textPaint.measureText(title)
            canvas?.drawLine(endX, endY, endX - pieLegendSpace / 2 - titleText / 2, endY, linePaint)
            canvas?.drawCircle(endX - pieLegendSpace / 2 - titleText / 2, endY, 8f, paintTooltip)

            if (endY < height / 2) {
                canvas!!.drawText(title, endX - pieLegendSpace / 2 - 8f - rect.width(), endY + rect.height() / 2 - 90, textPaint)
                canvas!!.drawText(float, endX - pieLegendSpace / 2 - 8f - rect.width(), endY + rect.height() / 2 - 45, paintText)
                paintText.color = Color.parseColor("#8F8F8F")
                paintText.textSize = dpToPx(context, 10)
                canvas!!.drawText(data.unit.toString(), endX - pieLegendSpace / 2 - 8f - rect.width() + valueText, endY + rect.height() / 2 - 45, paintText)
            } else {
                canvas!!.drawText(title, endX - pieLegendSpace / 2 - 8f - rect.width(), endY + rect.height() / 2 + 40, textPaint)
                canvas!!.drawText(float,  endX - pieLegendSpace / 2 - 8f - rect.width(), endY + rect.height() / 2 + 80, paintText)
                paintText.color = Color.parseColor("#8F8F8F")
                paintText.textSize = dpToPx(context, 10)
                canvas!!.drawText(data.unit.toString(), endX - pieLegendSpace / 2 - 8f - rect.width() + valueText, endY + rect.height() / 2 + 80, paintText)
            }
        }
    }

    /**
     * Lays out the legend below the pie starting at y = height − verticalOffset + spacing. Each
     * entry is a swatch half the spacing wide, a 4px gap, the description and then a full spacing
     * gap, and a new row starts when the next entry would pass the width.
     */
    private fun drawLegend() {
        labelRects = ArrayList()
        val textRect = Rect()
        var startX = pieLegendSpace
        var startY = height - verticalOffset + pieLegendSpace
        for (i in datas!!.indices) {
            val labelRect = RectF()
            textPaint.textSize = dpToPx(mContext, 13)
            textPaint.isFakeBoldText = true
            textPaint.setShadowLayer(5f, 4f, 4f, Color.GRAY)
            textPaint.getTextBounds(datas!![i].desc, 0, datas!![i].desc.length, textRect)
            arcPaint.textSize = pieLegendSpace / 2
            arcPaint.color = datas!![i].color

            // Items with an empty description add no rect, so labelRects indices match data
            // indices only when every description is non-empty.
            if (!TextUtils.isEmpty(datas!![i].desc)) {
                if (startX + pieLegendSpace / 2 + 4f + textRect.width() + pieLegendSpace > width) {
                    startX = pieLegendSpace
                    startY += pieLegendSpace
                }
                canvas?.drawRect(startX, startY - pieLegendSpace / 2, startX + pieLegendSpace / 2, startY, arcPaint)
                // The hit rect runs from the swatch's left edge to the end of the trailing gap,
                // extending one spacing above and below the baseline.
                labelRect.left = startX
                labelRect.top = startY - pieLegendSpace
                startX += pieLegendSpace / 2 + 4f
                canvas!!.drawText(datas!![i].desc, startX, startY, textPaint)
                startX += textRect.width() + pieLegendSpace
                labelRect.right = startX
                labelRect.bottom = startY + pieLegendSpace
                labelRects!!.add(labelRect)
            }
        }

        canvas!!.save()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredWidth = measureWidth(widthMeasureSpec)
        val measuredHeight = measureHeight(heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * EXACTLY takes the spec size and AT_MOST subtracts the horizontal padding; UNSPECIFIED leaves
     * the width field unchanged and returns its previous value, which starts at 0.
     */
    private fun measureWidth(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)
        var result = 0
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize
            width = result
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            result = specSize - paddingLeft - paddingRight
            width = result
        }
        return width
    }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        var specSize = View.MeasureSpec.getSize(measureSpec)
        val defaultHeight = dpToPx(mContext, 120).toInt()
        // Outside EXACTLY, the height is 120dp minus vertical padding when there is no data, and
        // otherwise 2R + 2·spacing + spacing per item: at density 2 with 4 items that is 260 + 64
        // + 128 = 452.
        if (specMode != View.MeasureSpec.EXACTLY) {
            if (datas == null || datas!!.isEmpty()) {
                specSize = defaultHeight - paddingTop - paddingBottom
            } else {
                val height = pieRadius.toInt() * 2 + verticalOffset + pieLegendSpace.toInt() * 2 + pieLegendSpace.toInt() * datas!!.size
                specSize = height
            }
        }
        this.height = specSize
        return specSize
    }

    /**
     * The bitmap is remade only when it is missing or its size differs; a zero size keeps the old
     * bitmap and canvas.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val width = measuredWidth
        val height = measuredHeight
        if (bitmapCache == null || bitmapCache!!.get() == null || bitmapCache!!.get()!!.width != width || bitmapCache!!.get()!!.height != height) {
            if (width > 0 && height > 0) {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
                bitmapCache = WeakReference(bitmap)
                canvas = Canvas(bitmapCache!!.get())
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        //只处理按下时的数据
        if (event.action == MotionEvent.ACTION_DOWN) {
            val x = event.x
            val y = event.y
            // The distance from the centre uses height/2 vertically, and slices are matched
            // against pieRadius, which equals the last slice's radius.
            val radius = Math.sqrt(Math.pow(Math.abs(x - width / 2).toDouble(), 2.0) + Math.pow(Math.abs(y - height / 2).toDouble(), 2.0))

            // atan gives −90..90 degrees. The branches keep that range for the right half and map
            // the left half to atan+180 (90..270), which matches drawing angles starting at −90. A
            // touch exactly on a centre line matches no branch.
            var angle = Math.atan(((y - height / 2) / (x - width / 2)).toDouble()) / 3.14 * 180 - 90
            if (x > width / 2 && y < (height - verticalOffset) / 2)
                angle += 90
            else if (x > width / 2 && y > (height - verticalOffset) / 2)
                angle += 90
            else if (x < width / 2 && y > (height - verticalOffset) / 2)
                angle += 270
            else if (x < width / 2 && y < (height - verticalOffset) / 2)
                angle += 270
            // sliceRanges is only filled by onDraw with non-empty data.
            if (sliceRanges == null || sliceRanges!!.size == 0 || listener == null)
                return false

            val size = sliceRanges!!.size
            for (i in 0 until size) {
                // Outside the radius, only legend rects can match; inside it, the angle must lie
                // strictly between a slice's start and end, so a touch exactly on a boundary
                // matches nothing.
                if (radius > pieRadius) {
                    if (labelRects?.getOrNull(i)?.contains(x, y) == true)
                        listener!!.onSliceSelected(i)
                } else {
                    if (angle > sliceRanges!![i].startAngle && angle < sliceRanges!![i].endAngle)
                        listener!!.onSliceSelected(i)
                }
            }
            // Returning false on ACTION_DOWN means the view receives no further events of that
            // gesture.
            return false
        }
        return super.onTouchEvent(event)
    }

    /**
     * 手指点击范围
     */
    inner class SliceRange( //手指按下的角度范围
            val startAngle: Float, val endAngle: Float)

    /**
     * Compares the value difference truncated to Int, so a difference under 1 compares as equal
     * (2.5 vs 2.0 gives 0); sortWith is stable, so such items keep their original order.
     */
    private object ValueComparator : Comparator<PieChartData> {
        override fun compare(lhs: PieChartData, rhs: PieChartData): Int {
            return (lhs.value - rhs.value).toInt()
        }
    }

    fun setFormatValue(formatValue: Boolean) {
        this.formatValue = formatValue
    }

    /**
     * The listener receives indices into the value-sorted list.
     */
    fun setOnSelectedListener(listener: OnSliceSelectedListener) {
        this.listener = listener
    }

    interface OnSliceSelectedListener {
        fun onSliceSelected(position: Int)
    }
}
