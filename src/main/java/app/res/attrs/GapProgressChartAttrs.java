/*
 * Exposes the ring chart's declare-styleable array and attribute indexes from the command module's
 * R, for reading its XML attributes.
 */
package app.res.attrs;

import com.brireno.modulecommand.R;

/**
 * Attributes of the ring charts (styleable ProgressChart).
 */
public final class GapProgressChartAttrs {
    public static final int arcColor = R.styleable.ProgressChart_arcColor;
    /**
     * This array is what gets passed to obtainStyledAttributes. The other fields are indexes into
     * the TypedArray it returns, not attribute ids.
     */
    public static final int[] attrs = R.styleable.ProgressChart;
    public static final int bgColor = R.styleable.ProgressChart_bgColor;
    public static final int gradientEndColor = R.styleable.ProgressChart_gradientEndColor;
    public static final int gradientStartColor = R.styleable.ProgressChart_gradientStartColor;
    public static final int progress = R.styleable.ProgressChart_progress;
    public static final int strokeWidth = R.styleable.ProgressChart_strokeWidth;

    private GapProgressChartAttrs() {
    }
}
