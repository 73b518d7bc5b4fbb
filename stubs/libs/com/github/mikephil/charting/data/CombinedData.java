// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// CombinedData, the line data and bar data of a CombinedChart; its data sets are those of both,
// lines first, and its ranges cover both.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    /** The line data and the bar data, those that are set. */
    public List<ChartData<?>> getAllData() {
        // Only line and bar data exist in this stub, while the library's CombinedData also holds
        // scatter, candle and bubble data and lists them after these two.
        List<ChartData<?>> data = new ArrayList<>();
        if (mLineData != null) {
            data.add(mLineData);
        }
        if (mBarData != null) {
            data.add(mBarData);
        }
        return data;
    }

    @Override
    protected void calcMinMax() {
        if (mDataSets == null) {
            mDataSets = new ArrayList<>();
        }
        mDataSets.clear();
        for (ChartData<?> data : getAllData()) {
            mDataSets.addAll(data.getDataSets());
        }
        super.calcMinMax();
    }

    @Override
    public void notifyDataChanged() {
        if (mBarData != null) {
            mBarData.notifyDataChanged();
        }
        if (mLineData != null) {
            mLineData.notifyDataChanged();
        }
        calcMinMax();
    }
}
