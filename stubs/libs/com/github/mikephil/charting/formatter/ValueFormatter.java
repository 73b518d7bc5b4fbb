// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// ValueFormatter, turns axis values and entry values into the label text the charts draw.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

public abstract class ValueFormatter {

    /** The text for a value; every other label method hands on to this one unless overridden. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** The label of an axis value. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** The value text drawn at a bar. */
    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }

    /** The value text drawn at a line point. */
    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }
}
