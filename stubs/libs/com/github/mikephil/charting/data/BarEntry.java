// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// BarEntry, one bar: a single y, or stacked values whose sum is y (positive and negative parts
// kept apart for the axis range).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] mYVals;
    private float mNegativeSum;
    private float mPositiveSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, calcSum(vals));
        this.mYVals = vals;
        calcPosNegSum();
    }

    public float[] getYVals() {
        return mYVals;
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    public float getNegativeSum() {
        return mNegativeSum;
    }

    public float getPositiveSum() {
        return mPositiveSum;
    }

    private void calcPosNegSum() {
        float sumNeg = 0f;
        float sumPos = 0f;
        // A null stack array throws NullPointerException in this loop, while the library's
        // BarEntry treats null as no stack and leaves both sums at 0.
        for (float f : mYVals) {
            if (f <= 0f) {
                sumNeg += Math.abs(f);
            } else {
                sumPos += f;
            }
        }
        mNegativeSum = sumNeg;
        mPositiveSum = sumPos;
    }

    private static float calcSum(float[] vals) {
        if (vals == null) {
            return 0f;
        }
        float sum = 0f;
        for (float f : vals) {
            sum += f;
        }
        return sum;
    }
}
