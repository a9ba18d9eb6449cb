// Plain stand-in for the Baidu map SDK's MapPoi (the SDK is not served).
package com.baidu.mapapi.map;

/**
 * A point of interest on the map. The stand-in map shows no POIs, so none is ever handed out;
 * the type exists for {@link BaiduMap.OnMapClickListener}.
 */
public class MapPoi {
}
