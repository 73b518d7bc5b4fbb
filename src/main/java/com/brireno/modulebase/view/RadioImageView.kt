/*
 * An ImageView that draws its drawable clipped to a rounded rectangle. init reads the corner
 * radius from the common_radio dimension attribute and creates mPaint. Each onDraw renders the
 * drawable through imageMatrix into an off-screen bitmap the size of the view. It then wraps that
 * bitmap in a BitmapShader and fills a padding-inset rounded rect with it in place of
 * super.onDraw. mPaint is lateinit and set only by init, which runs only from the constructors
 * taking attributes.
 */
package com.brireno.modulebase.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.brireno.modulebase.R

class RadioImageView : AppCompatImageView {

    private var radioNum: Float = 0f
    private lateinit var mPaint: Paint

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet, styleId: Int) : super(context, attributeSet, styleId) {
        init(attributeSet)
    }

    /**
     * Concatenating imageMatrix places the drawable as scaleType would on screen, so bitmap pixels
     * line up with view coordinates. A null drawable returns null and nothing is drawn.
     */
    private fun drawable2Bitmap(drawable: Drawable?): Bitmap? {
        drawable?.let {
            val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val matrix = imageMatrix
            matrix?.let {
                canvas.concat(matrix)
            }
            drawable.draw(canvas)
            return bitmap
        }
        return null
    }

    fun init(attributeSet: AttributeSet) {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.CommonRadioImageView)
        // The radius is in pixels; the default 0 gives square corners.
        radioNum = array.getDimension(R.styleable.CommonRadioImageView_common_radio, 0f)

        array.recycle()

        mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        val bitmap = drawable2Bitmap(drawable)
        bitmap?.let {
            // The bitmap has the view's size and origin, so the shader maps pixel for pixel onto
            // the canvas.
            mPaint.shader = BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // The rect is inset by padding, so padding areas stay empty.
            val rectf = RectF(paddingStart.toFloat(),
                    paddingTop.toFloat(),
                    (width - paddingRight).toFloat(),
                    (height - paddingBottom).toFloat())

            canvas?.drawRoundRect(rectf, radioNum, radioNum, mPaint)
        }
    }

}
