// Stand-in for Google Maps' GoogleMap (play-services-maps needs Google Play services on the phone).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat map drawn as a plain surface with its markers. The camera target sits in the middle of
 * the area left by the padding, and SPAN_DEGREES of longitude fill that area's width. A long
 * press turns the pressed point into a LatLng for the long-click listener; a tap on a marker goes
 * to the marker-click listener, and when that does not consume it the camera moves to the marker.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    static final float SPAN_DEGREES = 20f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget = new LatLng(0, 0);
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private boolean mMyLocationEnabled;
    private boolean mLoaded;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;

    GoogleMap(Context context) {
        mView = new MapView(context);
    }

    View getView() {
        return mView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mView::invalidate);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        mView.invalidate();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        mView.invalidate();
    }

    /**
     * Like the real map, the my-location layer needs a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mView.getContext();
        if (enabled && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    /**
     * The callback runs once, when the map has been laid out; set after that, it runs at once
     * (posted to the main thread).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (mLoaded) {
            mHandler.post(this::deliverLoaded);
        }
    }

    private void deliverLoaded() {
        OnMapLoadedCallback callback = mOnMapLoadedCallback;
        mOnMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    private float pixelsPerDegree() {
        return Math.max(1, mView.getWidth() - mPaddingLeft - mPaddingRight) / SPAN_DEGREES;
    }

    private float centerX() {
        return mPaddingLeft + (mView.getWidth() - mPaddingLeft - mPaddingRight) / 2f;
    }

    private float centerY() {
        return mPaddingTop + (mView.getHeight() - mPaddingTop - mPaddingBottom) / 2f;
    }

    LatLng fromScreenLocation(float x, float y) {
        return new LatLng(mCameraTarget.latitude - (y - centerY()) / pixelsPerDegree(),
                mCameraTarget.longitude + (x - centerX()) / pixelsPerDegree());
    }

    PointF toScreenLocation(LatLng latLng) {
        double dLng = new LatLng(0, latLng.longitude - mCameraTarget.longitude).longitude;
        return new PointF((float) (centerX() + dLng * pixelsPerDegree()),
                (float) (centerY() - (latLng.latitude - mCameraTarget.latitude) * pixelsPerDegree()));
    }

    private final class MapView extends View {
        private final GestureDetector mGestureDetector;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(170, 211, 223));
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (mOnMapLongClickListener != null) {
                        mOnMapLongClickListener.onMapLongClick(fromScreenLocation(e.getX(), e.getY()));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Marker marker = findMarker(e.getX(), e.getY());
                    // An unconsumed marker tap only recentres the camera here; the real map also
                    // opens the marker's info window.
                    if (marker != null && (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker))) {
                        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    }
                    return marker != null;
                }
            });
        }

        private Marker findMarker(float x, float y) {
            float radius = 24 * getResources().getDisplayMetrics().density;
            for (int i = mMarkers.size() - 1; i >= 0; i--) {
                PointF point = toScreenLocation(mMarkers.get(i).getPosition());
                if (Math.hypot(point.x - x, point.y - y) <= radius) {
                    return mMarkers.get(i);
                }
            }
            return null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Here the map counts as loaded at its first layout, while the real map waits until
            // its tiles have been rendered.
            if (!mLoaded) {
                mLoaded = true;
                mHandler.post(GoogleMap.this::deliverLoaded);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : mMarkers) {
                Drawable icon = marker.getIconResourceId() != 0 ? ContextCompat.getDrawable(getContext(), marker.getIconResourceId()) : null;
                if (icon != null) {
                    PointF point = toScreenLocation(marker.getPosition());
                    int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                    icon.setBounds((int) point.x - w / 2, (int) point.y - h, (int) point.x + w / 2, (int) point.y);
                    icon.draw(canvas);
                }
            }
        }
    }
}
