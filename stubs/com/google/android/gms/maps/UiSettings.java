// Stand-in for Google Maps' UiSettings (play-services-maps needs Google Play services on the phone).
package com.google.android.gms.maps;

/**
 * The stand-in map draws none of these controls; it only keeps what was asked for.
 */
public final class UiSettings {
    private boolean mMapToolbarEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    private boolean mZoomControlsEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
