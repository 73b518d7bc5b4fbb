/*
 * Layout ids for the old tracker home activity and its category, compact category, cost outlay,
 * label and risk customer rows, copied from the project tracker module's R.
 */
package app.tracker.module;

import com.brireno.moduleprojecttracker.R;

/**
 * Layouts of the tracker screens, popups and rows.
 */
public final class LayoutIds {
    public static final int activityOldTrackerHome = R.layout.activity_old_tracker_home;
    public static final int item_category = R.layout.item_category;
    public static final int item_category_compact = R.layout.item_category_compact;
    public static final int item_cost_outlay = R.layout.item_cost_outlay;
    public static final int item_label = R.layout.item_label;
    public static final int item_risk_customer = R.layout.item_risk_customer;

    private LayoutIds() {
    }
}
