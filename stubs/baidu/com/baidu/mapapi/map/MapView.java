// Plain stand-in for the Baidu map SDK's MapView (the SDK is not served): a blank map that shows
// markers as dots and turns taps into points.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

/**
 * Maps screen positions linearly to points around the map's centre, at a fixed
 * {@link #DEGREES_PER_PIXEL}: right is east, down is south.
 */
public class MapView extends View {
    /**
     * One fixed scale with no zoom, unlike the real map's zoom levels.
     */
    static final double DEGREES_PER_PIXEL = 0.0001;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private boolean loaded;
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        dotPaint.setColor(Color.RED);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to resume: the stand-in draws on demand. */
    public void onResume() {
    }

    /** Nothing to pause: the stand-in draws on demand. */
    public void onPause() {
    }

    /** Drops the markers and listeners. */
    public void onDestroy() {
        map.markers.clear();
        map.clickListener = null;
        map.loadedCallback = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (map.loadedCallback != null) {
                        map.loadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (MarkerOptions marker : map.markers) {
            float x = (float) (getWidth() / 2.0 + (marker.position.longitude - map.center.longitude) / DEGREES_PER_PIXEL);
            float y = (float) (getHeight() / 2.0 - (marker.position.latitude - map.center.latitude) / DEGREES_PER_PIXEL);
            canvas.drawCircle(x, y, radius, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap is handled: a move past the touch slop drops the tap and never pans, while
        // the real MapView pans and zooms under gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performClick();
                    if (map.clickListener != null) {
                        map.clickListener.onMapClick(toLatLng(event.getX(), event.getY()));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private LatLng toLatLng(float x, float y) {
        return new LatLng(map.center.latitude - (y - getHeight() / 2.0) * DEGREES_PER_PIXEL,
                map.center.longitude + (x - getWidth() / 2.0) * DEGREES_PER_PIXEL);
    }
}
