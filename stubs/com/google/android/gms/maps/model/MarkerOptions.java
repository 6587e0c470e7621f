// Stand-in for Google Maps' MarkerOptions (play-services-maps needs Google Play services on the phone).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * The drawable resource of the icon, 0 when none was set.
     */
    public int getIconResourceId() {
        return mIcon != null ? mIcon.mResourceId : 0;
    }
}
