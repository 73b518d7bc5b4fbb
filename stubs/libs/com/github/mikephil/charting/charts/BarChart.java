// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// BarChart, a View drawing BarData as bars (stacked, coloured or with gradients), with half a bar slot
// of room at both ends of the x axis, value texts above or inside the bars, and the tapped bar darkened.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws BarData through the base chart's bar routines; only the first highlight is drawn, a
 * stacked bar darkened whole, where MPAndroidChart draws every highlight and, by default, just the
 * tapped stack segment.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        getXAxis().setSpaceMin(0.5f);
        getXAxis().setSpaceMax(0.5f);
    }

    /** Draws a grey shadow behind each bar over the whole axis range. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Value texts above the bars (true) or inside their tops (false). */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawBarData(canvas, mData);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        drawBarValues(canvas, mData);
    }

    @Override
    protected void drawHighlights(Canvas canvas) {
        if (!valuesToHighlight()) {
            return;
        }
        Highlight h = mIndicesToHighlight[0];
        IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        Entry e = getEntryForHighlight(h);
        if (set != null && e != null) {
            drawBarHighlight(canvas, mData, set, (BarEntry) e);
        }
    }
}
