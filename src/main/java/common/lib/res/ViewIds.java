package common.lib.res;

import com.brireno.moduleprojecttracker.R;

/**
 * Views of the tracker trend chart.
 */
public final class ViewIds {
    public static final int lineChart = R.id.lineChart;

    private ViewIds() {
    }
}
