/*
 * Draws a white, anti-aliased rounded body with a triangular arrow below it. The arrow is always
 * built at the bottom left, and negative scale then mirrors the whole layout so the arrow lands on
 * the side SchedulePopupWindow chose through updateArrow. Children receive the same scale, which
 * flips them back about their own centres so their content is not shown mirrored. The body leaves
 * ARROW_HEIGHT pixels free at the bottom for the arrow.
 */
package com.brireno.moduleuser.ui.views.schedule

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.brireno.moduleuser.until.DateFormatter

internal class SchedulePopupWindowLayout : RelativeLayout {
    private var arrowHorizontal: Int = HORIZONTAL_LEFT
    private var arrowVertical: Int = VERTICAL_BOTTOM
    /**
     * The arrow's left x before mirroring; it stays 20 until updateArrow supplies another value.
     */
    private var offset: Int = 20
    private val bodyPath: Path = Path()
    private val arrowPath: Path = Path()
    private val paint: Paint

    /**
     * Stores the arrow side and offset, then invalidates so the next onDraw mirrors the layout to
     * match.
     */
    fun updateArrow(horizontal: Int, vertical: Int, offset: Int) {
        this.arrowHorizontal = horizontal
        this.arrowVertical = vertical
        this.offset = offset
        invalidate()
    }

    /**
     * Offsets of 0 and -1 are moved right by 20, giving 20 and 19. The tip uses the integer
     * ARROW_WIDTH / 2, which is 12. With offset 20 and measuredHeight 100, the triangle points are
     * (20, 88), (32, 100) and (45, 88).
     */
    private fun buildArrowPath(): Path {
        if (this.offset == 0) {
            this.offset += 20
        } else if (this.offset == -1) {
            this.offset += 20
        }
        this.arrowPath.moveTo(this.offset.toFloat(), (this.measuredHeight - ARROW_HEIGHT).toFloat())
        this.arrowPath.lineTo(this.offset.toFloat() + ARROW_WIDTH / 2, this.measuredHeight.toFloat())
        this.arrowPath.lineTo(this.offset.toFloat() + ARROW_WIDTH.toFloat(), (this.measuredHeight - ARROW_HEIGHT).toFloat())
        this.arrowPath.close()
        return this.arrowPath
    }

    private fun setChildScale(scaleX: Float, scaleY: Float) {
        for (i in 0 until this.childCount) {
            this.getChildAt(i).scaleX = scaleX
            this.getChildAt(i).scaleY = scaleY
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val rect = RectF(0.0f, 0.0f, this.measuredWidth.toFloat(), (this.measuredHeight - ARROW_HEIGHT).toFloat())
        this.bodyPath.addRoundRect(rect, CORNER_RADIUS.toFloat(), CORNER_RADIUS.toFloat(), Path.Direction.CW)
        this.bodyPath.addPath(this.buildArrowPath())
        canvas.drawPath(this.bodyPath, this.paint)
        // Mirror the bubble so the arrow faces the anchor
        if (this.arrowHorizontal == HORIZONTAL_LEFT && this.arrowVertical == VERTICAL_TOP) {
            this.scaleX = 1.0f
            this.scaleY = 1.0f
        } else if (this.arrowHorizontal == HORIZONTAL_LEFT && this.arrowVertical == VERTICAL_BOTTOM) {
            this.scaleX = 1.0f
            this.scaleY = -1.0f
        } else if (this.arrowHorizontal == HORIZONTAL_RIGHT && this.arrowVertical == VERTICAL_TOP) {
            this.scaleX = -1.0f
            this.scaleY = 1.0f
        } else if (this.arrowHorizontal == HORIZONTAL_RIGHT && this.arrowVertical == VERTICAL_BOTTOM) {
            this.scaleX = -1.0f
            this.scaleY = -1.0f
        }

        setChildScale(this.scaleX, this.scaleY)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Setting any background drawable, even a transparent one, makes the ViewGroup run onDraw,
        // which it would otherwise skip.
        this.setBackgroundColor(Color.TRANSPARENT)
        this.paint = Paint()
        this.paint.color = Color.WHITE
        this.paint.style = Paint.Style.FILL
        this.paint.isAntiAlias = true
    }

    companion object {

        /**
         * Arbitrary distinct codes, compared only for equality in onDraw.
         */
        private val VERTICAL_TOP = 1
        private val HORIZONTAL_RIGHT = 2
        private val HORIZONTAL_LEFT = 3
        private val VERTICAL_BOTTOM = 4
        private val ARROW_WIDTH = 25
        /**
         * ARROW_WIDTH * 0.5 truncated, which is 12 px.
         */
        private val ARROW_HEIGHT = (ARROW_WIDTH.toFloat() * 0.5f).toInt()
        private val CORNER_RADIUS = DateFormatter.dpToPx(3f)


        /**
         * These accessors let SchedulePopupWindow read the private side codes and the arrow
         * height.
         */
        fun getVerticalBottom(): Int {
            return VERTICAL_BOTTOM
        }

        fun getHorizontalLeft(): Int {
            return HORIZONTAL_LEFT
        }

        fun getHorizontalRight(): Int {
            return HORIZONTAL_RIGHT
        }

        fun getArrowHeight(): Int {
            return ARROW_HEIGHT
        }

        fun getVerticalTop(): Int {
            return VERTICAL_TOP
        }
    }
}
