// Plain stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not served).
package com.baidu.mapapi.map;

/**
 * A marker image, named by its drawable resource. The stand-in map draws markers as dots, so the
 * image itself is never decoded.
 */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
