/*
 * An ImageView that draws up to the last two characters of a string centered over its image. init
 * reads the text, color (default white) and size (default 14, treated as dp) from attributes into
 * mPaint. draw paints the image through super.draw, then the text on top. The text property stores
 * new text and posts a redraw.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.brireno.modulebase.R

class TextImageView : AppCompatImageView {
    private var mPaint: TextPaint = TextPaint()
    private var mText: String? = null


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Adding 0.5 rounds to nearest; for example, 14 dp at density 2.75 gives 38.5 + 0.5 = 39 px.
     */
    private fun dip2px(dp: Int): Int {
        val scale = context.resources.displayMetrics.density

        return (dp * scale + 0.5f).toInt()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!TextUtils.isEmpty(mText)) {
            val viewWidth: Int = measuredWidth
            // "12345" draws as "45"; strings of one or two characters are drawn whole.
            val text: String = if ((mText as String).length > 2) {
                (mText as String).substring((mText as String).length - 2)
            } else {
                (mText as String)
            }

            val textWidth: Float = mPaint.measureText(text)
            val textMetrics: Paint.FontMetrics = mPaint.fontMetrics
            val top: Float = textMetrics.top
            val bottom: Float = textMetrics.bottom
            var y: Float = (measuredHeight / 2).toFloat()
            // Font top is negative and bottom positive, so this centers the glyph box vertically:
            // height 100, top -40, bottom 10 gives y = 50 + 15 = 65.
            y -= top / 2f + bottom / 2f

            canvas.drawText(text, viewWidth / 2 - textWidth / 2, y.toInt().toFloat(), mPaint)
        }
    }

    fun init(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CommonTextImageView, 0, 0)
        val textColor = array.getColor(R.styleable.CommonTextImageView_common_text_color, ContextCompat.getColor(context, android.R.color.white))
        // The size is read as a plain integer and converted from dp below, not as a dimension.
        val textSize = array.getInt(R.styleable.CommonTextImageView_common_text_size, 14)
        mText = array.getString(R.styleable.CommonTextImageView_common_text)
        mPaint.isAntiAlias = true
        mPaint.color = textColor
        mPaint.textSize = dip2px(textSize).toFloat()
        array.recycle()
    }

    /**
     * postInvalidate lets this be set from any thread.
     */
    var text: String?
        get() = mText
        set(text) {
            mText = text
            postInvalidate()
        }
}
