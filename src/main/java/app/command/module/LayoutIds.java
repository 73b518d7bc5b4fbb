/*
 * Layout ids for the mixture chart widget, the one-up widget and the series marker, copied from
 * the command module's R.
 */
package app.command.module;

import com.brireno.modulecommand.R;

/**
 * Layouts of the command module.
 */
public final class LayoutIds {
    public static final int marker_series = R.layout.marker_series;
    public static final int widget_mixture_chart = R.layout.widget_mixture_chart;
    public static final int widget_one_up = R.layout.widget_one_up;

    private LayoutIds() {
    }
}
