// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// CandleEntry, a candle (shadow high/low, open, close); y is the middle of the shadow.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private float mShadowHigh;
    private float mShadowLow;

    /**
     * Open and close are ignored in this stub, while the library's CandleEntry stores them for
     * getOpen and getClose.
     */
    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        this.mShadowHigh = shadowH;
        this.mShadowLow = shadowL;
    }

    public float getHigh() {
        return mShadowHigh;
    }
}
