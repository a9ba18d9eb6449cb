/*
 * Sets up process-wide state when the app starts: device and client details are copied into the
 * static HeaderData fields, and Fresco is initialised. Two further steps are public and left to
 * callers: initPermissionData adds the IMEI, and location runs a one-shot Baidu location fix that
 * stores longitude, latitude and city code in HeaderData.
 */
package com.lanrodex.business;

import android.app.Application;

import com.android.library.base.HeaderData;
import com.android.library.util.ApnUtil;
import com.android.library.util.NormalUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.backends.pipeline.Fresco;

public class BusinessApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        initData();

        Fresco.initialize(this);
    }

    private void initData() {

        // Each value is read once at startup; nothing in this class refreshes it later, so a
        // network switch, for example, is not reflected here.
        HeaderData.NET_TYPE = ApnUtil.getNetTypeName(this);
        HeaderData.CLIENT_VERSION = NormalUtil.getAppVersionName(this);
        HeaderData.SCREEN_WIDTH = NormalUtil.getScreenWidth(this);
        HeaderData.SCREEN_HEIGHT = NormalUtil.getScreenHeight(this);
        HeaderData.SYSTEM_VERSION = NormalUtil.getSystemVersion();
        HeaderData.SYSTEM_LEAVEL = NormalUtil.getSystemVersionLevel();
        HeaderData.MOBILE_NAME = NormalUtil.getPhoneName();
    }

    public void initPermissionData() {
        // Kept apart from initData so the IMEI is read only when a caller invokes this method, not
        // at startup.
        HeaderData.IMEI = NormalUtil.getIMEI(this);
    }

    public void location() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates come back in Baidu's bd09ll latitude/longitude system.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix rather than periodic updates; the listener also
        // stops the client after its first callback.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        LocationClient locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                int resultCode = bdLocation.getLocType();
                // only these result types carry a usable position
                if (resultCode == BDLocation.TypeGpsLocation || resultCode == BDLocation.TypeOffLineLocation || resultCode == BDLocation.TypeNetWorkLocation) {
                    HeaderData.LNG = bdLocation.getLongitude();
                    HeaderData.LAT = bdLocation.getLatitude();
                    HeaderData.CITY_CODE = bdLocation.getCityCode();
                }
                // Stopping runs on every callback, so a failed fix leaves the earlier HeaderData
                // position unchanged and no retry follows.
                locationClient.stop();
            }
        });
        locationClient.setLocOption(option);
        locationClient.start();
    }
}
