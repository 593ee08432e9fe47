// Stand-in for AMap's 3D map SDK: the map's controls, which the stand-in does not draw.
package com.amap.api.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
