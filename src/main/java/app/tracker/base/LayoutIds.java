/*
 * Layout ids for the cup chart and its remark, the later-view chart, the progress indicator item
 * and the unit marker, under camelCase names read from the project tracker module's R.
 */
package app.tracker.base;

import com.brireno.moduleprojecttracker.R;

/**
 * Layouts of the tracker chart and timeline widgets.
 */
public final class LayoutIds {
    public static final int chartCup = R.layout.chart_cup;
    public static final int chartLaterView = R.layout.chart_later_view;
    public static final int layoutCupRemark = R.layout.layout_cup_remark;
    public static final int layoutIndicatorProgressItem = R.layout.layout_indicator_progress_item;
    public static final int layoutUnitMarker = R.layout.layout_unit_marker;

    private LayoutIds() {
    }
}
