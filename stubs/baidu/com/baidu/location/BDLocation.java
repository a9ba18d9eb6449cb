// Plain stand-in for the Baidu location SDK's BDLocation (the SDK is not served).
package com.baidu.location;

/**
 * One result of a {@link LocationClient}: a type code (61 for a device fix, 62 for no fix) and,
 * for a fix, its coordinates. A failed result has coordinates 0 and no city code.
 */
public class BDLocation {
    /** A position from the device's location providers. */
    public static final int TypeGpsLocation = 61;
    /** No position could be determined. */
    public static final int TypeCriteriaException = 62;
    /** A position from the SDK's offline data; this stand-in gives none. */
    public static final int TypeOffLineLocation = 66;
    /** A position from the SDK's network service; this stand-in gives none. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The device's providers know no city, so this stand-in never has a city code. */
    public String getCityCode() {
        return null;
    }
}
