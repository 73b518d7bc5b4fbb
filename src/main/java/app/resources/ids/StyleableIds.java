/*
 * Exposes the full ring chart styleable array and its attribute indexes from the command module's
 * R.
 */
package app.resources.ids;

import com.brireno.modulecommand.R;

/**
 * Attributes of the ring charts (styleable ProgressChart).
 */
public final class StyleableIds {
    /**
     * This is a superset of GapProgressChartAttrs, adding bgStrokeWidth, showLabels and
     * startAngle. Both classes read the same R entries, so the fields they share hold equal
     * values.
     */
    public static final int[] ProgressChart = R.styleable.ProgressChart;
    public static final int arcColor = R.styleable.ProgressChart_arcColor;
    public static final int bgColor = R.styleable.ProgressChart_bgColor;
    public static final int bgStrokeWidth = R.styleable.ProgressChart_bgStrokeWidth;
    public static final int gradientEndColor = R.styleable.ProgressChart_gradientEndColor;
    public static final int gradientStartColor = R.styleable.ProgressChart_gradientStartColor;
    public static final int progress = R.styleable.ProgressChart_progress;
    public static final int showLabels = R.styleable.ProgressChart_showLabels;
    public static final int startAngle = R.styleable.ProgressChart_startAngle;
    public static final int strokeWidth = R.styleable.ProgressChart_strokeWidth;

    private StyleableIds() {
    }
}
