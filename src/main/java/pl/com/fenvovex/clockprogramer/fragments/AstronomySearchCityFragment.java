/*
 * Lets the user pick the location the device model will store. The user can choose a city from an
 * expandable, filterable country list, long-press the map, or use their current position. The
 * write button copies the chosen latitude and longitude (degrees and minutes), town code and UTC
 * offset into the shared DeviceModel, then pops the fragment. For a map point, it first fetches
 * the UTC offset through UtcController. The country list comes from the app-level cache or is
 * parsed from a JSON asset on a background thread. bindData restores the earlier selection from
 * DeviceModel and runs both when the map is configured and when the list arrives.
 */
package pl.com.fenvovex.clockprogramer.fragments;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.LocationExpandableListAdapter;
import pl.com.fenvovex.clockprogramer.connection.UtcController;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseMapFragment;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.UtcData;
import pl.com.fenvovex.clockprogramer.utils.LocationUtils;
import pl.com.fenvovex.clockprogramer.utils.PageTabUtils;
import pl.com.fenvovex.clockprogramer.views.CustomButtonImageView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.melraro.managers.fragmentsswapper.PopParams;
import pl.melraro.utils.PermissionUtils;
import pl.melraro.utils.UiUtils;

public class AstronomySearchCityFragment extends PczBaseMapFragment {

    /**
     * Set to true only in confWithMapIfNewContext. Until then addOrUpdateMarker ignores every
     * call, so a marker requested before the map is configured is dropped, not queued.
     */
    private boolean canAddMarker = false;

    private static final String ARG_LIST = "arg_list";

    private View mRoot;
    private ExpandableListView mElvLocation;
    private LocationExpandableListAdapter mAdapter;
    private EditText mEtSearch;
    private View mSearchContainer;
    private CustomButtonImageView mBtnBack;
    private CustomButtonImageView mBtnWrite;
    private CustomTextView mTvPageList;
    private CustomTextView mTvPageMap;
    private View mBarList;
    private View mBarMap;
    private ImageView mIvMyLocation;
    private ProgressDialog mProgressDialog;

    private Marker mMarker;

    /**
     * Position of the group last expanded. It starts at 0, so the first expansion of another group
     * asks the list to collapse group 0, which does nothing if it was never open.
     */
    private int mPreviousExpandPos;
    /**
     * Latest fix from updateLocation or bindData. It only decides whether the my-location icon is
     * shown when switching to the map tab; the icon's click handler reads lastLocation instead.
     */
    private Location mUserLocation;
    /**
     * True when the marker shows a point picked by the user rather than a list city. The write
     * button relies on it to choose the UTC-download branch.
     */
    private boolean mIsCustomLocation;

