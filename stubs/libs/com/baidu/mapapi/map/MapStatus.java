// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatus), which the registry does not serve.
package com.baidu.mapapi.map;

public final class MapStatus {
    public final float zoom;

    MapStatus(float zoom) {
        this.zoom = zoom;
    }

    public static final class Builder {
        private float zoom;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(zoom);
        }
    }
}
