package app.module.base;

import com.brireno.moduleprojecttracker.R;

/**
 * Views of the tracker combined chart.
 */
public final class ViewIds {
    public static final int chartView = R.id.chartView;

    private ViewIds() {
    }
}
