/*
 * Draws count dots of fixed radius and gap, and tracks the current page through a page-change
 * listener that setViewPager hooks onto the pager. select keeps current inside 0 until count and
 * redraws, while onMeasure sizes the view to fit exactly the dots plus padding.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

/**
 * A row of dots, one per page of a ViewPager or ViewPager2; the dot of the current page is
 * highlighted.
 */
class ViewPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val radius = 3 * resources.displayMetrics.density
    private val gap = 6 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var current = 0

    /**
     * pager is a ViewPager (count defaults to its adapter's count) or a ViewPager2. A looping pager
     * may report positions past count; they are taken modulo count.
     */
    fun setViewPager(pager: View?, count: Int = (pager as? ViewPager)?.adapter?.count ?: 0) {
        // The default count reads only a ViewPager adapter, so a ViewPager2 caller must pass
        // count. A null pager or a view of another kind only sets count, and no page is tracked.
        this.count = count
        when (pager) {
            is ViewPager -> {
                select(pager.currentItem)
                pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        select(position)
                    }
                })
            }
            is ViewPager2 -> {
                select(pager.currentItem)
                pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        select(position)
                    }
                })
            }
        }
        // The dot count changes the measured width, so a new layout pass is needed.
        requestLayout()
    }

    private fun select(position: Int) {
        // Example: with count 3, position 7 selects dot 1; with count 0, current is 0 and no dots
        // are drawn.
        current = if (count > 0) position % count else 0
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: 3 dots with a 3 dp radius and a 6 dp gap need 3 × 6 + 2 × 6 = 30 dp before
        // padding.
        val width = if (count > 0) (count * 2 * radius + (count - 1) * gap).toInt() else 0
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((2 * radius).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The dots are centred vertically in the area inside the padding.
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            paint.color = if (i == current) SELECTED_COLOR else NORMAL_COLOR
            // The centre of dot i lies radius + i × (diameter + gap) to the right of the left
            // padding.
            canvas.drawCircle(paddingLeft + radius + i * (2 * radius + gap), cy, radius, paint)
        }
    }

    companion object {
        private val SELECTED_COLOR = Color.parseColor("#2D7CF6")
        private val NORMAL_COLOR = Color.parseColor("#D8D8D8")
    }
}
