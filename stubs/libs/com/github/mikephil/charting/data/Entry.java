// Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting), which the registry does not serve:
// Entry, one data point (x, y).
package com.github.mikephil.charting.data;

public class Entry {

    private float x = 0f;
    private float y = 0f;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
