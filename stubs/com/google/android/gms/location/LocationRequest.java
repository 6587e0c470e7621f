// Stand-in for Play services' LocationRequest (the fused location provider needs Google Play services on the phone).
package com.google.android.gms.location;

public final class LocationRequest {
    /** The real request's default interval: an update an hour. */
    long mIntervalMillis = 60 * 60 * 1000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
