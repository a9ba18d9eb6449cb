// Plain stand-in for the Baidu map SDK's MarkerOptions (the SDK is not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker at one point. The stand-in map draws it as a dot and cannot drag it.
 */
public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Optional here; the real SDK rejects markers without an icon.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
