/*
 * An image view that measures itself square from the width spec and, after drawing its image,
 * strokes a rectangle around the canvas clip bounds. The border width and color come from the
 * CommonMImageView styled attributes, and only the attribute-reading constructors read them. With
 * the one-argument constructor the fields keep their defaults: width 0 and #EDEDED.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.brireno.modulebase.R

class MImageView : AppCompatImageView {
    constructor(context: Context) : super(context) {}


    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on this edge, so the half that falls outside the clip bounds is
        // not drawn.
        val canvasRect = canvas.clipBounds
        val paint: Paint = Paint()
        paint.setColor(color)
        paint.setStyle(Paint.Style.STROKE)
        // A width of 0, as left by the one-argument constructor, strokes a one-pixel hairline.
        paint.setStrokeWidth(borderWidth)
        canvas.drawRect(canvasRect, paint)
    }

    // The width spec is used for both dimensions, so the view is always square
    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    constructor(context: Context, attrs: AttributeSet) : this(
        context,
        attrs,
        0
    ) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val array: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CommonMImageView, defStyle, 0);
        // getDimension returns pixels, falling back to 2 when the attribute is not set.
        borderWidth = array.getDimension(
            R.styleable.CommonMImageView_common_frame_width,
            2f
        )
        color = array.getColor(
            R.styleable.CommonMImageView_common_frame_color,
            Color.parseColor("#EDEDED")
        )
        array.recycle()
    }

    private var color: Int = Color.parseColor("#EDEDED")
    private var borderWidth = 0f
}
