// Plain stand-in for the Baidu map SDK's MyLocationConfiguration (the SDK is not served).
package com.baidu.mapapi.map;

/**
 * How the my-location layer is shown. The stand-in map has no my-location layer, so the values
 * are only kept.
 */
public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
