/*
 * Records each touch gesture as a Stroke of path and paint and replays all strokes onto an
 * offscreen ARGB bitmap the size of the view. onDraw draws that bitmap over the image. Eraser
 * strokes use CLEAR on that bitmap only, so they remove earlier strokes there. undo drops the last
 * stroke, whether pen or eraser, and replays the rest.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * 画板：在图片上手绘标注，可切换画笔颜色、橡皮擦，并可逐笔撤销。
 * The strokes live on their own layer, so the eraser only wipes strokes, never the image below.
 */
class PaletteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private class Stroke(val path: Path, val paint: Paint)

    private val strokes = mutableListOf<Stroke>()
    private var currentPath: Path? = null
    private var lastX = 0f
    private var lastY = 0f

    private var penColor = Color.parseColor("#4DAB6D")
    private var eraser = false
    private val penWidth = 4f * resources.displayMetrics.density
    private val eraserWidth = 24f * resources.displayMetrics.density

    private var layer: Bitmap? = null
    private var layerCanvas: Canvas? = null

    fun setPenColor(color: Int) {
        penColor = color
        // Picking a colour also leaves eraser mode.
        eraser = false
    }

    fun useEraser() {
        eraser = true
    }

    fun canUndo(): Boolean = strokes.isNotEmpty()

    fun undo() {
        if (strokes.isEmpty()) return
        strokes.removeAt(strokes.size - 1)
        redrawLayer()
        invalidate()
    }

    /**
     * Each stroke gets its own Paint, so a later colour change or a switch to the eraser does not
     * alter strokes already drawn.
     */
    private fun newPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        if (eraser) {
            strokeWidth = eraserWidth
            // CLEAR makes the covered layer pixels transparent, so the eraser paint needs no
            // colour.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        } else {
            strokeWidth = penWidth
            color = penColor
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            // A resize discards the old bitmap and replays every stroke. Paths keep their view
            // coordinates, so strokes are not scaled to the new size.
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            layerCanvas = Canvas(layer!!)
            redrawLayer()
        }
    }

    private fun redrawLayer() {
        val canvas = layerCanvas ?: return
        // Each replay starts from scratch; without this clear, an undone stroke would stay
        // visible.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super.onDraw, so strokes appear above the image. Before the first size
        // change the layer is null and only the image shows.
        layer?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val path = Path()
                path.moveTo(x, y)
                currentPath = path
                // The stroke joins the list at touch down, so it shows while it is being drawn and
                // canUndo is true at once.
                strokes.add(Stroke(path, newPaint()))
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                // Each move adds a quadratic curve with the previous point as control and the
                // midpoint as end, which smooths the line. For example, previous (0,0) and new
                // (10,4) end the segment at (5,2).
                currentPath?.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                lastX = x
                lastY = y
                redrawLayer()
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The midpoint curves stop short of the finger, so a final straight line reaches
                // the lift point.
                currentPath?.lineTo(x, y)
                currentPath = null
                redrawLayer()
                invalidate()
            }
        }
        // Returning true for every event, including DOWN, keeps the MOVE and UP events of the
        // gesture coming to this view.
        return true
    }
}
