// Plain stand-in for the Baidu map SDK's BitmapDescriptorFactory (the SDK is not served).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
