/*
 * Gives the chart colour array resource id a constant outside R.
 */
package app;

import com.brireno.modulecommand.R;

/**
 * Arrays of the dashboard chart summary.
 */
public final class ArrayIds {
    public static final int chart_colors = R.array.chart_colors;

    private ArrayIds() {
    }
}
