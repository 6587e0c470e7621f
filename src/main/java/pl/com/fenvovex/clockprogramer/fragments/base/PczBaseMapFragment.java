/*
 * Adds map and location handling on top of the screen base fragment. The host must implement
 * OnMapContextProvider, which supplies the GoogleMap and reports which fragment last configured
 * it. Location comes from the fused location client in two ways: continuous updates between
 * onResume and onPause, and the one-off fetchLastLocation. Both paths need coarse location
 * permission, both store the result in lastLocation, and both pass it to the updateLocation hook.
 * The map event methods are empty hooks for subclasses.
 */
package pl.com.fenvovex.clockprogramer.fragments.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;

public class PczBaseMapFragment extends PczBaseScreenFragment {
    /**
     * Set true only by confWithMap and never reset here.
     */
    private boolean mIsMapLoaded = false;

    /**
     * Cache shared by the one-off fetch and the continuous updates. It can go back to null if the
     * last known location is unavailable.
     */
    protected Location lastLocation = null;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Lets several map fragments share one GoogleMap owned by the host, with getLastMapContext
     * naming the fragment currently using it.
     */
    private OnMapContextProvider mOnMapContextProvider;

    public interface OnMapContextProvider {
        GoogleMap getGoogleMap();

        PczBaseMapFragment getLastMapContext();

        boolean checkStoragePermission();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContextActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Checked at attach time so getMapContextProvider is non-null afterwards.
        if (context instanceof OnMapContextProvider) {
            mOnMapContextProvider = (OnMapContextProvider) context;
        } else {
            throw new IllegalStateException("Activity must implement OnMapContextProvider interface");
        }
    }

    public void onMapLongClick(LatLng position) {
    }

    /**
     * Returning false reports the click as not consumed.
     */
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public void confWithMapIfNewContext(GoogleMap map) {

    }

    /**
     * The base version only records that the map was configured, so an override that skips super
     * leaves isMapLoaded false.
     */
    public void confWithMap(GoogleMap map, PczBaseMapFragment baseMapFragment) {
        mIsMapLoaded = true;
    }

    /**
     * Compares by identity: this is true only when the provider reports this exact instance as the
     * last map user.
     */
    public boolean hasMapContext() {
        return getMapContextProvider().getLastMapContext() == this;
    }

    protected OnMapContextProvider getMapContextProvider() {
        return mOnMapContextProvider;
    }

    /**
     * Resets padding, removes every marker and overlay, and turns off three UI controls, so the
     * next fragment starts from a blank map. A null map is ignored.
     */
    protected void clearMapState(GoogleMap map) {
        if (map != null) {
            map.setPadding(0, 0, 0, 0);
            map.clear();

            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    public boolean isMapLoaded() {
        return mIsMapLoaded;
    }

    /**
     * Uses the cached location if present, otherwise fetches the last known one
     */
    protected void fetchLastLocation() {
        Log.d(TAG, "fetchLastLocation()");

        // When a location is cached, the permission check is skipped and updateLocation is called
        // right away.
        if (lastLocation == null) {
            Log.d(TAG, "fetchLastLocation(), location null");
            // Without permission nothing happens at all, and updateLocation is not called.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "fetchLastLocation(), permission ok");
                // The listener is bound to the activity, so the Tasks API drops it when that
                // activity stops.
                fusedLocationClient.getLastLocation().addOnSuccessListener(getContextActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            Log.d(TAG, "fetchLastLocation(), last location: " + location.toString());
                        }
                        // Stores even a null result, so updateLocation may receive null and the
                        // next call tries the fetch again.
                        lastLocation = location;
                        updateLocation(location);
                    }
                });
            }
        } else {
            updateLocation(lastLocation);
        }
    }

    /**
     * Kept as a single field because removeLocationUpdates matches the callback passed to
     * requestLocationUpdates by identity.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            Location location = locationResult.getLastLocation();
            lastLocation = location;
            updateLocation(location);
        }
    };


    /**
     * Empty hook. In both location paths it is called on the main thread, so subclasses may update
     * views here.
     */
    protected void updateLocation(Location location) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated in the lifecycle, so fusedLocationClient already exists by this
        // point.
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }


    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(getContextActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Uses the default request parameters and delivers results on the main looper.
            fusedLocationClient.requestLocationUpdates(LocationRequest.create(),
                    locationCallback,
                    Looper.getMainLooper());
        }
    }

    private void stopLocationUpdates() {
        // Called even if updates were never started, for example when permission was denied.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }


    @Override
    protected boolean isEventsBlocking() {
        // Map screens leave their root view without the click-swallowing listener.
        return false;
    }
}
