// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.CustomMapStyleOptions), which the registry does not
// serve. A plain stand-in that keeps what is set.
package com.amap.api.maps.model;

/**
 * Stored only: AMap.setCustomMapStyle reads none of them.
 */
public class CustomMapStyleOptions {
    private boolean enable;
    private String styleDataPath;
    private String styleExtraPath;

    public CustomMapStyleOptions setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public CustomMapStyleOptions setStyleDataPath(String styleDataPath) {
        this.styleDataPath = styleDataPath;
        return this;
    }

    public CustomMapStyleOptions setStyleExtraPath(String styleExtraPath) {
        this.styleExtraPath = styleExtraPath;
        return this;
    }
}
