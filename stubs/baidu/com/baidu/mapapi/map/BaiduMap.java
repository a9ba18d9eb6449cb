// Plain stand-in for the Baidu map SDK's BaiduMap (the SDK is not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one {@link MapView}: its centre, its markers and its listeners. There is a single
 * map type and no my-location layer, so those settings are accepted without effect.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Called with the point under a tap, or with a POI when one is tapped. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    /** Called once, after the map's first layout. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    LatLng center = new LatLng(39.915, 116.404);
    final List<MarkerOptions> markers = new ArrayList<>();
    OnMapClickListener clickListener;
    OnMapLoadedCallback loadedCallback;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /**
     * Returns nothing, whereas the real addOverlay returns the Overlay it adds.
     */
    public void addOverlay(OverlayOptions options) {
        markers.add((MarkerOptions) options);
        view.invalidate();
    }

    /** Moves the centre at once; the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        center = update.target;
        view.invalidate();
    }
}
