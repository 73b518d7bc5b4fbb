/*
 * Re-exports the IndicatorView styleable array and its attribute indices under shorter names.
 */
package res.values.attrs;

import com.brireno.moduleprojecttracker.R;

/**
 * Attributes of the tracker IndicatorView.
 */
public final class IndicatorStyleable {
    /**
     * Pass indicatorAttrs to obtainStyledAttributes; each int below indexes the TypedArray it
     * returns, so innerColor, for example, reads IndicatorView_innerColor.
     */
    public static final int[] indicatorAttrs = R.styleable.IndicatorView;
    public static final int icon = R.styleable.IndicatorView_icon;
    public static final int innerColor = R.styleable.IndicatorView_innerColor;
    public static final int innerRadius = R.styleable.IndicatorView_innerRadius;
    public static final int middleColor = R.styleable.IndicatorView_middleColor;
    public static final int middleRadius = R.styleable.IndicatorView_middleRadius;
    public static final int outerColor = R.styleable.IndicatorView_outerColor;
    public static final int outerRadius = R.styleable.IndicatorView_outerRadius;

    private IndicatorStyleable() {
    }
}
