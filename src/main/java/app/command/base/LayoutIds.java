/*
 * Layout ids for the line chart widget and its two marker views, copied from the command module's
 * R.
 */
package app.command.base;

import com.brireno.modulecommand.R;

/**
 * Layouts of the command module.
 */
public final class LayoutIds {
    public static final int line_chart_widget = R.layout.line_chart_widget;
    public static final int marker_line = R.layout.marker_line;
    public static final int marker_widget = R.layout.marker_widget;

    private LayoutIds() {
    }
}
