/*
 * LinearLayout that draws a rotated, tiled text watermark over or under its content. The
 * constructor reads styled attributes for angle, colour, text size, alpha, layer and spacing. It
 * then builds the watermark text from the current user's name and a masked phone number, replacing
 * any text attribute. On each draw pass with showMark set, initWaterPaint renders the text once
 * into a small bitmap tile. drawMark then fills a rotated square with that tile repeated through a
 * BitmapShader. Which draw hook paints the mark depends on the foreground flag and the API level,
 * and setShowMark toggles it and redraws.
 */
package com.brireno.modulebase.view.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import com.brireno.modulebase.R
import com.brireno.modulebase.utils.UserHelper
import java.util.Locale

class MarkLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Default rotation angle in degrees; with Canvas.rotate a negative angle tilts the text
     * counter-clockwise.
     */
    private val DEFAULT_DEGRESES = -15
    private val DEFAULT_MARK_PAINT_COLOR = Color.parseColor("#FFCCCCCC")
    /**
     * 255 / 2 = 127, about half opacity; setting alpha after the colour replaces the colour's own
     * alpha.
     */
    private val DEFAULT_ALPHA = 0xFF / 2

    private val DEFAULT_MARK_SHOW_VALUE = "星海"

    private var mMarkPaint: TextPaint? = null

    private var mMarkBitmap: Bitmap? = null

    private var showMark = true

    /**
     * invalidate makes the change show on the next draw pass.
     */
    fun setShowMark(showMark: Boolean) {
        this.showMark = showMark
        invalidate()
    }

    private var mDegrees = 0f
    private var mMarkTextColor: Int = 0
    private var mMarkTextSize: Float = 0.toFloat()
    private var mMarkPainAlpha: Int = 0
    private var mMarkLayerIsForeground: Boolean = false
    private var mHorizontalSpacing: Int = 0
    private var mVerticalSpacing: Int = 0

    /**
     * The init block overwrites this, but initWaterPaint reads it on every draw, so a later
     * assignment shows after the next redraw.
     */
    var mMarkValue: String? = null



    init {
        // 默认大小 14sp
        val defaultMarkTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
            getResources().getDisplayMetrics()).toInt()

        // 默认文本之间的间距 24dp
        val defaultSpacingSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f,
            getResources().getDisplayMetrics()).toInt()

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonMarkFrameLayout)

        // 设置旋转角度
        mDegrees = typedArray.getInteger(R.styleable.CommonMarkFrameLayout_common_mark_rotate_degrees, DEFAULT_DEGRESES).toFloat()

        // 默认字体颜色
        mMarkTextColor = typedArray.getColor(R.styleable.CommonMarkFrameLayout_common_mark_textcolor, DEFAULT_MARK_PAINT_COLOR)

        // 默认字体大小
        mMarkTextSize = typedArray.getDimension(R.styleable.CommonMarkFrameLayout_common_mark_textsize, defaultMarkTextSize.toFloat())

        // 默认透明度
        mMarkPainAlpha = typedArray.getInt(R.styleable.CommonMarkFrameLayout_common_mark_alpha, DEFAULT_ALPHA)

        // 默认使用前景 水印块
        mMarkLayerIsForeground = typedArray.getBoolean(R.styleable.CommonMarkFrameLayout_common_mark_is_foreground, true)

        // 文本之间的间距
        mHorizontalSpacing = typedArray.getDimension(R.styleable.CommonMarkFrameLayout_common_mark_hor_spacing, defaultSpacingSize.toFloat()).toInt()
        mVerticalSpacing = typedArray.getDimension(R.styleable.CommonMarkFrameLayout_common_mark_ver_spacing, defaultSpacingSize.toFloat()).toInt()

        // 显示的内容
        mMarkValue = typedArray.getString(R.styleable.CommonMarkFrameLayout_common_mark_show_value)
        // The account falls back from the user's phone to the job phone, then to an empty string.
        val name = UserHelper.instance.name
        val account = UserHelper.instance.userInfo?.user?.phone ?: UserHelper.instance.userInfo?.userJob?.phone ?: ""
        // An account spelling null in any case gives the name alone; an account of 8 or fewer
        // characters, including empty, is appended unmasked.
        mMarkValue = if (account.toUpperCase(Locale.ROOT) == "NULL") {
            name + ""
        } else if(account.length > 8) {
            // 账号长度大于8位时中间以****遮盖
            name + "" + account.subSequence(0, 3) + "****" + account.subSequence(account.length - 4, account.length)
        } else {
            name + "" + account
        }
        // Recycled only after the last attribute read; the array must not be used after this.
        typedArray.recycle()

        // 在 6.0 及以上将 foreground 设置为透明色 drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setForeground(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * 绘制水印块
     */
    private fun drawMark(canvas: Canvas) {
        // Returns without drawing if initWaterPaint has not run, though every draw hook calls it
        // first.
        val textPaint = mMarkPaint ?: return
        // 获取最长的边
        val largestSideLength = Math.max(measuredWidth, measuredHeight)

        // 设置 BitmapShader 将其渲染到 mMarkPaint 中
        textPaint.setShader(BitmapShader(mMarkBitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT))

        // save and restore keep the translate and rotate from affecting anything drawn later on
        // this canvas.
        canvas.save()

        // 去除布局内空余空间的偏移量
        canvas.translate((-(largestSideLength - measuredWidth) / 2).toFloat(), 0f)
        canvas.rotate(mDegrees, (largestSideLength / 2).toFloat(), (largestSideLength / 2).toFloat())
        val canvasRect = RectF(0f, 0f, largestSideLength.toFloat(), largestSideLength.toFloat())

        // 在画布上画出矩形
        canvas.drawRect(canvasRect, textPaint)
        canvas.restore()
    }

    /**
     * 初始化
     */
    private fun initWaterPaint() {
        // A new paint and bitmap are built on every draw pass, so text, colour or size changes
        // take effect on the next redraw.
        mMarkPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        mMarkPaint!!.color = mMarkTextColor
        mMarkPaint!!.alpha = mMarkPainAlpha
        mMarkPaint!!.textSize = mMarkTextSize
        val fontMetrics = mMarkPaint!!.fontMetrics
        val textHeight = (fontMetrics.bottom - fontMetrics.top).toInt()

        // 生成 bitmap
        mMarkBitmap = Bitmap.createBitmap(mMarkPaint!!.measureText(mMarkValue).toInt() + mHorizontalSpacing * 2, textHeight + mVerticalSpacing * 2,
            Bitmap.Config.ARGB_8888)
        val localCanvas = Canvas(mMarkBitmap!!)
        // The y value is the baseline, so glyphs rise above mVerticalSpacing into the top spacing
        // of the tile.
        localCanvas.drawText(mMarkValue!!, mHorizontalSpacing.toFloat(), mVerticalSpacing.toFloat(), mMarkPaint!!)
    }

    /**
     * The mark is drawn in onDraw or, as a foreground layer, in onDrawForeground (dispatchDraw
     * below API 23) depending on the foreground attribute, never in more than one.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showMark) {
            // In background mode the mark is drawn before the children, so they paint over it.
            if (!mMarkLayerIsForeground) {
                initWaterPaint()
                drawMark(canvas)
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // dispatchDraw runs after the children are drawn, so the mark lies on top of them on older
        // APIs.
        if (showMark && mMarkLayerIsForeground && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initWaterPaint()
            drawMark(canvas)
        }
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        if (showMark) {
            if (mMarkLayerIsForeground) {
                initWaterPaint()
                drawMark(canvas)
            }
        }
    }

}
