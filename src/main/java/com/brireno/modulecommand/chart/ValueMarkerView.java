/*
 * Shows a chart point's value in a marker popup drawn above the touched point. For candle entries
 * it shows the high with no decimals; for any other entry it shows the y value with thousands
 * grouping and the unit suffix.
 */
package com.brireno.modulecommand.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import common.lib.base.ViewIds;
import app.format.NumberFormats;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

@SuppressLint("ViewConstructor")
public class ValueMarkerView extends MarkerView {
    private final TextView valueText;
    private String unit;

    public ValueMarkerView(Context context, int layoutResource, String unit) {
        super(context, layoutResource);
        valueText = findViewById(ViewIds.markerText);
        this.unit = unit;
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally on the point and lifts it by its full height. A 120×40
        // view gives an offset of (-60, -40), so the popup sits just above the highlight.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        if (entry instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) entry;
            // The arguments ask for zero decimal digits with thousands separators, so a high of
            // 12345.6 is shown as a whole number with grouping.
            valueText.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            // The unit is appended as is, so a null unit is concatenated as the text "null".
            valueText.setText(NumberFormats.formatThousands(entry.getY()) + unit);
        }
        // The parent call comes after the text is set so the view is measured and laid out with
        // the new text, which getOffset then reads.
        super.refreshContent(entry, highlight);
    }
}
