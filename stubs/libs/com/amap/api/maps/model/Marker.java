// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Marker), which the registry does not serve. A plain
// stand-in holding its MarkerOptions; animations are kept, not played (the map draws nothing).
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

public final class Marker {
    private final MarkerOptions mOptions;
    private boolean mClickable = true;
    private Animation mAnimation;

    /** Made by AMap.addMarker. */
    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public String getSnippet() {
        return mOptions.snippet;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    public boolean startAnimation() {
        return mAnimation != null;
    }
}
