// Stand-in for Google Maps' MapsInitializer (play-services-maps needs Google Play services on the phone).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * The stand-in map needs no set-up, so it is always ready.
     */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
