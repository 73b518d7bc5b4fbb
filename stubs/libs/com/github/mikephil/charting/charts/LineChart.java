// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// LineChart, a View drawing LineData as lines with circles and optional fill, value texts above the
// points, and highlight lines through the tapped point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawLineData(canvas, mData);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        drawLineValues(canvas, mData);
    }

    @Override
    protected void drawHighlights(Canvas canvas) {
        if (!valuesToHighlight()) {
            return;
        }
        Highlight h = mIndicesToHighlight[0];
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        Entry e = getEntryForHighlight(h);
        if (set != null && e != null) {
            drawLineHighlight(canvas, set, e);
        }
    }
}
