/*
 * Draws a single rounded horizontal bar whose length follows a fraction set from outside. The
 * constructor reads color and thickness from XML attributes into one Paint. onMeasure sizes the
 * view from the bar thickness when wrap_content is used. draw strokes the bar, and setPercentage
 * changes the fraction and redraws.
 */
package com.brireno.moduletravel.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import module.res.attr.Styleable

class HorizontalProgressVIew @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attrs, defStyle) {
    /**
     * Created only in initAttributes, so it is set only when the view is inflated with attributes.
     */
    private var paint: Paint? = null
    private var barHeight: Float = 0.toFloat()
    private var maxValue: Float = 0.toFloat()
    /**
     * A fraction, where 1.0 is a full-width bar, not a 0–100 value.
     */
    private var percentage: Float = 1.0f

    init {
        if (attrs != null) {
            initAttributes(attrs)
        }
    }

    private fun initAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, Styleable.HorizontalProgressVIew)
        val barColor = a.getColor(Styleable.HorizontalProgressVIew_progressColor, Color.BLACK)
        // The bar thickness also serves as the stroke width and as the wrap_content height.
        barHeight = a.getDimension(Styleable.HorizontalProgressVIew_progressLineWidth, 10f)
        paint = Paint()
        paint?.color = barColor
        paint?.style = Paint.Style.FILL_AND_STROKE
        paint?.strokeWidth = barHeight
        paint?.isAntiAlias = true
        //线帽，圆形
        paint?.strokeCap = Paint.Cap.ROUND
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        // With round caps the stroke extends half its width past each end, so starting at
        // barHeight / 2 keeps the cap inside the view. For example, with width 200, barHeight 10
        // and percentage 0.5, the line runs from x 5 to (200 - 5) * 0.5 = 97.5.
        canvas?.drawLine(
            barHeight / 2,
            barHeight / 2,
            (width - barHeight / 2) * percentage,
            barHeight / 2,
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val mWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val mWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        val mHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        val mHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Fixed at 100, so a fully wrap_content view is 100 px wide.
        maxValue = 100f
        // If both sides are wrap_content, the view is 100 x barHeight. If only the height is
        // wrap_content, it keeps the spec's width with barHeight as height. Otherwise the size
        // from super.onMeasure stands.
        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(maxValue.toInt(), barHeight.toInt())
        } else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(mWidthSize, barHeight.toInt())
        }
    }

    fun setPercentage(percentage: Float) {
        this.percentage = percentage
        // Forces draw to run again with the new fraction.
        invalidate()
    }
}
