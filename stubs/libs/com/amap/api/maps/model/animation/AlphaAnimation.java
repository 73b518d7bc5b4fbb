// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.animation.AlphaAnimation), which the registry does
// not serve. A plain stand-in.
package com.amap.api.maps.model.animation;

public class AlphaAnimation extends Animation {
    final float fromAlpha;
    final float toAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }
}
