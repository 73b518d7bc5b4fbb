/*
 * Draws up to three concentric filled circles with an optional bitmap centred on top, sized from
 * XML attributes or from configure. initAttributes reads colours, sizes and the icon once at
 * construction. configure can overwrite them later, then asks for a new layout and a redraw. Each
 * stored size is a diameter in dp: onDraw halves it to get the radius, and onMeasure makes the
 * view a square of the outer size plus 2dp. One Paint is reset before each circle, and the outer
 * circle is faded only when a middle circle is drawn over it.
 */
package com.brireno.moduleprojecttracker.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.toBitmap
import res.values.attrs.IndicatorStyleable

class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Created in initAttributes whether or not attrs is null, and shared by all three circles.
     */
    private lateinit var paint: Paint

    /**
     * 外圈半径
     */
    private var outerRadius = 0f

    /**
     * 中圈半径
     */
    private var middleRadius = 0f

    /**
     * 内圈半径
     */
    private var innerRadius = 0f

    /**
     * Null means no icon is drawn; it stays null when converting or decoding the drawable throws.
     */
    private var icon: Bitmap? = null

    /**
     * 外圈透明度
     */
    private var outerAlpha = 30

    /**
     * 外圈颜色
     */
    private var outerColor = Color.parseColor("#EB0E0E")

    /**
     * 内圈颜色
     */
    private var innerColor = Color.parseColor("#FFFFFF")

    /**
     * 中圈颜色
     */
    private var middleColor = Color.parseColor("#FFFFFF")

    /**
     * Runs after the property initializers above, so the default colours are already set and act
     * as fallbacks for missing attributes.
     */
    init {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val a: TypedArray =
                context.obtainStyledAttributes(attrs, IndicatorStyleable.indicatorAttrs, 0, 0)
            outerColor = a.getColor(IndicatorStyleable.outerColor, outerColor)
            middleColor = a.getColor(IndicatorStyleable.middleColor, innerColor)
            innerColor = a.getColor(IndicatorStyleable.innerColor, innerColor)
            // getDimension returns pixels; they are turned back into dp, the unit in which onDraw
            // and onMeasure read these numbers.
            val density = resources.displayMetrics.density
            outerRadius = a.getDimension(IndicatorStyleable.outerRadius, 18f * density) / density
            middleRadius = a.getDimension(IndicatorStyleable.middleRadius, 0f) / density
            innerRadius = a.getDimension(IndicatorStyleable.innerRadius, 0f) / density
            val drawable: Drawable? = a.getDrawable(IndicatorStyleable.icon)
            if (drawable != null) {
                try {
                    icon = drawable.toBitmap()
                } catch (e: Exception) {
                }
            }
            // All values are read before recycling, since the TypedArray cannot be used
            // afterwards.
            a.recycle()
        }
        paint = Paint()
        paint.color = outerColor
        paint.isAntiAlias = true
    }

    /**
     * size, width and strokeWidth are the outer, middle and inner radius; hollowBlockedColor,
     * hollowPassableColor and solidColor their colours. A null colour keeps the current one. A
     * null checkIcon clears the icon, as does a failed decode.
     */
    fun configure(
        size: Float,
        width: Float,
        strokeWidth: Float = 0f,
        @ColorInt hollowBlockedColor: Int? = null,
        @ColorInt hollowPassableColor: Int? = null,
        @ColorInt solidColor: Int? = null,
        @DrawableRes checkIcon: Int? = null

    ) {
        this.outerRadius = size
        this.middleRadius = width
        this.innerRadius = strokeWidth
        this.outerColor = hollowBlockedColor ?: this.outerColor
        this.middleColor = hollowPassableColor ?: this.middleColor
        this.innerColor = solidColor ?: this.innerColor
        icon = try {
            checkIcon?.let { BitmapFactory.decodeResource(resources,checkIcon) }
        } catch (e: Exception) {
            null
        }
        // onMeasure sizes the view from outerRadius, so a changed radius needs a new layout.
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The centre comes from the measured size, which onMeasure derives from outerRadius.
        val  startX = measuredWidth/2f
        val  startY = measuredHeight/2f
        if (outerRadius > 0) {
            paint.reset()
            paint.isAntiAlias = true
            paint.color = outerColor
            //如果中圈大小不为0，设置透明度
            if (middleRadius > 0) paint.alpha = outerAlpha
            // The stored value is halved and converted from dp to px: at density 2, outerRadius 18
            // gives 9dp, which is 18px, so the circle is 36px across.
            val radius = TypedValue.applyDimension(
                COMPLEX_UNIT_DIP,
                outerRadius / 2f,
                resources.displayMetrics
            )
            canvas?.drawCircle(startX, startY, radius, paint)
        }
        //画中圈半径
        if (middleRadius > 0) {
            // reset clears the faded alpha left by the outer circle, so the middle and inner
            // circles use their colours' own alpha.
            paint.reset()
            paint.isAntiAlias = true
            paint.color = middleColor
            val radius = TypedValue.applyDimension(
                COMPLEX_UNIT_DIP,
                middleRadius / 2f,
                resources.displayMetrics
            )
            canvas?.drawCircle(startX, startY, radius, paint)
        }
        //画内圈半径
        if (innerRadius > 0) {
            paint.reset()
            paint.isAntiAlias = true
            paint.color = innerColor
            val radius = TypedValue.applyDimension(
                COMPLEX_UNIT_DIP,
                innerRadius / 2f,
                resources.displayMetrics
            )
            canvas?.drawCircle(startX, startY, radius, paint)
        }
        icon?.apply {
            val p = Paint()
            p.isAntiAlias = true
            // The bitmap keeps its own pixel size and is centred by offsetting half the leftover
            // space. An icon larger than the view gets negative offsets and extends past the
            // edges.
            canvas?.drawBitmap(this, ((measuredWidth - this.width) / 2f), (measuredHeight - this.height) / 2f,p)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The side is outerRadius plus 2dp, in px: at density 2, outerRadius 18 gives 40px,
        // leaving 2px on each side of the 36px outer circle.
        val radius = TypedValue.applyDimension(
            COMPLEX_UNIT_DIP,
            outerRadius + 2,
            resources.displayMetrics
        ).toInt()
        // View's default measuring takes the spec size for AT_MOST, so the view becomes exactly
        // this square whatever the parent asked for.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(radius, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(radius, MeasureSpec.AT_MOST)
        )
    }
}
