// Stand-in for Google Maps' Marker (play-services-maps needs Google Play services on the phone).
package com.google.android.gms.maps.model;

/**
 * A marker on a map; moving it redraws the map through the listener the map gives it.
 */
public final class Marker {
    private LatLng mPosition;
    private final int mIconResourceId;
    private final Runnable mOnChanged;

    public Marker(MarkerOptions options, Runnable onChanged) {
        mPosition = options.getPosition();
        mIconResourceId = options.getIconResourceId();
        mOnChanged = onChanged;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOnChanged.run();
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }
}
