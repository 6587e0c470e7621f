/*
 * Hosts one swapped fragment container beside a shared Google map and routes map clicks to the
 * current fragment when it is a PczBaseMapFragment. When a fragment enters, or when the map first
 * becomes ready, a map-loaded callback hands the map to that fragment. A weak reference to the
 * last map fragment lets that fragment tell a new context from a repeat. NFC is set up in
 * onCreate, foreground dispatch follows onPause and onResume, and new intents reach the tag
 * manager only in write mode. Location permission is requested one second after creation, and
 * granted results go to the current fragment.
 */
package pl.com.fenvovex.clockprogramer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.ref.WeakReference;

import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.fragments.AstronomyMainPagerFragment;
import pl.com.fenvovex.clockprogramer.fragments.AstronomySearchCityFragment;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseMapFragment;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.managers.PczScreenManager;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManagerFactory;
import pl.melraro.managers.fragmentsswapper.FragmentDescriptor;
import pl.melraro.managers.fragmentsswapper.FragmentSwapper;
import pl.melraro.managers.fragmentsswapper.InitializationParams;
import pl.melraro.managers.fragmentsswapper.OnFragmentSwapperListener;
import pl.melraro.managers.fragmentsswapper.PopParams;
import pl.melraro.managers.fragmentsswapper.SingleContainerFragmentSwapper;
import pl.melraro.managers.fragmentsswapper.SwapParams;
import pl.melraro.utils.PermissionUtils;

/**
 * Application activity for astronomy part
 */


public class PczAstronomyActivity extends FragmentActivity implements PczScreenManager, PczBaseMapFragment.OnMapContextProvider {

    private static final String TAG = PczAstronomyActivity.class.getSimpleName();

    /**
     * Request code given to the Play Services error dialog shown by setUpMapIfNeeded.
     */
    final int RQS_GooglePlayServices = 1;
    protected SingleContainerFragmentSwapper mFragmentSwapper;

    private NfcTagManager mNfcTagManager;
    private GoogleMap mGoogleMap;
    /**
     * Weak, so it does not keep a popped fragment alive; getLastMapContext returns null before the
     * first map fragment is configured or after the referenced one is collected.
     */
    private WeakReference<PczBaseMapFragment> mLastMapContext;


    /** NFC listener */

    private NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() { // nfc listener

        // Each callback only logs; nothing read from or written to a tag changes state in this
        // activity.
        @Override
        public void onNfcNewWriteListener(boolean status) {
            Log.d(TAG, "onNfcNewWriteListener() " + status);
        }

        @Override
        public void onNfcNewDataListener(DeviceModel model) {
            Log.d(TAG, "onNfcNewDataListener() ");
        }

        @Override
        public void onError() {
            Log.d(TAG, "onError()");
        }
    };


