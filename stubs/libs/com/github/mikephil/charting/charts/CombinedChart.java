// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// CombinedChart, a View drawing the bar data and line data of CombinedData on shared axes, in the
// chosen draw order; a tap highlights the nearest bar or point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    /** The kinds of data, in the order they are drawn (later ones on top). */
    public enum DrawOrder {
        /**
         * This stub has only BAR and LINE; MPAndroidChart's DrawOrder also has BUBBLE, CANDLE and
         * SCATTER, and its default order lists all five.
         */
        BAR, LINE
    }

    protected DrawOrder[] mDrawOrder = new DrawOrder[]{DrawOrder.BAR, DrawOrder.LINE};

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    public DrawOrder[] getDrawOrder() {
        return mDrawOrder;
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order == null || order.length <= 0) {
            return;
        }
        mDrawOrder = order;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /**
     * Groups the bar data sets side by side (see BarData.groupBars) and recomputes the axes. The
     * library has this on BarChart; the callers call it on their CombinedChart.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (getBarData() == null) {
            throw new RuntimeException("You need to set data for the chart before grouping bars.");
        }
        getBarData().groupBars(fromX, groupSpace, barSpace);
        mData.notifyDataChanged();
        notifyDataSetChanged();
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (DrawOrder order : mDrawOrder) {
            if (order == DrawOrder.BAR) {
                drawBarData(canvas, getBarData());
            } else if (order == DrawOrder.LINE) {
                drawLineData(canvas, getLineData());
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        drawBarValues(canvas, getBarData());
        drawLineValues(canvas, getLineData());
    }

    @Override
    protected void collectDataSets(List<Object[]> out) {
        List<ChartData<?>> all = mData.getAllData();
        for (int d = 0; d < all.size(); d++) {
            List<? extends IDataSet<? extends Entry>> sets = all.get(d).getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                out.add(new Object[]{sets.get(i), d, i});
            }
        }
    }

    @Override
    protected IDataSet<? extends Entry> getDataSetForHighlight(Highlight h) {
        List<ChartData<?>> all = mData.getAllData();
        if (h.getDataIndex() < 0 || h.getDataIndex() >= all.size()) {
            return null;
        }
        return all.get(h.getDataIndex()).getDataSetByIndex(h.getDataSetIndex());
    }

    @Override
    protected void drawHighlights(Canvas canvas) {
        if (!valuesToHighlight()) {
            return;
        }
        Highlight h = mIndicesToHighlight[0];
        IDataSet<? extends Entry> set = getDataSetForHighlight(h);
        Entry e = getEntryForHighlight(h);
        if (set == null || e == null) {
            return;
        }
        if (set instanceof IBarDataSet) {
            drawBarHighlight(canvas, getBarData(), (IBarDataSet) set, (BarEntry) e);
        } else if (set instanceof ILineDataSet) {
            drawLineHighlight(canvas, (ILineDataSet) set, e);
        }
    }
}
