// Stand-in for Play services' LocationCallback (the fused location provider needs Google Play services on the phone).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
