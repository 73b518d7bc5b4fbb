/*
 * Re-exports two R layout ids as constants, so callers here need not import that R.
 */
package common.lib.res;

import com.brireno.moduleprojecttracker.R;

/**
 * Layouts of the tracker trend chart.
 */
public final class LayoutIds {
    public static final int chartMarker = R.layout.chart_marker;
    public static final int trendWidget = R.layout.trend_widget;

    private LayoutIds() {
    }
}
