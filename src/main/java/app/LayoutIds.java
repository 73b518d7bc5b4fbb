/*
 * Gathers the dashboard widget layouts and the old tracker list and rank layouts of the command
 * module's R into one place, so screens inflate them through this class. The fields only copy ids
 * and inflate nothing.
 */
package app;

import com.brireno.modulecommand.R;

/**
 * Layouts of the dashboard widgets.
 */
public final class LayoutIds {
    public static final int chart_summary = R.layout.chart_summary;
    public static final int content_series_month = R.layout.content_series_month;
    public static final int detail_list = R.layout.detail_list;
    public static final int marker_view = R.layout.marker_view;
    public static final int widget_bar_line = R.layout.widget_bar_line;
    public static final int widget_card_view = R.layout.widget_card_view;
    public static final int widget_colors_card = R.layout.widget_colors_card;
    public static final int widget_description = R.layout.widget_description;

    // old tracker list and rank (app.projectdetail.channel)
    public static final int fragment_project_list = R.layout.fragment_project_list;
    public static final int fragment_project_rank = R.layout.fragment_project_rank;
    public static final int item_rank = R.layout.item_rank;
    public static final int layout_rank_card = R.layout.layout_rank_card;

    /**
     * The private constructor keeps the class from being instantiated outside it, since it only
     * holds static ids.
     */
    private LayoutIds() {
    }
}
