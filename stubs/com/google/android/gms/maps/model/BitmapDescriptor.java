// Stand-in for Google Maps' BitmapDescriptor (play-services-maps needs Google Play services on the phone).
package com.google.android.gms.maps.model;

/**
 * The image of a marker: a drawable resource of the app.
 */
public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
