/*
 * Drives the main screen by switching among three views (no data, device data, new configuration)
 * according to where a device model comes from: an NFC tag read, a configuration file named in an
 * intent extra, the file-list screen, or a blank configuration the user picks. The NFC manager
 * reports read results through a listener. For each incoming intent the activity decides whether
 * to pass it on, using the isNfcCanRead flag together with the manager's write mode. Loaded models
 * are kept in the application object, which onResume and onActivityResult read back to rebind the
 * data view. Each resume also reloads the country list from an asset on a background thread and
 * hands it to the application on the main thread.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.converter.device.Pcz529ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.MainViewListener;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManagerFactory;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.com.fenvovex.clockprogramer.utils.PreferencesUtils;
import pl.com.fenvovex.clockprogramer.views.MainDataView;
import pl.com.fenvovex.clockprogramer.views.MainNewDataView;
import pl.com.fenvovex.clockprogramer.views.MainNoDataView;
import pl.melraro.utils.PermissionUtils;
import pl.melraro.utils.ToastUtils;

public class MainActivity extends Activity {

    private final String TAG = MainActivity.class.getSimpleName();
    // three views
    private MainNoDataView mMainNoDataView;
    private MainDataView mMainDataView;
    private MainNewDataView mMainNewDataView;

    /**
     * True while a scanned tag should be read and the data view shown. It is set false whenever a
     * model is on show (tag read, file-list result, blank configuration). It goes back to true on
     * returning to the no-data screen, choosing a new configuration or asking to read. While it is
     * false, onNewIntent passes a tag on only in write mode.
     */
    private boolean isNfcCanRead = true;

    /**
     * Created by initNfcSource, the first step of onCreate, so the later calls in onCreate,
     * onResume, onNewIntent and onPause find it set.
     */
    private NfcTagManager mNfcTagManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: initEvents uses the views found by initControls, and the launch intent
        // below needs both the NFC manager and the views.
        initNfcSource();
        initControls();
        initEvents();
        checkPermissionStorage();

        // A launch carrying extra_file_path opens that configuration. Any other launch intent is
        // handed to the NFC manager as is, without the isNfcCanRead check that onNewIntent
        // applies.
        Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().hasExtra("extra_file_path")) {
                setDeviceActionFromFile(getIntent());
            } else{
                mNfcTagManager.resolveIntent(getIntent());
            }
        }
    }

    /**
     * Loads a configuration from the URI string in extra_file_path into the application and shows
     * it in the data view. A null result from the file reader shows an error toast and leaves the
     * views unchanged. Any exception thrown in these steps ends in the same toast.
     */
    private void setDeviceActionFromFile(Intent intent){
        try {
            Uri uri = Uri.parse(intent.getStringExtra("extra_file_path"));
            // A content URI needs no storage permission. Without it a file URI is not loaded, and
            // the data view shows whatever model the application already holds.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || checkPermissionStorage()) {
                DeviceModel deviceModel  = FileMenager.getConfFromFile(uri, this);
                if (deviceModel == null) {
                    ToastUtils.showLongToast(this, getString(R.string.error_open_file));
                    return;
                }
                // Stored through a static setter, but read back below through the application
                // instance, so the data view binds whatever model the application now holds.
                PczConfiguratorApp.setDeviceModel(deviceModel);
            }
            mMainDataView.setVisibility(View.VISIBLE);
            mMainNoDataView.setVisibility(View.GONE);
            mMainNewDataView.setVisibility(View.GONE);

            DeviceModel deviceToShow = ((PczConfiguratorApp)getApplication()).getDeviceModel();
            mMainDataView.bindData(deviceToShow, false);
        } catch (Exception e) {
            ToastUtils.showLongToast(this, getString(R.string.error_open_file));
        }
    }

    private void initControls() {
        mMainNoDataView = (MainNoDataView) findViewById(R.id.mainNoDataView);
        mMainDataView = (MainDataView) findViewById(R.id.mainDataView);
        mMainNewDataView = (MainNewDataView) findViewById(R.id.mainNewDataView);
    }

    private void initEvents() {
        mMainNoDataView.setMainViewListener(mainViewListener);
        mMainDataView.setMainViewListener(mainViewListener);
        mMainNewDataView.setMainViewListener(mainViewListener);
    }

    private void initNfcSource() {
        mNfcTagManager = NfcTagManagerFactory.create(this, true);
        // Without NFC only a toast is shown and no listener is registered, so tag results never
        // reach this activity; the manager is still kept and used by the lifecycle calls.
        boolean isNfcAvailable = mNfcTagManager.initNfcSource(getClass());

        if (!isNfcAvailable) {
            Toast.makeText(this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
        } else {
            mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
        }
    }

    /**
     * Receives the NFC manager's results: a read model, a write outcome (ignored here), or an
     * error.
     */
    NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() {

        @Override
        public void onError() {
            // Returns to the no-data screen without changing isNfcCanRead.
            mMainDataView.setVisibility(View.GONE);
            mMainNoDataView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNfcNewWriteListener(boolean success) {
        }

        @Override
        public void onNfcNewDataListener(DeviceModel deviceModel) {
            // The backup is written only if storage permission is granted at this moment; the read
            // is shown either way.
            if (checkPermissionStorage()) {
                FileMenager.createBackupToFile(MainActivity.this, deviceModel);
            }

            try {
                // The serial number is stored as both key and value. Any exception is dropped so
                // that a failed save does not stop the model from being shown.
                PreferencesUtils.addDevice(MainActivity.this, deviceModel.getSerialNumber(), deviceModel.getSerialNumber());
            } catch (Exception e) {
            }

            // From here onNewIntent ignores further tags until the user goes back, picks a new
            // configuration or asks to read again, unless write mode is on.
            isNfcCanRead = false;
            mMainDataView.setVisibility(View.VISIBLE);
            mMainNoDataView.setVisibility(View.GONE);

            mMainDataView.bindData(deviceModel, false);
        }
    };

    @Override
    public void onResume() {

        Log.d("TEST", "onResume");
        fetchCountryData();

        // Foreground dispatch is turned on here and off in onPause, so tags are routed to this
        // activity only while it is in the foreground.
        if (mNfcTagManager != null) {
            mNfcTagManager.enableForegroundDispatch();
            mNfcTagManager.onResume();
        }

        // Rebinding from the application model picks up any change made to it while another
        // screen, such as one opened by onNewClearConf, was in front.
        if(mMainDataView.getVisibility()==View.VISIBLE) {
            DeviceModel deviceToShow = ((PczConfiguratorApp) getApplication()).getDeviceModel();
            mMainDataView.bindData(deviceToShow, false);
        }


        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back exits only from the no-data screen; from either other view it returns to the
        // no-data screen and allows tag reading again.
        if(mMainNoDataView.getVisibility()==View.VISIBLE)
            super.onBackPressed();

        else if(mMainNewDataView.getVisibility()==View.VISIBLE) {
            mMainNoDataView.setVisibility(View.VISIBLE);
            mMainNewDataView.setVisibility(View.GONE);
            isNfcCanRead = true;
        } else {
            mMainNoDataView.setVisibility(View.VISIBLE);
            mMainDataView.setVisibility(View.GONE);
            isNfcCanRead = true;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file list's request code with RESULT_OK switches to the data view with the
        // application-held model.
        if(requestCode == NavigationUtils.FILE_LIST_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                isNfcCanRead = false;
                mMainDataView.setVisibility(View.VISIBLE);
                mMainNoDataView.setVisibility(View.GONE);
                mMainNewDataView.setVisibility(View.GONE);

                DeviceModel deviceToShow = ((PczConfiguratorApp)getApplication()).getDeviceModel();
                mMainDataView.bindData(deviceToShow, false);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        Log.d("TEST", "action "+intent.getAction());
        // A file path extra takes precedence: such an intent is never passed to the NFC manager.
        boolean isHandle = true;

        if (intent.hasExtra("extra_file_path")) {
            setDeviceActionFromFile(intent);
            isHandle = false;
        }

        if (isHandle) {
            // The views switch here whatever resolveIntent makes of the intent.
            if (isNfcCanRead) {
                mNfcTagManager.resolveIntent(intent);
                mMainDataView.setVisibility(View.VISIBLE);
                mMainNoDataView.setVisibility(View.GONE);
                mMainNewDataView.setVisibility(View.GONE);
            } else if (mNfcTagManager.isWriteMode()) {
                mNfcTagManager.resolveIntent(intent);
            }
        }
    }

    @Override
    public void onPause() {
        // A failure is logged so that super.onPause still runs.
        try {
            mNfcTagManager.disableForegroundDispatch();
        } catch (Exception e) {
            Log.e(TAG, "onPause(), error disableForegroundDispatch()", e);
        }
        super.onPause();
    }

    /**
     * Callbacks shared by all three views; they change the visible view, the reading flag and the
     * NFC manager's mode.
     */
    MainViewListener mainViewListener = new MainViewListener() {

        @Override
        public void onNewConfigurationClick() {
            isNfcCanRead = true;

            mMainDataView.setVisibility(View.GONE);
            mMainNoDataView.setVisibility(View.GONE);
            mMainNewDataView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onWriteToPcz(DeviceModel deviceModel) {
            // Only arms the manager's write flag; the write itself happens when the next tag
            // arrives through onNewIntent.
            mNfcTagManager.setWrite(true);
        }

        @Override
        public void onReadFromPcz() {
            isNfcCanRead = true;
            // Re-enables reading so the next tag intent is resolved and the data view shown.
            mNfcTagManager.setRead();
        }

        @Override
        public void onNewClearConf(int device) {
            // Builds a blank model for the chosen id. The PCZ_524 to PCZ_528 cases also get
            // setDefaultValue before their name, PCZ_521, PCZ_522 and PCZ_529 get only a name, and
            // an unknown id keeps just the id.
            DeviceModel deviceModel = new DeviceModel();
            deviceModel.setDeviceId(device);
            switch (device) {
                case CommonUtils.PCZ_521_ID:
                    deviceModel.setDevice(getString(R.string.pcz_521));
                    break;
                case CommonUtils.PCZ_522_ID:
                    deviceModel.setDevice(getString(R.string.pcz_522));
                    break;
                case CommonUtils.PCZ_524_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_524));
                    break;
                case CommonUtils.PCZ_525_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_525));
                    break;
                case CommonUtils.PCZ_526_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_526));
                    break;
                case CommonUtils.PCZ_527_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_527));
                    break;
                case CommonUtils.PCZ_528_ID:
                    deviceModel.setDefaultValue();
                    deviceModel.setDevice(getString(R.string.pcz_528));
                    break;
                case CommonUtils.PCZ_529_ID: deviceModel.setDevice(getString(R.string.pcz_529));
                    break;
                default: break;
            }
            isNfcCanRead = false;
            // Bound with true, unlike the other bindData calls in this class. The swap of views is
            // delayed by 2000 ms, while the detail screen below is started at once.
            mMainDataView.bindData(deviceModel, true);
            mMainDataView.postDelayed(() -> {
                        mMainDataView.setVisibility(View.VISIBLE);
                        mMainNoDataView.setVisibility(View.GONE);
                        mMainNewDataView.setVisibility(View.GONE);
                    }
            , 2000);

            // Example: PCZ_525_ID gets default values, the pcz_525 name and the astronomy screen;
            // PCZ_529_ID gets only its name and the general data screen.
            if (device == CommonUtils.PCZ_527_ID) {
                NavigationUtils.goToShowData527Activity(MainActivity.this);
            } else if(device == CommonUtils.PCZ_528_ID){
                NavigationUtils.goToShowData528Activity(MainActivity.this);
            } else if(device == CommonUtils.PCZ_524_ID || device == CommonUtils.PCZ_525_ID || device == CommonUtils.PCZ_526_ID){
                NavigationUtils.goToShowAstronomyDataActivity(MainActivity.this);
            } else {
                NavigationUtils.goToShowDataActivity(MainActivity.this);
            }

        }

        @Override
        public boolean checkStoragePermission() {
            return checkPermissionStorage();
        }
    };

    private void doTest(int record, boolean on, int month, int day, int minutes){
        String tag = "record-decode";
        ModelToBinaryDecoder pczModelToBinaryDecoder529 = new Pcz529ModelToBinaryDecoder();
        byte[] recordsSBytes = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(record);

        RecordModel recordModel = new RecordModel();
        recordModel.setStateOn(on);
        RecordDays recordDays = new RecordDays();
        recordDays.setMonth(month);
        recordDays.setDay(day);
        recordModel.setDays(recordDays);
        recordModel.setTimeMinutes(minutes);

        String device529 = ReaderUtils.convertBytesToDevice(CommonUtils.PCZ_529_ID);
        Log.d(tag, "device "+device529);
        byte[] bytesRecord = pczModelToBinaryDecoder529.decodeRecord(device529, recordModel, recordsSBytes);
        for(byte b: bytesRecord){
            Log.d(tag, Integer.toBinaryString(b & 0xff));
        }
    }

    /**
     * Used by file loading, tag backups and the views' listener. Each call asks PermissionUtils
     * again rather than reusing an earlier answer.
     */
    public boolean checkPermissionStorage(){
        return PermissionUtils.checkAndGetStoragePermission(MainActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty array means the request was cancelled. Processing is marked finished whatever
        // the outcome.
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "PermissionUtils.PERMISSION_REQUEST_STORAGE granted");
            } else {
                Log.e(TAG, "PermissionUtils.PERMISSION_REQUEST_STORAGE not granted");
            }
            PermissionUtils.setPermissionStorageProcessingFinish();
        }
    }

    /**
     * One background thread runs the country loads in submission order; the handler posts each
     * result back to the main thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs on each onResume, so the list is reread from the asset every time the activity resumes.
     * After an IOException the trace is printed and an empty list is handed over instead, so the
     * application gets a non-null list.
     */
    private void fetchCountryData() {
        executor.execute(() -> {
            List<Country> list = null;
            try {
                 list = readCountries();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ArrayList<Country> arrayList = new ArrayList<>(list == null ? Collections.emptyList() : list);
            handler.post(() -> {
                PczConfiguratorApp.getInstance().setCountries(arrayList);
            });
        });
    }

    /**
     * Parses location.txt as a JSON array and maps each element to a Country with Gson. Elements
     * are converted one at a time, and a failing one is logged and skipped, so an array of 10 with
     * one malformed entry yields 9 countries.
     */
    private ArrayList<Country> readCountries() throws IOException {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(getAssets()
                .open("location.txt")));
        JsonElement jsonElement = JsonParser.parseReader(jsonReader);

        JsonArray jsonArray = jsonElement.getAsJsonArray();

        ArrayList<Country> list = new ArrayList<>();
        Gson gson = new Gson();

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
