/*
 * Gives tracker chart colours camelCase names: axisText reads R.color.axis_text and highlight
 * reads R.color.chart_highlight.
 */
package app.module.base;

import com.brireno.moduleprojecttracker.R;

/**
 * Colours of the tracker combined chart.
 */
public final class ColorIds {
    public static final int axisText = R.color.axis_text;
    public static final int highlight = R.color.chart_highlight;

    private ColorIds() {
    }
}
