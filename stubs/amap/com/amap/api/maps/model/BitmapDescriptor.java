// Stand-in for AMap's 3D map SDK: a marker's icon, kept as the resource it came from.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the icon's resource, for a test to look at. */
    public int getResourceId() {
        return resourceId;
    }
}
