// Plain stand-in for the Baidu location SDK's BDLocationListener (the SDK is not served).
package com.baidu.location;

/**
 * Receives the fixes a {@link LocationClient} delivers, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
