// Plain stand-in for the Baidu map SDK's OverlayOptions (the SDK is not served).
package com.baidu.mapapi.map;

/**
 * Description of something drawn over the map; {@link MarkerOptions} is the only kind.
 */
public abstract class OverlayOptions {
}
