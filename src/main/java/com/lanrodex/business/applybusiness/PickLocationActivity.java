/*
 * Map screen for choosing one point with the Baidu map and location SDKs. It starts from
 * coordinates passed in as "lat"/"lng" extras, or, when either is 0, from a single device location
 * fix. After that, each map tap moves the marker and the stored point. The right-hand title action
 * returns the current lat/lng with RESULT_OK under the same keys, which the step-two screen reads.
 * The MapView's resume, pause and destroy are forwarded from the activity lifecycle.
 */
package com.lanrodex.business.applybusiness;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lanrodex.business.R;

public class PickLocationActivity extends BaseActivity implements BaiduMap.OnMapClickListener, BaiduMap.OnMapLoadedCallback, BDLocationListener {

    @ViewInject(R.id.map_view)
    MapView mMapView;
    BaiduMap mBaiduMap;
    BitmapDescriptor mCurrentMarker;
    LocationClient mLocClient;
    /**
     * The point returned to the caller. It stays 0 until set by the intent, a location fix or a
     * tap.
     */
    double lat,lng;
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("选择地点");
        // The SDK is initialised before the layout holding the MapView is added.
        SDKInitializer.initialize(getApplicationContext());
        addView(R.layout.activity_pick_location);
        setRightTxt("完成");
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);   // 设置地图模式
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMapLoadedCallback(this);
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_current);
        // The same marker icon serves the location layer config and every marker setMarker places.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, mCurrentMarker);
        mBaiduMap.setMyLocationConfiguration(config);
        lat=getIntent().getDoubleExtra("lat",0);
        lng=getIntent().getDoubleExtra("lng",0);
        // A 0 in either coordinate means there is no starting point, so a fix is requested
        // instead.
        if(lat==0||lng==0){
            location();
        }else{
            setMarker(new LatLng(lat,lng));
        }
    }

    @OnClick(R.id.right_content)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_content:
                // Returns whatever lat/lng currently holds. This may still be 0 if no fix or tap
                // arrived, and the caller treats 0 as unset.
                Intent intent=new Intent();
                intent.putExtra("lat",lat);
                intent.putExtra("lng",lng);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Briefly enables the my-location layer to set fixed accuracy and direction data, then
     * disables it again. The actual point comes from the location client started below.
     */
    private void location() {
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(100).direction(100).build();
        mBaiduMap.setMyLocationData(locData);
        mBaiduMap.setMyLocationEnabled(false);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // GPS on, coordinates in bd09ll to match the Baidu map, and a scan span of 0.
        // onReceiveLocation also stops the client after the first fix.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Each tap replaces the stored point, so lat/lng always match the marker shown.
        lat=latLng.latitude;
        lng=latLng.longitude;
        setMarker(latLng);
    }

    private void setMarker(LatLng latLng){
        // clear removes every overlay so only one marker is shown, and the map then pans to it.
        mBaiduMap.clear();
        OverlayOptions options = new MarkerOptions()
                .position(latLng)  //设置marker的位置
                .icon(mCurrentMarker)  //设置marker图标
                .draggable(false);  //设置手势拖拽
        mBaiduMap.addOverlay(options);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The first non-null fix becomes the point and the client is stopped, so later fixes
        // cannot overwrite a point the user taps afterwards.
        if(bdLocation!=null&&mMapView!=null){
            lat=bdLocation.getLatitude();
            lng=bdLocation.getLongitude();
            setMarker(new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude()));
            mLocClient.stop();
        }
    }
}
