/*
 * Re-exports one R colour id of the tracker module as a constant.
 */
package common.lib.res;

import com.brireno.moduleprojecttracker.R;

/**
 * Colours of the tracker trend chart.
 */
public final class ColorIds {
    public static final int chartHighlight = R.color.chart_highlight;

    private ColorIds() {
    }
}