    /** Map part*/

    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {

        // Returning false when the current fragment is not a map fragment leaves the map's default
        // marker handling in place; otherwise the fragment's own result decides.
        @Override
        public boolean onMarkerClick(Marker marker) {
            Log.v(TAG, "onMarkerClick()");
            Fragment currentFragment = mFragmentSwapper.getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof PczBaseMapFragment) {
                return ((PczBaseMapFragment) currentFragment).onMarkerClick(marker);
            }

            return false;
        }
    };


    private GoogleMap.OnMapLongClickListener mOnMapLongClickListener = new GoogleMap.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng latLng) {
            Fragment currentFragment = mFragmentSwapper.getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof PczBaseMapFragment) {
                ((PczBaseMapFragment) currentFragment).onMapLongClick(latLng);
            }
        }
    };

    private OnFragmentSwapperListener mOnFragmentSwapperListener = new OnFragmentSwapperListener() {
        @Override
        public void onFragmentEntered(FragmentSwapper fragmentSwapper, final Fragment fragment) {
            // The name lookup casts the entered fragment to FragmentDescriptor, so every fragment
            // put into the swapper is expected to implement it.
            Log.v(TAG, String.format("onFragmentEntered(): fragment[%s]", fragment != null ? ((FragmentDescriptor) fragment).getName() : "null"));
            // Before the map is ready nothing is scheduled here; the onMapReady callback in
            // setUpMapIfNeeded configures whatever fragment is current at that point instead.
            if (mGoogleMap != null) {
                // Configuration is deferred until the map reports it has finished loading, and it
                // uses the fragment captured when it entered.
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        checkIfMapFragmentAndConfigureIfNeeded(fragment);
                    }
                });
            }
        }

        @Override
        public void onCloseRequested(FragmentSwapper fragmentSwapper) {
            Log.v(TAG, "onCloseRequested()");
            // A close request from the swapper finishes the activity at once;
            // closeAppConfirmDialog shows no dialog.
            closeAppConfirmDialog();

        }
    };


    /** Overriden methods */

    @Override // FragmentActivity
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, String.format("onCreate(): savedInstanceState[%b]", savedInstanceState != null));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_content);

        // Only posts a delayed request, so it returns at once and the rest of setup does not wait
        // for the user's answer.
        checkPermissionLocation();
        // The tag manager is created here and must exist before resolveIntent below and before
        // onPause uses it.
        initNfcSource();
        initializeFragmentSwapper(savedInstanceState);
        setUpMapIfNeeded();
        // Runs even when initNfcSource reported NFC unsupported, because the manager is still
        // assigned in that case.
        mNfcTagManager.resolveIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back handling is left entirely to the swapper, which can end in
        // onCloseRequested.
        mFragmentSwapper.onBackPressed(new PopParams.Builder().build());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Outside write mode a tag intent is not processed and the user only sees an information
        // dialog; onSetWriteNfc switches this mode.
        if (mNfcTagManager.isWriteMode()) {
            mNfcTagManager.resolveIntent(intent);
        } else {
            InfoDialog.showInfoDialog(this, getString(R.string.information), getString(R.string.info_no_write_mode));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is turned off when leaving the foreground and turned back on in
        // onResume.
        mNfcTagManager.disableForegroundDispatch();
        mFragmentSwapper.onPause();
    }

    @Override
    protected void onResume() {
        if (mNfcTagManager != null) {
            mNfcTagManager.enableForegroundDispatch();
            mNfcTagManager.onResume();
        }
        super.onResume();
        // Runs on every resume; the map is requested again only while mGoogleMap is still null,
        // but the Play Services check and its error dialog run each time.
        setUpMapIfNeeded();
        mFragmentSwapper.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_STORAGE: // falls through to the location handling
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "PermissionUtils.PERMISSION_REQUEST_STORAGE granted");
                } else {
                    Log.e(TAG, "PermissionUtils.PERMISSION_REQUEST_STORAGE not granted");
                }
                PermissionUtils.setPermissionStorageProcessingFinish();
            case PermissionUtils.PERMISSION_REQUEST_LOCATION:
                Log.d(TAG, "PermissionUtils.PERMISSION_REQUEST_LOCATION finish");
                // Reached for both request codes, so a storage result also marks location
                // processing as finished.
                PermissionUtils.setPermissionLocationProcessingFinish();

                // Only granted results are forwarded, and the fragment receives the original
                // request code, which may be the storage one.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment fragment = mFragmentSwapper.getCurrentFragment();
                    if(fragment != null)
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults); // forward result to current fragment
                }


                break;
        }
    }

    /** Initialize */

    private void initializeFragmentSwapper(Bundle savedInstanceState) {
        // Binds the swapper to this activity as screen manager and to the fragmentContent frame,
        // then restores its saved stack; savedInstanceState is null on a fresh start.
        InitializationParams.Builder builder = new InitializationParams.Builder();
        builder.screenManager(this);
        builder.contentFrame(R.id.fragmentContent);
        builder.fragmentManager(getSupportFragmentManager());
        mFragmentSwapper = new SingleContainerFragmentSwapper();
        // Attached before initialize and restore, so any fragment entry those calls report is
        // seen.
        mFragmentSwapper.setOnFragmentSwapperListener(mOnFragmentSwapperListener);
        mFragmentSwapper.initialize(builder.build());
        mFragmentSwapper.onRestoreInstanceState(savedInstanceState);
    }

    private void initNfcSource() {

        mNfcTagManager = NfcTagManagerFactory.create(this, false);

        // When the source cannot be initialised, only a toast is shown and the data listener stays
        // unregistered.
        if (!mNfcTagManager.initNfcSource(getClass())) {
            Toast.makeText(this, getString(R.string.nfc_not_supported),
                    Toast.LENGTH_LONG).show();
            return;
        }

        mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener); // add listener for nfc
    }



    /** Map part */

    private void setUpMapIfNeeded() {
        // Unavailable Play Services only raise the error dialog; the map is still requested
        // afterwards.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, RQS_GooglePlayServices).show();
        }

        // getMapAsync delivers the map later, so the log at the end can still show null after the
        // first call; the cast expects R.id.map to hold a SupportMapFragment.
        if (mGoogleMap == null) {

            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MapsInitializer.initialize(PczAstronomyActivity.this);
                    mGoogleMap = googleMap;
                    if (mGoogleMap != null) {
                        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                        mGoogleMap.setOnMarkerClickListener(mOnMarkerClickListener);
                        mGoogleMap.setOnMapLongClickListener(mOnMapLongClickListener);
                        // The loaded callback configures whichever fragment is current when
                        // loading ends, covering fragments that entered before the map was ready.
                        if (mFragmentSwapper != null) {
                            mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                @Override
                                public void onMapLoaded() {
                                    checkIfMapFragmentAndConfigureIfNeeded(mFragmentSwapper.getCurrentFragment());
                                }
                            });
                        }
                    }
                }
            });
        }

        Log.d(TAG, String.format("setUpMapIfNeeded(): googleMap[%s]", mGoogleMap));
    }

    /**
     * Example: with fragment A configured last, entering B calls B.confWithMapIfNewContext(map)
     * and then B.confWithMap(map, A); entering B again calls only B.confWithMap(map, B). A null or
     * non-map fragment leaves the stored context unchanged.
     */
    private void checkIfMapFragmentAndConfigureIfNeeded(Fragment fragment) {
        if (fragment != null && fragment instanceof PczBaseMapFragment) {
            PczBaseMapFragment mapFragment = (PczBaseMapFragment) fragment;
            // Read before being overwritten, since both the comparison and confWithMap need the
            // previous value.
            PczBaseMapFragment lastMapContext = getLastMapContext();
            setLastMapContext(mapFragment);
            if (mapFragment != lastMapContext) {
                mapFragment.confWithMapIfNewContext(mGoogleMap);
            }
            mapFragment.confWithMap(mGoogleMap, lastMapContext);
        }
    }

    @Override
    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    @Override
    public PczBaseMapFragment getLastMapContext() {
        return mLastMapContext != null ? mLastMapContext.get() : null;
    }

    @Override
    public boolean checkStoragePermission() {
        return checkPermissionStorage();
    }

    private void setLastMapContext(PczBaseMapFragment fragment) {
        mLastMapContext = new WeakReference<PczBaseMapFragment>(fragment);
    }

    /**
     * Pops the current fragment with the given parameters, whereas the swapper listener's close
     * request finishes the activity.
     */
    @Override
    public void onCloseRequested(PopParams popParams) {
        mFragmentSwapper.popFragment(popParams);
    }

    /**
     * Displays {@link AstronomySearchCityFragment} to user.
     *
     * @param swapParams properties of transition
     * @param showList   true opens the city list, false the map
     */
    @Override
    public void onAstronomySearch(SwapParams swapParams, boolean showList) {
        mFragmentSwapper.swapFragment(swapParams,
                AstronomySearchCityFragment.newInstance(showList)); // create and replace fragment
    }


    /**
     * Enable or disable writing mode for NFC.
     *
     * @param write if true then nfc write mode is enabled
     */
    @Override
    public void onSetWriteNfc(boolean write) {
        // onNewIntent checks the mode set here before resolving a tag.
        mNfcTagManager.setWrite(write);
    }

    @Override
    public void onMainScreenRequested() {
        // Pushes a new main pager instance onto the back stack without animation.
        mFragmentSwapper.swapFragment(
                new SwapParams.Builder().addToBackStack(true).animate(false).build(),
                AstronomyMainPagerFragment.newInstance());
    }


    private void closeAppConfirmDialog() {
        Log.d(TAG, "closeAppConfirmDialog()");
        finish();
    }

    public boolean checkPermissionStorage() {
        return PermissionUtils.checkAndGetStoragePermission(this);
    }

    public void checkPermissionLocation() {
        Log.d(TAG, "checkPermissionLocation()");

        Handler handler = new Handler(Looper.getMainLooper()); // some delay before requesting permission
        // The request runs one second later on the main looper, after onCreate has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionUtils.checkAndGetLocationPermission(PczAstronomyActivity.this);
            }
        }, 1000);
    }


}
