// Plain stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served).
package com.baidu.location;

/**
 * Options for a {@link LocationClient}. Only the GPS switch changes what the stand-in does; the
 * other settings are accepted for the callers' sake and have no effect here (every request is a
 * single fix, with no address, description or POI data).
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    /** Coordinates are delivered as the device reports them; no conversion is made. */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int span) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    /** Whether the GPS provider is consulted before the network provider. */
    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
