// Plain stand-in for the Baidu location SDK's LocationClient (the SDK is not served): a location
// device that reports the platform LocationManager's last known position.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * On {@link #start()} reads the last known position (GPS first when the option opens it, then
 * network) and delivers it once to every listener on the main thread, as type 61; with no
 * position or no permission, delivers a type 62 result without coordinates. Nothing is delivered
 * once {@link #stop()} has been called.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        final BDLocation result = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (option.openGps) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            // A failed result carries 0 for both coordinates here; the real SDK reports 4.9E-324
            // for both on failure.
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
        }
        // A position from the network provider is also reported as 61 here, whereas the real SDK
        // reports network positions as 161.
        return new BDLocation(BDLocation.TypeGpsLocation, location.getLatitude(), location.getLongitude());
    }
}
