// Stand-in for Google Maps' SupportMapFragment (play-services-maps needs Google Play services on the phone).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is a plain drawn map (see GoogleMap); the map is handed to the callbacks
 * on the main thread once the view exists.
 */
public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(inflater.getContext());
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            getMapAsync(callback);
        }
        mPendingCallbacks.clear();
        return mMap.getView();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mPendingCallbacks.add(callback);
        } else {
            final GoogleMap map = mMap;
            mHandler.post(() -> callback.onMapReady(map));
        }
    }
}
