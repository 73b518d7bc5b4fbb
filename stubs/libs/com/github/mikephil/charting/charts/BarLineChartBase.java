// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// BarLineChartBase, the base of bar, line and combined charts: left and right y axes, the ranges
// computed from the data, the content area left after the axis labels, grid and axis lines, labels
// made by the axes' value formatters, horizontal zoom and drag, tap-to-highlight, and the drawing of
// bar and line data sets (values scaled between the axis minimum and maximum).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Draws axes, grid, bars, lines, legend and values straight from the data and a horizontal zoom
 * state, scaling each value into the content rectangle; unlike MPAndroidChart, only the x axis
 * ever zooms or pans, while each y axis always spans the range taken from the data or its fixed
 * limits.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected int mMaxVisibleCount = 100;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    protected boolean mDrawBarShadow = false;
    protected boolean mDrawValueAboveBar = true;

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;

    /** Horizontal zoom (1 = whole x range in view) and the left edge of the view as a fraction of the range. */
    private float mScaleX = 1f;
    private float mViewStart = 0f;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;

    /** The content area (pixels) and the x range in view, set at each draw. */
    protected final RectF mContent = new RectF();
    protected float mViewMinX;
    protected float mViewRangeX = 1f;

    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;
    protected Paint mAxisLabelPaint;
    protected Paint mRenderPaint;
    protected Paint mValuePaint;
    protected Paint mHighlightPaint;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;

    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    // ---- data ----

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        invalidate();
    }

    /** Takes the axis ranges from the data (axes with a fixed minimum or maximum keep it). */
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    // ---- settings ----

    /** Values are drawn only while the chart has fewer entries than this (times the zoom). */
    public void setMaxVisibleValueCount(int count) {
        this.mMaxVisibleCount = count;
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
        this.mScaleYEnabled = enabled;
    }

    /** True when scaling is on for both axes; the callers read and write scaling as one property. */
    public boolean isScaleEnabled() {
        return mScaleXEnabled && mScaleYEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    /**
     * Stored but never read: this stub has no pinch gesture at all, whereas MPAndroidChart zooms
     * both axes together when this is on and lets each axis scale on its own when it is off.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /**
     * Only stored here: a double tap arrives as two taps, so it highlights and then clears the
     * entry, while MPAndroidChart zooms in around the tapped point when this is on.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    /** Zooms the x axis by scaleX around the middle of the view (scaleY is not supported here). */
    public void zoomToCenter(float scaleX, float scaleY) {
        float center = mViewStart + 0.5f / mScaleX;
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mViewStart = center - 0.5f / mScaleX;
        invalidate();
    }

    /** At most this much of the x range is in view at once; drag to see the rest. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    // ---- geometry ----

    /** True for the HorizontalBarChart, where x runs bottom to top and y left to right. */
    protected boolean isHorizontal() {
        return false;
    }

    private float effectiveScaleX() {
        float scale = mScaleX;
        if (mVisibleXRangeMaximum > 0 && mXAxis.mAxisRange > mVisibleXRangeMaximum) {
            scale = Math.max(scale, mXAxis.mAxisRange / mVisibleXRangeMaximum);
        }
        return scale;
    }

    private void updateViewport() {
        float scale = effectiveScaleX();
        mViewStart = Math.max(0f, Math.min(mViewStart, 1f - 1f / scale));
        mViewRangeX = mXAxis.mAxisRange / scale;
        mViewMinX = mXAxis.mAxisMinimum + mViewStart * mXAxis.mAxisRange;
    }

    /** Pixel of an x value along the x direction. */
    protected float xToPixel(float x) {
        float f = mViewRangeX == 0f ? 0f : (x - mViewMinX) / mViewRangeX;
        return isHorizontal() ? mContent.bottom - f * mContent.height() : mContent.left + f * mContent.width();
    }

    /** Pixel of a y value of this axis along the y direction. */
    protected float yToPixel(float y, YAxis axis) {
        float f = axis.mAxisRange == 0f ? 0f : (y - axis.mAxisMinimum) / axis.mAxisRange;
        return isHorizontal() ? mContent.left + f * mContent.width() : mContent.bottom - f * mContent.height();
    }

    /** Screen point {x, y} of a data point. */
    protected float[] toScreen(float x, float y, YAxis.AxisDependency dep) {
        float px = xToPixel(x);
        float py = yToPixel(y, getAxis(dep));
        return isHorizontal() ? new float[]{py, px} : new float[]{px, py};
    }

    /** The x value under a screen point. */
    protected float screenToX(float sx, float sy) {
        float f = isHorizontal() ? (mContent.bottom - sy) / mContent.height() : (sx - mContent.left) / mContent.width();
        return mViewMinX + f * mViewRangeX;
    }

    private boolean inXBounds(float pixel) {
        return isHorizontal()
                ? pixel >= mContent.top - 1 && pixel <= mContent.bottom + 1
                : pixel >= mContent.left - 1 && pixel <= mContent.right + 1;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            drawNoData(canvas);
            return;
        }
        updateViewport();
        if (mXAxis.isEnabled()) {
            mXAxis.computeAxis(mViewMinX, mViewMinX + mViewRangeX);
        }
        if (mAxisLeft.isEnabled()) {
            mAxisLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        }
        if (mAxisRight.isEnabled()) {
            mAxisRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        }
        String[] xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? axisLabels(mXAxis) : new String[0];
        String[] leftLabels = mAxisLeft.needsOffset() ? axisLabels(mAxisLeft) : new String[0];
        String[] rightLabels = mAxisRight.needsOffset() ? axisLabels(mAxisRight) : new String[0];
        calculateOffsets(xLabels, leftLabels, rightLabels);

        if (mDrawGridBackground) {
            canvas.drawRect(mContent, mGridBackgroundPaint);
        }
        drawGridLines(canvas);

        int clip = canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        drawHighlights(canvas);
        canvas.restoreToCount(clip);

        drawAxisLines(canvas);
        drawXLabels(canvas, xLabels);
        drawYLabels(canvas, mAxisLeft, leftLabels);
        drawYLabels(canvas, mAxisRight, rightLabels);
        if (mDrawBorders) {
            canvas.drawRect(mContent, mBorderPaint);
        }
        if (mData.getEntryCount() < mMaxVisibleCount * effectiveScaleX()) {
            drawValues(canvas);
        }
        drawLegend(canvas);
        drawDescription(canvas, getWidth() - mContent.right, getHeight() - mContent.bottom);
        drawMarkers(canvas);
    }

    /** The label text of each computed axis value, made by the axis' value formatter. */
    private String[] axisLabels(AxisBase axis) {
        String[] labels = new String[axis.mEntryCount];
        ValueFormatter formatter = axis.getValueFormatter();
        for (int i = 0; i < labels.length; i++) {
            labels[i] = formatter.getAxisLabel(axis.mEntries[i], axis);
        }
        return labels;
    }

    private float longestWidth(String[] labels, AxisBase axis) {
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        float max = 0f;
        for (String label : labels) {
            if (label != null) {
                max = Math.max(max, mAxisLabelPaint.measureText(label));
            }
        }
        return max;
    }

    private float textHeight(ComponentBase component) {
        mAxisLabelPaint.setTextSize(component.getTextSize());
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Height of the x labels once rotated. */
    private float xLabelHeight(String[] labels) {
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        float w = longestWidth(labels, mXAxis);
        float h = textHeight(mXAxis);
        return (float) (Math.abs(w * Math.sin(angle)) + Math.abs(h * Math.cos(angle)));
    }

    private void calculateOffsets(String[] xLabels, String[] leftLabels, String[] rightLabels) {
        float left = getExtraLeftOffset();
        float top = getExtraTopOffset();
        float right = getExtraRightOffset();
        float bottom = getExtraBottomOffset();
        if (mLegend.isEnabled()) {
            bottom += textHeight(mLegend) + Utils.convertDpToPixel(mLegend.getYOffset()) * 2;
        }
        if (isHorizontal()) {
            if (mAxisLeft.needsOffset()) {
                top += textHeight(mAxisLeft) + mAxisLeft.getYOffset() * 2f;
            }
            if (mAxisRight.needsOffset()) {
                bottom += textHeight(mAxisRight) + mAxisRight.getYOffset() * 2f;
            }
            if (xLabels.length > 0) {
                float w = longestWidth(xLabels, mXAxis) + mXAxis.getXOffset();
                if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                    left += w;
                } else {
                    right += w;
                }
            }
        } else {
            if (mAxisLeft.needsOffset()) {
                left += longestWidth(leftLabels, mAxisLeft) + mAxisLeft.getXOffset() * 2f;
            }
            if (mAxisRight.needsOffset()) {
                right += longestWidth(rightLabels, mAxisRight) + mAxisRight.getXOffset() * 2f;
            }
            if (xLabels.length > 0) {
                float h = xLabelHeight(xLabels) + mXAxis.getYOffset();
                if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                    bottom += h;
                } else {
                    top += h;
                }
            }
        }
        float min = Utils.convertDpToPixel(15f);
        mContent.set(Math.max(min, left), Math.max(min, top),
                getWidth() - Math.max(min, right), getHeight() - Math.max(min, bottom));
    }

    private void setLinePaint(Paint paint, int color, float width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setPathEffect(null);
    }

    private void drawGridLines(Canvas canvas) {
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            setLinePaint(mGridPaint, mXAxis.getGridColor(), mXAxis.getGridLineWidth());
            mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            // With centred labels the x grid lines move to the label positions too; MPAndroidChart
            // keeps its x grid lines on the uncentred entries, so that centred labels sit between
            // them.
            float[] positions = mXAxis.isCenterAxisLabelsEnabled() ? mXAxis.mCenteredEntries : mXAxis.mEntries;
            for (int i = 0; i < mXAxis.mEntryCount; i++) {
                float p = xToPixel(positions[i]);
                if (!inXBounds(p)) {
                    continue;
                }
                if (isHorizontal()) {
                    canvas.drawLine(mContent.left, p, mContent.right, p, mGridPaint);
                } else {
                    canvas.drawLine(p, mContent.top, p, mContent.bottom, mGridPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            if (axis.isDrawGridLinesEnabled()) {
                setLinePaint(mGridPaint, axis.getGridColor(), axis.getGridLineWidth());
                mGridPaint.setPathEffect(axis.getGridDashPathEffect());
                for (int i = 0; i < axis.mEntryCount; i++) {
                    drawAcross(canvas, yToPixel(axis.mEntries[i], axis), mGridPaint);
                }
            }
            if (axis.isDrawZeroLineEnabled() && axis.getZeroLineWidth() > 0f) {
                setLinePaint(mGridPaint, axis.getZeroLineColor(), axis.getZeroLineWidth());
                drawAcross(canvas, yToPixel(0f, axis), mGridPaint);
            }
        }
    }

    /** A line across the content at a y pixel (an x pixel in a horizontal chart). */
    private void drawAcross(Canvas canvas, float p, Paint paint) {
        if (isHorizontal()) {
            canvas.drawLine(p, mContent.top, p, mContent.bottom, paint);
        } else {
            canvas.drawLine(mContent.left, p, mContent.right, p, paint);
        }
    }

    private void drawAxisLines(Canvas canvas) {
        boolean h = isHorizontal();
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            setLinePaint(mAxisLinePaint, mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth());
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            if (h) {
                float x = bottom ? mContent.left : mContent.right;
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mAxisLinePaint);
            } else {
                float y = bottom ? mContent.bottom : mContent.top;
                canvas.drawLine(mContent.left, y, mContent.right, y, mAxisLinePaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            setLinePaint(mAxisLinePaint, mAxisLeft.getAxisLineColor(), mAxisLeft.getAxisLineWidth());
            if (h) {
                canvas.drawLine(mContent.left, mContent.top, mContent.right, mContent.top, mAxisLinePaint);
            } else {
                canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mAxisLinePaint);
            }
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            setLinePaint(mAxisLinePaint, mAxisRight.getAxisLineColor(), mAxisRight.getAxisLineWidth());
            if (h) {
                canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mAxisLinePaint);
            } else {
                canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mAxisLinePaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas, String[] labels) {
        if (labels.length == 0) {
            return;
        }
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        // Every position other than BOTTOM is laid out as TOP here; MPAndroidChart also has
        // BOTH_SIDED and two inside positions, which put the labels on both edges or within the
        // content.
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float[] positions = mXAxis.isCenterAxisLabelsEnabled() ? mXAxis.mCenteredEntries : mXAxis.mEntries;
        for (int i = 0; i < labels.length; i++) {
            float p = xToPixel(positions[i]);
            if (labels[i] == null || !inXBounds(p)) {
                continue;
            }
            if (isHorizontal()) {
                float baseline = p - (fm.ascent + fm.descent) / 2f;
                if (bottom) {
                    mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(labels[i], mContent.left - mXAxis.getXOffset(), baseline, mAxisLabelPaint);
                } else {
                    mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(labels[i], mContent.right + mXAxis.getXOffset(), baseline, mAxisLabelPaint);
                }
                continue;
            }
            float anchorY = bottom ? mContent.bottom + mXAxis.getYOffset() : mContent.top - mXAxis.getYOffset();
            float angle = mXAxis.getLabelRotationAngle();
            int save = canvas.save();
            canvas.rotate(angle, p, anchorY);
            if (angle == 0f) {
                mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
            } else {
                // a rotated label hangs from its anchor by its end nearest the axis
                mAxisLabelPaint.setTextAlign(angle > 0 == bottom ? Paint.Align.LEFT : Paint.Align.RIGHT);
            }
            float baseline = bottom ? anchorY - fm.ascent : anchorY - fm.descent;
            if (angle != 0f) {
                baseline = anchorY - (fm.ascent + fm.descent) / 2f;
            }
            canvas.drawText(labels[i], p, baseline, mAxisLabelPaint);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Labels always go outside the content on the axis' own side; MPAndroidChart can also place
     * them inside the chart through the y axis label position, which this code never reads.
     */
    private void drawYLabels(Canvas canvas, YAxis axis, String[] labels) {
        if (labels.length == 0) {
            return;
        }
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        mAxisLabelPaint.setColor(axis.getTextColor());
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        for (int i = 0; i < labels.length; i++) {
            float p = yToPixel(axis.mEntries[i], axis);
            if (labels[i] == null) {
                continue;
            }
            if (isHorizontal()) {
                mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
                float baseline = left ? mContent.top - axis.getYOffset() - fm.descent
                        : mContent.bottom + axis.getYOffset() - fm.ascent;
                canvas.drawText(labels[i], p, baseline, mAxisLabelPaint);
            } else {
                mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = left ? mContent.left - axis.getXOffset() : mContent.right + axis.getXOffset();
                canvas.drawText(labels[i], x, p - (fm.ascent + fm.descent) / 2f, mAxisLabelPaint);
            }
        }
    }

    /** One coloured square and the label of each data set, in a row below the chart. */
    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mLegend.getTextSize());
        mAxisLabelPaint.setColor(mLegend.getTextColor());
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float form = Utils.convertDpToPixel(8f);
        float space = Utils.convertDpToPixel(6f);
        float x = mContent.left;
        float baseline = getHeight() - getExtraBottomOffset() - Utils.convertDpToPixel(mLegend.getYOffset()) - fm.descent;
        float centerY = baseline + (fm.ascent + fm.descent) / 2f;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            mRenderPaint.setShader(null);
            mRenderPaint.setColor(set.getColor());
            canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, mRenderPaint);
            x += form + space / 2f;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, baseline, mAxisLabelPaint);
            x += mAxisLabelPaint.measureText(label) + space * 2f;
        }
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value texts of the data sets. */
    protected abstract void drawValues(Canvas canvas);

    /** Draws the highlight of the selected entry. */
    protected abstract void drawHighlights(Canvas canvas);

    // ---- bars ----

    /** Bar i of the set as a screen rectangle, from 0 to y (or from one stack value to the next). */
    private RectF barRect(float x, float y1, float y2, float barWidth, YAxis.AxisDependency dep) {
        float[] a = toScreen(x - barWidth / 2f, y1, dep);
        float[] b = toScreen(x + barWidth / 2f, y2, dep);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    protected void drawBarData(Canvas canvas, BarData data) {
        if (data == null) {
            return;
        }
        float barWidth = data.getBarWidth();
        for (IBarDataSet set : data.getDataSets()) {
            YAxis.AxisDependency dep = set.getAxisDependency();
            int barIndex = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // The shadow grey is fixed here, whereas MPAndroidChart takes it from each data
                // set's bar shadow colour, which defaults to this same grey.
                if (mDrawBarShadow) {
                    YAxis axis = getAxis(dep);
                    mRenderPaint.setShader(null);
                    mRenderPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(barRect(e.getX(), axis.mAxisMinimum, axis.mAxisMaximum, barWidth, dep), mRenderPaint);
                }
                float[] vals = e.getYVals();
                if (vals == null) {
                    drawBar(canvas, set, barRect(e.getX(), 0f, e.getY(), barWidth, dep), barIndex++, i);
                    continue;
                }
                float posY = 0f;
                float negY = -e.getNegativeSum();
                for (float value : vals) {
                    float from;
                    float to;
                    if (value == 0f && (posY == 0f || negY == 0f)) {
                        from = value;
                        to = value;
                    } else if (value >= 0f) {
                        from = posY;
                        to = posY + value;
                        posY = to;
                    } else {
                        from = negY;
                        to = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }
                    drawBar(canvas, set, barRect(e.getX(), from, to, barWidth, dep), barIndex++, i);
                }
            }
        }
    }

    /** One bar: its gradient (start colour at the bar's base side) or its colour. */
    private void drawBar(Canvas canvas, IBarDataSet set, RectF r, int barIndex, int entryIndex) {
        GradientColor gradient = null;
        if (set.getGradientColors() != null) {
            gradient = set.getGradientColor(barIndex);
        } else if (set.getGradientColor() != null) {
            gradient = set.getGradientColor();
        }
        if (gradient != null) {
            Shader shader = isHorizontal()
                    ? new LinearGradient(r.left, r.top, r.right, r.top, gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.MIRROR)
                    : new LinearGradient(r.left, r.bottom, r.left, r.top, gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.MIRROR);
            mRenderPaint.setShader(shader);
        } else {
            mRenderPaint.setShader(null);
            mRenderPaint.setColor(set.getColor(barIndex));
        }
        canvas.drawRect(r, mRenderPaint);
        mRenderPaint.setShader(null);
    }

    protected void drawBarValues(Canvas canvas, BarData data) {
        if (data == null) {
            return;
        }
        for (IBarDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mValuePaint.setTextSize(set.getValueTextSize());
            mValuePaint.setColor(set.getValueTextColor());
            Paint.FontMetrics fm = mValuePaint.getFontMetrics();
            float gap = Utils.convertDpToPixel(4.5f);
            ValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // A stacked entry gets a single label here, from getBarLabel at e.getY();
                // MPAndroidChart labels each stack segment separately through getBarStackedLabel.
                float[] p = toScreen(e.getX(), e.getY(), set.getAxisDependency());
                float[] base = toScreen(e.getX(), 0f, set.getAxisDependency());
                String text = formatter.getBarLabel(e);
                if (text == null || !inXBounds(isHorizontal() ? p[1] : p[0])) {
                    continue;
                }
                if (isHorizontal()) {
                    // the text goes right of the bar's end when it is outside a positive bar or inside a negative one
                    boolean rightSide = (p[0] >= base[0]) == mDrawValueAboveBar;
                    mValuePaint.setTextAlign(rightSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, p[0] + (rightSide ? gap : -gap), p[1] - (fm.ascent + fm.descent) / 2f, mValuePaint);
                    mValuePaint.setTextAlign(Paint.Align.CENTER);
                } else {
                    boolean up = p[1] <= base[1];
                    float y = up == mDrawValueAboveBar ? p[1] - gap - fm.descent : p[1] + gap - fm.ascent;
                    canvas.drawText(text, p[0], y, mValuePaint);
                }
            }
        }
    }

    /** Darkens the highlighted bar. */
    protected void drawBarHighlight(Canvas canvas, BarData data, IBarDataSet set, BarEntry e) {
        mHighlightPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setShader(null);
        mHighlightPaint.setColor(set.getHighLightColor());
        mHighlightPaint.setAlpha(set.getHighLightAlpha());
        canvas.drawRect(barRect(e.getX(), e.isStacked() ? -e.getNegativeSum() : 0f,
                e.isStacked() ? e.getPositiveSum() : e.getY(), data.getBarWidth(), set.getAxisDependency()), mHighlightPaint);
    }

    // ---- lines ----

    protected void drawLineData(Canvas canvas, LineData data) {
        // Points are always joined by straight segments in entry order, in one colour per set; a
        // data set's cubic or stepped mode and its per-segment colours, which MPAndroidChart
        // draws, are not read here.
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            YAxis.AxisDependency dep = set.getAxisDependency();
            Path line = new Path();
            float[] first = null;
            float[] last = null;
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toScreen(e.getX(), e.getY(), dep);
                if (first == null) {
                    first = p;
                    line.moveTo(p[0], p[1]);
                } else {
                    line.lineTo(p[0], p[1]);
                }
                last = p;
            }
            if (set.isDrawFilledEnabled() && count > 1) {
                YAxis axis = getAxis(dep);
                float fillY = yToPixel(Math.max(axis.mAxisMinimum, Math.min(0f, axis.mAxisMaximum)), axis);
                Path fill = new Path(line);
                fill.lineTo(last[0], fillY);
                fill.lineTo(first[0], fillY);
                fill.close();
                mRenderPaint.setShader(null);
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mRenderPaint);
            }
            if (set.getLineWidth() > 0f && count > 1) {
                mRenderPaint.setShader(null);
                mRenderPaint.setStyle(Paint.Style.STROKE);
                mRenderPaint.setStrokeWidth(set.getLineWidth());
                mRenderPaint.setPathEffect(set.getDashPathEffect());
                mRenderPaint.setColor(set.getColor());
                canvas.drawPath(line, mRenderPaint);
                mRenderPaint.setPathEffect(null);
            }
            mRenderPaint.setStyle(Paint.Style.FILL);
            if (set.isDrawCirclesEnabled()) {
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    float[] p = toScreen(e.getX(), e.getY(), dep);
                    mRenderPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(p[0], p[1], set.getCircleRadius(), mRenderPaint);
                    if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                        mRenderPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(p[0], p[1], set.getCircleHoleRadius(), mRenderPaint);
                    }
                }
            }
        }
    }

    protected void drawLineValues(Canvas canvas, LineData data) {
        if (data == null) {
            return;
        }
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mValuePaint.setTextSize(set.getValueTextSize());
            mValuePaint.setColor(set.getValueTextColor());
            float offset = set.isDrawCirclesEnabled() ? set.getCircleRadius() * 1.75f : Utils.convertDpToPixel(5f);
            ValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = toScreen(e.getX(), e.getY(), set.getAxisDependency());
                String text = formatter.getPointLabel(e);
                if (text != null && inXBounds(p[0])) {
                    canvas.drawText(text, p[0], p[1] - offset, mValuePaint);
                }
            }
        }
    }

    /** The vertical and horizontal highlight lines through a line point. */
    protected void drawLineHighlight(Canvas canvas, ILineDataSet set, Entry e) {
        float[] p = toScreen(e.getX(), e.getY(), set.getAxisDependency());
        mHighlightPaint.setShader(null);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setColor(set.getHighLightColor());
        mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
        mHighlightPaint.setPathEffect(set.getDashPathEffectHighlight());
        if (set.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(p[0], mContent.top, p[0], mContent.bottom, mHighlightPaint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(mContent.left, p[1], mContent.right, p[1], mHighlightPaint);
        }
        mHighlightPaint.setPathEffect(null);
    }

    // ---- highlight ----

    /** The data set behind a highlight (in a CombinedChart, inside the data object it names). */
    protected IDataSet<? extends Entry> getDataSetForHighlight(Highlight h) {
        return mData.getDataSetByIndex(h.getDataSetIndex());
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        // Returns the first entry whose x equals the highlight's exactly; MPAndroidChart also
        // matches the highlight's y among entries that share that x.
        IDataSet<? extends Entry> set = getDataSetForHighlight(h);
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX()) {
                return e;
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        IDataSet<? extends Entry> set = getDataSetForHighlight(h);
        float[] p = toScreen(e.getX(), e.getY(), set.getAxisDependency());
        if (p[0] < mContent.left - 1 || p[0] > mContent.right + 1 || p[1] < mContent.top - 1 || p[1] > mContent.bottom + 1) {
            return null;
        }
        return p;
    }

    /** Every data set of the chart with the index of its data object (-1 outside a CombinedChart). */
    protected void collectDataSets(List<Object[]> out) {
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            out.add(new Object[]{sets.get(i), -1, i});
        }
    }

    /**
     * The entry nearest to a tap: the closest x over all data sets, and among the sets with an entry
     * at that x, the one whose point is nearest on screen.
     */
    protected Highlight getHighlightByTouchPoint(float sx, float sy) {
        // No tap is too far away here: MPAndroidChart drops a highlight whose point lies farther
        // than the chart's maximum highlight distance, 500 dp by default, and for stacked bars it
        // also picks the tapped stack segment.
        float xValue = screenToX(sx, sy);
        List<Object[]> sets = new java.util.ArrayList<>();
        collectDataSets(sets);
        Highlight best = null;
        float bestXDist = Float.MAX_VALUE;
        float bestPixelDist = Float.MAX_VALUE;
        for (Object[] item : sets) {
            IDataSet<?> set = (IDataSet<?>) item[0];
            Entry closest = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (closest == null || Math.abs(e.getX() - xValue) < Math.abs(closest.getX() - xValue)) {
                    closest = e;
                }
            }
            if (closest == null) {
                continue;
            }
            float xDist = Math.abs(closest.getX() - xValue);
            float[] p = toScreen(closest.getX(), closest.getY(), set.getAxisDependency());
            float pixelDist = isHorizontal() ? Math.abs(p[0] - sx) : Math.abs(p[1] - sy);
            if (xDist < bestXDist || (xDist == bestXDist && pixelDist < bestPixelDist)) {
                bestXDist = xDist;
                bestPixelDist = pixelDist;
                best = new Highlight(closest.getX(), closest.getY(), (Integer) item[2]);
                best.setDataIndex((Integer) item[1]);
            }
        }
        return best;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger gestures are handled: a move past the touch slop pans along x when
        // zoomed in, and a release without a drag toggles the highlight; MPAndroidChart also
        // pinch-zooms, zooms on double tap, pans along y and keeps a fling moving after release.
        if (!mTouchEnabled || isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mLastY = y;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > slop) {
                    mDragging = true;
                }
                float scale = effectiveScaleX();
                if (mDragging && mDragEnabled && scale > 1f) {
                    float moved = isHorizontal() ? (y - mLastY) / mContent.height() : -(x - mLastX) / mContent.width();
                    mViewStart += moved / scale;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    invalidate();
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    if (h == null || (valuesToHighlight() && h.equalTo(mIndicesToHighlight[0]))) {
                        highlightValue(null);
                    } else {
                        highlightValue(h);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
