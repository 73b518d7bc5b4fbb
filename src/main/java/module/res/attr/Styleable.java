/*
 * Re-exports the R styleable arrays and index constants of two custom views of the travel module.
 */
package module.res.attr;

import com.brireno.moduletravel.R;

/**
 * Attributes of the travel charts RingChar and HorizontalProgressVIew.
 */
public final class Styleable {
    /**
     * obtainStyledAttributes takes the array, and each index below reads one attribute from the
     * TypedArray it returns, so arrays and indices must come from the same R.
     */
    public static final int[] RingChar = R.styleable.RingChar;
    public static final int RingChar_ringRadius = R.styleable.RingChar_ringRadius;
    public static final int RingChar_ringWidth = R.styleable.RingChar_ringWidth;
    public static final int RingChar_lineWidth = R.styleable.RingChar_lineWidth;
    public static final int RingChar_tradeTextSize = R.styleable.RingChar_tradeTextSize;
    public static final int RingChar_percentTextSize = R.styleable.RingChar_percentTextSize;
    public static final int[] HorizontalProgressVIew = R.styleable.HorizontalProgressVIew;
    public static final int HorizontalProgressVIew_progressColor = R.styleable.HorizontalProgressVIew_progressColor;
    public static final int HorizontalProgressVIew_progressLineWidth = R.styleable.HorizontalProgressVIew_progressLineWidth;

    private Styleable() {
    }
}
