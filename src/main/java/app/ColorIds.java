/*
 * Holds the colour resource ids for the dashboard charts and the old tracker rank list. They are
 * copied from the command module's R so that callers use these names instead of R.
 */
package app;

import com.brireno.modulecommand.R;

/**
 * Colours of the dashboard bar/line charts.
 */
public final class ColorIds {
    public static final int axis_text = R.color.axis_text;
    public static final int chart_highlight = R.color.chart_highlight;
    public static final int chart_line = R.color.chart_line;
    public static final int grid_line = R.color.grid_line;

    // old tracker rank (app.projectdetail.channel)
    public static final int rank_highlight = R.color.rank_highlight;

    private ColorIds() {
    }
}