    /**
     * true opens the list tab and false opens the map tab. confViews reads the flag with a default
     * of true, so a missing argument also means the list.
     */
    public static AstronomySearchCityFragment newInstance(boolean selectedOptlist) {
        AstronomySearchCityFragment fr = new AstronomySearchCityFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_LIST, selectedOptlist);
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_astronomy_search, container, false);
        // Views are looked up here, but listeners are attached only in onViewCreated through
        // initEvents.
        findView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEvents();
        confViews();
    }

    private void findView(View view) {
        mElvLocation = view.findViewById(R.id.searchList);
        mEtSearch = view.findViewById(R.id.searchEt);
        mSearchContainer = view.findViewById(R.id.searchSearchContainer);
        mBtnBack = view.findViewById(R.id.cbBack);
        mBtnWrite = view.findViewById(R.id.cbWrite);
        mRoot = view.findViewById(R.id.astronomySearchRoot);
        mTvPageList = view.findViewById(R.id.searchListTvTitle);
        mTvPageMap = view.findViewById(R.id.searchMapTvTitle);
        mBarList = view.findViewById(R.id.searchListfBar);
        mBarMap = view.findViewById(R.id.searchMapBar);
        mIvMyLocation = view.findViewById(R.id.searchMyLocation);
    }

    private void initEvents() {
        mElvLocation.setOnGroupExpandListener(onGroupExpandListener);
        mElvLocation.setOnChildClickListener(onChildClickListener);
        mEtSearch.addTextChangedListener(textWatcher);
        mBtnBack.setOnClickListener(onClickListener);
        mBtnWrite.setOnClickListener(onClickListener);
        mTvPageList.setOnClickListener(onClickListener);
        mTvPageMap.setOnClickListener(onClickListener);
        mIvMyLocation.setOnClickListener(onClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the filter watcher so edits during teardown no longer reach the adapter.
        mEtSearch.removeTextChangedListener(textWatcher);
    }

    private void confViews() {
        // A null cache means the asset has not been read yet. fetchCountryData then builds the
        // adapter later on the main thread, and until then mAdapter stays null, which several
        // handlers check for.
        ArrayList<Country> countries = PczConfiguratorApp.getPczConfiguratorApp(getContextActivity()).getCountries();

        if (countries == null) {
            fetchCountryData();
        } else {
            mAdapter = new LocationExpandableListAdapter(getContextActivity(), countries);
            mElvLocation.setAdapter(mAdapter);
        }
        // The dialog is not cancelable, so while a UTC download runs the user cannot move the
        // marker the success callback reads.
        mProgressDialog = new ProgressDialog(getContextActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getContextString(R.string.search_downloading_utc));
        // The map tab needs the location permission. If setSelectedMap's check fails, neither
        // tab's layout is applied here.
        if (!getArguments().getBoolean(ARG_LIST, true)) {
            setSelectedMap();
        } else {
            setSelectedList();
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        super.onMapLongClick(latLng);
        // A long press switches to a custom location. The adapter's country becomes USER_SETTINGS,
        // which also clears any previously chosen city.
        mIsCustomLocation = true;
        if (mAdapter != null)
            mAdapter.setSelectedCountry(CountryEnum.USER_SETTINGS);
        Toast.makeText(getContextActivity(), getContextString(R.string.search_set_custom_loc), Toast.LENGTH_LONG).show();
        addOrUpdateMarker(latLng);
    }

    @Override
    public void confWithMapIfNewContext(GoogleMap googleMap) {
        super.confWithMapIfNewContext(googleMap);
        Log.d(TAG, "confWithMapIfNewContext()");
        // Removing every overlay from the map is what lets canAddMarker switch on, after which
        // bindData places the marker for the stored selection.
        googleMap.clear();
        canAddMarker = true;
        setMapPadding(googleMap);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        bindData();
    }

    @Override
    protected void updateLocation(Location currentLocation) {
        super.updateLocation(currentLocation);
        mUserLocation = currentLocation;
        // Acts only while the list container is hidden, that is on the map tab. It never moves a
        // marker the user placed elsewhere.
        if (currentLocation != null && mSearchContainer.getVisibility() != View.VISIBLE) {
            UiUtils.setViewVisible(mIvMyLocation);
            if (mMarker == null) {
                addOrUpdateMarker(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            } else if (mMarker.getPosition().latitude == 0.0 && mMarker.getPosition().longitude == 0.) {
                addOrUpdateMarker(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
        }
    }

    private void setMapPadding(GoogleMap googleMap) {
        Log.d(TAG, "setMapPadding()");
        int offset = getContextActivity().getResources().getDimensionPixelOffset(R.dimen.button_action_height);
        int pageTabHeight = getContextActivity().getResources().getDimensionPixelOffset(R.dimen.page_tab_height);
        int offsetMedium = getContextActivity().getResources().getDimensionPixelOffset(R.dimen.offset_medium);
        int headerHeight = getContextActivity().getResources().getDimensionPixelOffset(R.dimen.header_height);
        // Top padding keeps map controls under the header, both page-tab rows and a medium gap;
        // bottom padding clears the action button. For example, a 56 px header, 40 px tabs and an
        // 8 px gap give 56 + 80 + 8 = 144 px.
        googleMap.setPadding(0, headerHeight + (pageTabHeight * 2) + offsetMedium, 0, offset);
    }

    private void addOrUpdateMarker(LatLng latLng) {
        if (canAddMarker) {
            // The first call creates the marker, and later calls only move it. If addMarker
            // throws, mMarker stays null and the next call tries again.
            if (mMarker == null) {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                    mMarker = getMapContextProvider().getGoogleMap().addMarker(markerOptions);
                } catch (Exception e) {
                    Log.e(TAG, "addOrUpdateMarker(), error", e);
                }
            } else {
                mMarker.setPosition(latLng);
            }
            // Camera animation is skipped until the map reports it has loaded, but the marker
            // position is still set.
            if (getMapContextProvider() != null
                    && getMapContextProvider().getLastMapContext() != null
                    && getMapContextProvider().getLastMapContext().isMapLoaded())
                getMapContextProvider().getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }


    private void bindData() {
        Log.d(TAG, "bindData()");
        // Runs twice in practice, after map configuration and after the country list loads.
        // Whichever call finds a null or empty adapter does nothing, and an empty list stored
        // after a failed read keeps it from ever restoring a selection.
        if (mAdapter != null && !mAdapter.isEmpty()) {
            DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
            // A missing country or USER_SETTINGS means the stored point is custom rather than a
            // list city.
            if (deviceModel.getCountryEnum() == null || deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS) {
                Log.d(TAG, "bindData(), custom location");
                mIsCustomLocation = true;
                // All four coordinate parts being zero counts as no stored point, so the last
                // known device location is shown instead if there is one.
                if (deviceModel.getLongMin() == 0 && deviceModel.getLongDeg() == 0
                        && deviceModel.getLatMin() == 0 && deviceModel.getLatDeg() == 0) {
                    mUserLocation = lastLocation;
                    if (mUserLocation != null) {
                        addOrUpdateMarker(new LatLng(mUserLocation.getLatitude(), mUserLocation.getLongitude()));
                        UiUtils.setViewVisible(mIvMyLocation);
                    }
                } else {
                    // Rebuilds a LatLng from the stored degree and minute parts. A null result
                    // leaves the marker untouched.
                    LatLng point = LocationUtils.getFormattedLatLng(
                            deviceModel.getLatDeg(), deviceModel.getLatMin(),
                            deviceModel.getLongDeg(), deviceModel.getLongMin());
                    if (point != null) {
                        addOrUpdateMarker(point);
                    }
                }
            } else {
                mIsCustomLocation = false;
                mAdapter.setSelectedCountry(deviceModel.getCountryEnum());
                mAdapter.setSelectedCity(PczConfiguratorApp.getCity(deviceModel.getCountryEnum(), deviceModel.getTownCode()));
                // Linear search for the group whose id equals the stored country's value. If none
                // matches, indexSelected ends equal to the group count.
                int indexSelected = 0;
                while (indexSelected < mAdapter.getGroupCount()
                        && mAdapter.getGroup(indexSelected).getId() != deviceModel.getCountryEnum().getValue()) {
                    indexSelected++;
                }
                Log.d(TAG, "bindData(), selected country " + deviceModel.getCountryEnum().getValue() + " selected city " + deviceModel.getTownCode() + " pos on list " + indexSelected);
                // Town codes are 1-based and child positions 0-based, so town code 3 selects child
                // 2 of the found group.
                mElvLocation.setSelectedChild(indexSelected, deviceModel.getTownCode() - 1, true);
                mElvLocation.expandGroup(indexSelected);
                addOrUpdateMarker(mAdapter.getChild(indexSelected, deviceModel.getTownCode() - 1).getPosition());
            }
        }
    }


    private void setSelectedList() {
        if (mSearchContainer.getVisibility() != View.VISIBLE) {
            mSearchContainer.setVisibility(View.VISIBLE);
        }
        if (mElvLocation.getVisibility() != View.VISIBLE) {
            mElvLocation.setVisibility(View.VISIBLE);
        }

        mRoot.setBackgroundResource(R.drawable.background_bg);
        UiUtils.setViewGone(mIvMyLocation);
        PageTabUtils.setSelectedOpt(getContextActivity(), mTvPageList, new CustomTextView[]{mTvPageMap});
        PageTabUtils.setBackground(getContextActivity(), mBarList, R.color.color_orange_dark);
        PageTabUtils.setBackground(getContextActivity(), mBarMap, R.color.color_red_dark);
    }

    private void setSelectedMap() {
        // Nothing changes if the check returns false. onRequestPermissionsResult calls this method
        // again once the map's location layer can be enabled.
        if (PermissionUtils.checkAndGetLocationPermission(getContextActivity())) {
            if (mSearchContainer.getVisibility() != View.GONE) {
                mSearchContainer.setVisibility(View.GONE);
            }
            if (mElvLocation.getVisibility() != View.GONE) {
                mElvLocation.setVisibility(View.GONE);
            }
            if (mUserLocation != null) {
                UiUtils.setViewVisible(mIvMyLocation);
            }

            mRoot.setBackgroundColor(ContextCompat.getColor(getContextActivity(), android.R.color.transparent));
            PageTabUtils.setSelectedOpt(getContextActivity(), mTvPageMap, new CustomTextView[]{mTvPageList});
            PageTabUtils.setBackground(getContextActivity(), mBarMap, R.color.color_orange_dark);
            PageTabUtils.setBackground(getContextActivity(), mBarList, R.color.color_red_dark);
        }
    }


    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.cbBack) {
                onBackPressed(new PopParams.Builder().build());
            } else if (view.getId() == R.id.cbWrite) {
                // A list city takes precedence. Choosing a custom point sets the country to
                // USER_SETTINGS, and according to the earlier comment that clears the city, so
                // this branch then fails and the custom branch runs.
                if (mAdapter != null && mAdapter.getSelectedCountry() != null && mAdapter.getSelectedCity() != null) {
                    PczConfiguratorApp.getInstance().getDeviceModel().setCountryEnum(mAdapter.getSelectedCountry());
                    City city = mAdapter.getSelectedCity();
                    // The helper returns whole degrees at index 0 and minutes at index 1, and both
                    // are stored separately.
                    int[] lat = LocationUtils.getFormattedLocationInDegree(city.getLat());
                    int[] lng = LocationUtils.getFormattedLocationInDegree(city.getLon());
                    PczConfiguratorApp.getInstance().getDeviceModel().setLatDeg(lat[0]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLatMin(lat[1]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLongDeg(lng[0]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLongMin(lng[1]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setTownCode(city.getId());
                    PczConfiguratorApp.getInstance().getDeviceModel().setUtc(getFormattedUtc(city.getUtc()));
                    onBackPressed(new PopParams.Builder().build());
                } else if (mIsCustomLocation && mMarker != null) {
                    // Coordinates are written before the UTC download. If the download fails, they
                    // stay in DeviceModel while the country and UTC keep their previous values.
                    int[] lat = LocationUtils.getFormattedLocationInDegree(mMarker.getPosition().latitude);
                    int[] lng = LocationUtils.getFormattedLocationInDegree(mMarker.getPosition().longitude);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLatDeg(lat[0]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLatMin(lat[1]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLongDeg(lng[0]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLongMin(lng[1]);
                    mProgressDialog.show();
                    // The listener finishes the write on success, and the dialog blocks input
                    // until either callback dismisses it.
                    new UtcController(utcControllerListener).start(mMarker.getPosition());
                } else {
                    Toast.makeText(getContextActivity(), getContextString(R.string.search_error), Toast.LENGTH_LONG).show();
                }
            } else if (view.getId() == R.id.searchListTvTitle) {
                setSelectedList();
            } else if (view.getId() == R.id.searchMapTvTitle) {
                setSelectedMap();
            } else if (view.getId() == R.id.searchMyLocation) {
                // The flag is set even when no fix exists yet, in which case only the flag
                // changes.
                mIsCustomLocation = true;
                Location location = lastLocation;
                if (location != null) {
                    if (mAdapter != null)
                        mAdapter.setSelectedCountry(CountryEnum.USER_SETTINGS);
                    Toast.makeText(getContextActivity(), getContextString(R.string.search_set_custom_loc), Toast.LENGTH_LONG).show();
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    addOrUpdateMarker(point);
                }
            }
        }
    };


    private final UtcController.UtcControllerListener utcControllerListener = new UtcController.UtcControllerListener() {
        @Override
        public void onSuccess(UtcData utcData) {
            // Callbacks are posted to the UI thread because they touch the dialog, views and
            // DeviceModel.
            getContextActivity().runOnUiThread(() -> {
                mProgressDialog.dismiss();
                if (utcData != null && utcData.getRawOffset() != null) {
                    Double rawOffset = utcData.getRawOffset();
                    // Fractional seconds are dropped by intValue before conversion, so 3600.9
                    // becomes 3600 and then 10.
                    int utcRawOffset = getFormattedUtc(rawOffset.intValue());
                    // Country and coordinates are rewritten from the marker's current position,
                    // which the non-cancelable dialog kept fixed during the request.
                    PczConfiguratorApp.getInstance().getDeviceModel().setCountryEnum(CountryEnum.USER_SETTINGS);
                    int[] lat = LocationUtils.getFormattedLocationInDegree(mMarker.getPosition().latitude);
                    int[] lng = LocationUtils.getFormattedLocationInDegree(mMarker.getPosition().longitude);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLatDeg(lat[0]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLatMin(lat[1]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLongDeg(lng[0]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setLongMin(lng[1]);
                    PczConfiguratorApp.getInstance().getDeviceModel().setUtc(utcRawOffset);
                    onBackPressed(new PopParams.Builder().build());
                } else
                    Toast.makeText(getContextActivity(), getContextString(R.string.search_error_downloading_utc_error), Toast.LENGTH_LONG).show();
            });
        }

        @Override
        public void onError() {
            getContextActivity().runOnUiThread(() -> {
                mProgressDialog.dismiss();
                Toast.makeText(getContextActivity(), getContextString(R.string.search_error_downloading_utc), Toast.LENGTH_LONG).show();
            });
        }
    };

    /**
     * Converts a raw UTC offset in seconds to tenths of an hour, truncating toward zero. For
     * example, 3600 gives 1 and then 10, 7200 gives 20, and -3600 gives -10. 19800 (5.5 h) gives
     * 55, as the hours are scaled before the fraction is dropped.
     */
    private int getFormattedUtc(int rawOffset) {
        float utcUnFormatted = rawOffset / 60 / 60f;
        int utcFormatted = (int) (utcUnFormatted * 10);
        Log.d(TAG, "getFormattedUtc(), utc in sec " + rawOffset + " utc formatted " + utcFormatted);
        return utcFormatted;
    }

    private final ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            if (groupPosition != mPreviousExpandPos) {
                mElvLocation.collapseGroup(mPreviousExpandPos);
            }
            mPreviousExpandPos = groupPosition;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && mAdapter != null) {
                Log.d(TAG, "afterTextChanged(), " + s.toString());
                // Each edit re-runs the adapter's filter with the full current text, and an empty
                // string is passed through unchanged.
                mAdapter.getFilter().filter(s.toString());
            }
        }
    };

    private final ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // mAdapter is non-null here because child clicks need an adapter on the list.
            City city = mAdapter.getChild(groupPosition, childPosition);
            mIsCustomLocation = false;
            Toast.makeText(getContextActivity(), getContextString(R.string.search_set_list_loc), Toast.LENGTH_LONG).show();
            // The country comes from the clicked group's id mapped back through CountryEnum, so it
            // always matches the child's group.
            mAdapter.setSelectedCountry(CountryEnum.valueOf(mAdapter.getGroup(groupPosition).getId()));
            mAdapter.setSelectedCity(city);
            addOrUpdateMarker(city.getPosition());
            Log.d(TAG, "onChildClick(), " + city.getName());
            // Returning false leaves the click unconsumed, so the list still does its default
            // child-click handling.
            return false;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GoogleMap googleMap = getMapContextProvider().getGoogleMap();
        if (googleMap != null) {
            try {
                // If the permission was refused, this throws SecurityException before
                // setSelectedMap, so the tab does not switch.
                googleMap.setMyLocationEnabled(true);
                setSelectedMap();
            } catch (SecurityException e) {
                //do nothing
            }
        }
    }


    /**
     * A field initializer creates an executor that fetchCountryData shuts down and replaces before
     * use. handler posts results to the main looper, and runnable keeps the last posted task so it
     * can be removed.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable = null;

    private void fetchCountryData() {
        // Stops any earlier load and drops a pending UI post, so only the latest read builds the
        // adapter.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Background work here
            List<Country> countries;
            try {
                countries = readCountries();
            } catch (IOException e) {
                e.printStackTrace();
                countries = null;
            }
            // A failed read becomes an empty list, not null. That empty list is still stored in
            // the app cache, so later confViews calls will not reload the asset.
            ArrayList<Country> tempList = new ArrayList<>(countries == null ? Collections.emptyList() : countries);
            runnable = () -> {
                // UI Thread work here
                PczConfiguratorApp.getInstance().setCountries(tempList);
                mAdapter = new LocationExpandableListAdapter(getContextActivity(), tempList);
                mElvLocation.setAdapter(mAdapter);
                bindData();
            };
            handler.post(runnable);
        });
    }

    @NonNull
    private ArrayList<Country> readCountries() throws IOException {
        AssetManager assetManager = getContextActivity().getAssets();
        // The asset must hold a JSON array of country objects.
        InputStream jsonStream = assetManager.open("location.txt");
        JsonReader jsonReader = new JsonReader(new InputStreamReader(jsonStream));
        JsonArray jsonArray = JsonParser.parseReader(jsonReader).getAsJsonArray();
        ArrayList<Country> list = new ArrayList<>();
        Gson gson = new Gson();
        // Each element is converted on its own, so one malformed country is logged and skipped
        // while the rest still load.
        for (JsonElement element : jsonArray) {
            try {
                Country country = gson.fromJson(element, Country.class);
                list.add(country);
            } catch (Exception e) {
                Log.d("PARSE", "error parse", e);
            }
        }
        return list;
    }
}
