/*
 * Shows where the clock is set to be: a label with the UTC offset and the country and city name,
 * and a map with a marker. Both read the app-wide DeviceModel. The host must call
 * init(AstroDataLocInterface), which fetches the map asynchronously from the host activity's
 * SupportMapFragment; onMapReady then calls confWithMap to place the marker. onResume and
 * setVisibility(VISIBLE) redo the label and the marker. When no location is set, the marker falls
 * back to the phone's last known location from the fused location client, which needs the
 * coarse-location permission.
 */
package pl.com.fenvovex.clockprogramer.views.pcz527;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.LocationUtils;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class AstroDataLocView extends LinearLayout {

    private final String TAG = "AstroDataLocView";
    /**
     * Request code handed to the Play services error dialog so the host can recognise its result.
     */
    final int RQS_GooglePlayServices = 1;

    private CustomTextView mTvLocationName;
    private CustomTextView mTvChangeLoc;
    private CustomTextView mTvUtc;
    private View mMapCover;

    /**
     * Stays null until onMapReady runs; onResume and setVisibility skip the marker refresh while
     * it is null.
     */
    private GoogleMap googleMap;
    /**
     * Reset to null by confWithMap after clear(), which removes every marker, so addOrUpdateMarker
     * then creates a new one instead of moving a removed one.
     */
    private Marker mMarker;

    private AstroDataLocInterface astroDataLocInterface;

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Cached after the first successful lookup; while it is set, fetchLastLocation reuses it and
     * makes no new request.
     */
    protected Location lastLocation = null;

    public AstroDataLocView(Context context) {
        super(context);
        init();
    }

    public AstroDataLocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors and only builds the views and the location client; the map waits
     * for init(AstroDataLocInterface).
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astro_data_loc, this, true);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        initControls();
        initEvents();
    }

    private void initControls() {
        mTvChangeLoc = (CustomTextView) findViewById(R.id.astronomyCityChange);
        mMapCover = findViewById(R.id.mapCover);
        mTvUtc = (CustomTextView) findViewById(R.id.astronomyUtc);
        mTvLocationName = (CustomTextView) findViewById(R.id.astronomyInfoCity);
    }

    private void initEvents() {
        mTvChangeLoc.setOnClickListener(onClickListener);
        mMapCover.setOnClickListener(onClickListener);
    }

    /**
     * Refreshes the label text every time, but the marker only once the map exists.
     */
    public void onResume() {
        bindData();
        if (googleMap != null) {
            confWithMap(googleMap);
        }
    }

    /**
     * The map cover and the change label open the same location screen and differ only in the
     * boolean they pass: false for the cover, true for the label.
     */
    private OnClickListener onClickListener = view -> {
            if (view.getId() == R.id.mapCover) {
                NavigationUtils.goToLocationActivity(getContext(), false);
            } else if (view.getId() == R.id.astronomyCityChange) {
                NavigationUtils.goToLocationActivity(getContext(), true);
            }
    };

    /**
     * Does nothing; it exists so AstroDataView can forward channel updates to all of its tabs
     * alike.
     */
    public void updateChannel(boolean isNeedAlert) {}

    /**
     * Falls back to a fresh DeviceModel when none is loaded, so the labels still show default
     * values. The UTC value is divided by ten: a stored 20 shows as "2.0" and -35 shows as "-3.5".
     */
    public void bindData() {
        DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
        if (deviceModel == null) {
            deviceModel = new DeviceModel();
        }

        mTvUtc.setText(String.valueOf(deviceModel.getUtc() / 10.0f));
        // A user-defined location has no country or city to name, so a fixed string is shown
        // instead.
        if (deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS) {
            mTvLocationName.setText(R.string.astronomy_main_info_user_location);
        } else {
            City city = getCity(deviceModel.getCountryEnum(), deviceModel.getTownCode());

            Country country = PczConfiguratorApp.getCountry(deviceModel.getCountryEnum());
            // Builds "Country, City". With only the country known it becomes "Country, " with the
            // separator left in; with neither known it is empty and is replaced by the no-data
            // string.
            String locationName = "";
            if (country != null) {
                locationName += country.getName() + ", ";
            }
            if (city != null) {
                locationName += city.getName();
            }
            if (locationName.length() == 0) {
                locationName = getContext().getString(R.string.no_data);
            }

            mTvLocationName.setText(locationName);
        }
    }

    private City getCity(CountryEnum countryEnum, int townId) {
        return PczConfiguratorApp.getCity(countryEnum, townId);
    }

    public interface AstroDataLocInterface {
        public FragmentActivity getActivity();
    }

    /**
     * Must be called before any location lookup, because fetchLastLocation registers its listener
     * on this interface's activity.
     */
    public void init(final AstroDataLocInterface astroDataLocInterface) {
        this.astroDataLocInterface = astroDataLocInterface;
        setUpMapIfNeeded();
    }

    /**
     * Returns early without an interface, since both the error dialog and the map fragment lookup
     * need its activity.
     */
    private void setUpMapIfNeeded() {
        if (astroDataLocInterface == null) {
            return;
        }
        int resultCode = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(astroDataLocInterface.getActivity(),
                    resultCode, RQS_GooglePlayServices);
        }

        // The map is only requested while none has been obtained, so repeated calls, such as after
        // a permission grant, do not register another callback.
        if (googleMap == null) { // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) astroDataLocInterface.getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(
                    new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Stores the map before calling confWithMap, because addOrUpdateMarker
                            // and its posted camera move use the field, not the parameter.
                            MapsInitializer.initialize(getContext());
                            AstroDataLocView.this.googleMap = googleMap;

                            googleMap.getUiSettings().setMapToolbarEnabled(false);

                            googleMap.setPadding(0, 0, 0, 0);
                            googleMap.clear();
                            googleMap.getUiSettings().setMapToolbarEnabled(false);
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            googleMap.getUiSettings().setZoomControlsEnabled(false);

                            confWithMap(googleMap);
                        }
                    });
        }
        Log.d(TAG, String.format("setUpMapIfNeeded(): googleMap[%s]", googleMap));
    }

    /**
     * Ignores the request code and results and checks the permission again directly; when it is
     * granted, map setup is retried.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setUpMapIfNeeded();
        }
    }

    /**
     * Chooses the marker position. With no device model, it uses the phone's location. A user
     * location whose four coordinate parts are all zero also uses the phone's location. Any other
     * user location is converted from degrees and minutes. A country selection uses the stored
     * city's position. Any exception falls back to the phone's location, including a missing city
     * or a marker that could not be created.
     */
    public void confWithMap(GoogleMap gm) {
        Log.d(TAG, "confWithMapIfNewContext()");
        gm.clear();
        mMarker = null;
        // The my-location layer needs the permission, so it is enabled only when the permission is
        // granted; its button is turned off either way.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gm.setMyLocationEnabled(true);
        }
        gm.getUiSettings().setMyLocationButtonEnabled(false);

        // add marker location
        DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
        if (deviceModel == null) {
            myLocation();
            return;
        }
        try {
            if (deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS) {
                // All four parts being zero is taken to mean no user coordinates have been
                // entered, for example deg 0 / min 0 for both latitude and longitude.
                if (deviceModel.getLongMin() == 0 && deviceModel.getLongDeg() == 0
                        && deviceModel.getLatMin() == 0 && deviceModel.getLatDeg() == 0) {
                    // show my location in google map
                    myLocation();
                } else {
                    // show location in google map, from device settings
                    LatLng latLng = LocationUtils.getFormattedLatLng(deviceModel.getLatDeg(),
                            deviceModel.getLatMin(),
                            deviceModel.getLongDeg(),
                            deviceModel.getLongMin());
                    addOrUpdateMarker(latLng);
                    gm.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
                }
            } else {
                City city = getCity(deviceModel.getCountryEnum(), deviceModel.getTownCode());
                addOrUpdateMarker(city.getPosition());
                gm.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
            }
        } catch(Exception e) {
            Log.e(TAG, "error formatted latLng", e);
            // show my location in google map
            myLocation();
        }
    }

    /**
     * Uses the googleMap field rather than a passed map. If marker creation throws, the error is
     * logged and mMarker stays null.
     */
    private void addOrUpdateMarker(LatLng latLng) {
        if (mMarker == null) {
            // add marker
            try {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                mMarker = googleMap.addMarker(markerOptions);
            } catch (Exception e) {
                Log.e(TAG, "addOrUpdateMarker(), error", e);
            }
        } else {
            mMarker.setPosition(latLng);
        }

        // Posted to the view's queue, so the camera moves after the current work finishes, even if
        // the marker could not be created. Without the map yet, onMapReady places it later.
        AstroDataLocView.this.post(new Runnable() {
            @Override
            public void run() {
                if (googleMap != null)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        });
    }

    /**
     * When nothing is cached, fetchLastLocation only starts an asynchronous request, so
     * lastLocation is still null here and the success listener places the marker later through
     * updateLocation. When a location is cached, the marker is set twice to the same position.
     */
    private void myLocation() {
        fetchLastLocation();
        if ( lastLocation != null) {
            addOrUpdateMarker(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
    }

    /**
     * The permission is checked inline before getLastLocation, so the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    protected void fetchLastLocation() {
        // The listener is tied to the host activity. Without the permission no request is made,
        // and no fallback marker appears.
        if (lastLocation == null) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(astroDataLocInterface.getActivity(), location -> {
                            // Got last known location. In some rare situations this can be null.
                            lastLocation = location;
                            updateLocation(location);
                        });
            }
        } else {
            updateLocation(lastLocation);
        }
    }

    /**
     * The last known location can be null, for example when the device has no recent fix; no
     * marker is placed then.
     */
    void updateLocation(Location location) {
        if (location != null) {
            addOrUpdateMarker(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing this tab re-centres the marker on the device's location, or on the phone's when
        // none is set; before the map is ready, onMapReady does it.
        if (visibility == VISIBLE && googleMap != null) {
            confWithMap(googleMap);
        }
    }
}
