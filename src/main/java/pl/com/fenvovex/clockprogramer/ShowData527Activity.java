/*
 * Shows and edits the configuration held in the application's shared DeviceModel on a screen with
 * weekly, astro and settings tabs. It writes that configuration to an NFC tag or to a file.
 * onCreate creates the NFC manager, finds the views, wires the listeners and binds the model, and
 * a tag read rebinds the screen through the NFC listener. The channel spinner, the settings view's
 * change observer and bindData all lead to updateChannelView. That method sets the application's
 * channel and shows either the records container or the astro container, depending on the model's
 * control mode for that channel.
 */
package pl.com.fenvovex.clockprogramer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManagerFactory;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.views.CustomButtonImageView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.com.fenvovex.clockprogramer.views.RecordsFiltringDataView;
import pl.com.fenvovex.clockprogramer.views.SettingsDataView;
import pl.com.fenvovex.clockprogramer.views.pcz527.AstroDataLocView;
import pl.com.fenvovex.clockprogramer.views.pcz527.AstroDataView;
import pl.melraro.utils.PermissionUtils;

/**
 * Acts as the AstroDataLocInterface handed to the astro view in initEvents, giving the view this
 * activity through getActivity.
 */
public class ShowData527Activity extends FragmentActivity implements AstroDataLocView.AstroDataLocInterface {

    private RecordsFiltringDataView mRecordsDataView;
    private SettingsDataView mSettingsDataView;
    private AstroDataView mAstroDataView;
    private RelativeLayout mRlBarWeekly;
    private RelativeLayout mRlBarAstro;
    private RelativeLayout mRlBarSettings;
    private CustomButtonImageView mBtnBack;
    private CustomButtonImageView mBtnWriteToDevice;
    private CustomButtonImageView mBtnWriteToFile;
    private NfcTagManager mNfcTagManager;
    /**
     * Recreated on every file save and on every write-to-device click, so it always refers to the
     * latest dialog.
     */
    private ProgressDialogCustom mProgressDialog;
    private CustomTextView mTvWeekly;
    private CustomTextView mTvAstro;
    private CustomTextView mTvSettings;
    /**
     * Tab 1 container holds the weekly records and tab 2 container holds the astro view;
     * updateChannelView makes one visible and hides the other.
     */
    private View mContainerTab1, mContainerTab2;
    private Spinner mSpinnerDevices;

    /**
     * Collects the file name; its add button runs onFileNameClickListener, which reads the entered
     * text back from this dialog.
     */
    private CreateAliasDialog mFileNameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_data527);
        // The NFC manager must exist before resolveIntent, and it is set up ahead of the view
        // lookups. Passing getIntent lets the intent that launched the activity be processed.
        initNfcSource();
        mNfcTagManager.resolveIntent(getIntent());
        initControls();
        initEvents();
        bindData();
        mNfcTagManager.resolveIntent(getIntent());
    }

    private void initControls() {
        mTvWeekly = findViewById(R.id.tvMain);
        mTvAstro = findViewById(R.id.tvList);
        mTvSettings = findViewById(R.id.tvSettings);
        mSettingsDataView = findViewById(R.id.settingsDataView1);
        mRecordsDataView = findViewById(R.id.recordsDataView1);
        mRecordsDataView.maxRecords = 100;
        mAstroDataView = findViewById(R.id.astroDataView);
        mRlBarWeekly = findViewById(R.id.rlBarMain);
        mRlBarAstro = findViewById(R.id.rlBarList);
        mRlBarSettings = findViewById(R.id.rlBarSettings);
        mBtnBack = findViewById(R.id.cbBack);
        mBtnWriteToDevice = findViewById(R.id.cbWriteToDevice);
        mBtnWriteToFile = findViewById(R.id.cbWriteToFile);
        // Built here so that initEvents can attach the add listener to it.
        mFileNameDialog = new CreateAliasDialog(this);
        mFileNameDialog.setHint(R.string.hint_filename);

        mSpinnerDevices = findViewById(R.id.spinnerDevice);
        mContainerTab1 = findViewById(R.id.tab1Container);
        mContainerTab2 = findViewById(R.id.tab2Container);
    }

    private void initEvents() {
        mTvAstro.setOnClickListener(onClickListener);
        mTvWeekly.setOnClickListener(onClickListener);
        mTvSettings.setOnClickListener(onClickListener);
        mBtnBack.setOnClickListener(onClickListener);
        mBtnWriteToDevice.setOnClickListener(onClickListener);
        mBtnWriteToFile.setOnClickListener(onClickListener);
        mFileNameDialog.setOnAddClickListener(onFileNameClickListener);
        mSpinnerDevices.setOnItemSelectedListener(onItemSelectedListener);
        mSettingsDataView.setOnCheckedChangeListener(settingsDataChangeObserver);
        // Passes this activity as the AstroDataLocInterface, through which the astro view reaches
        // getActivity.
        mAstroDataView.init(this);
    }


    /**
     * Resets the tab bar to the weekly tab and gives the channel spinner a new adapter over the
     * channels string array. When the application holds a device model, it also fills the settings
     * and records views from it. It runs from onCreate and again on every NFC data read. With a
     * null model, only the tab highlight and the spinner adapter change.
     */
    private void bindData() {
        setSelectedOpt(mTvWeekly, mTvAstro, mTvSettings);
        DeviceModel deviceModel = ((PczConfiguratorApp) getApplication()).getDeviceModel();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_row_layout,
                R.id.tvTitle, getResources().getStringArray(R.array.channels));
        mSpinnerDevices.setAdapter(adapter);
        if (deviceModel != null) {
            mSettingsDataView.bindData(deviceModel);
            // Only device id 27 shows the channel spinner; any other id hides it. Both branches
            // leave the application on channel one.
            if (deviceModel.getDeviceId() != CommonUtils.PCZ_527_ID) {
                mSpinnerDevices.setVisibility(View.GONE);
                PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
            } else {
                mSpinnerDevices.setVisibility(View.VISIBLE);
                // Lays out the records or astro container and the tab highlight for the spinner's
                // current position, using the model's control mode for that channel.
                updateChannelView(mSpinnerDevices.getSelectedItemPosition());
                PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
            }
            mRecordsDataView.bindData(true, false);
        }

    }

    /**
     * Creates the NFC manager for this activity class. The data listener is registered only when
     * initNfcSource succeeds. Otherwise a long toast reports that NFC is unsupported, and tag
     * reads never reach bindData.
     */
    private void initNfcSource() {
        mNfcTagManager = NfcTagManagerFactory.create(this, false);
        if (mNfcTagManager.initNfcSource(this.getClass())) {
            mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
        } else {
            Toast.makeText(this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        // Foreground dispatch is turned on while the activity is in front, so scanned tags arrive
        // through onNewIntent; onPause turns it off again.
        if (mNfcTagManager != null) {
            mNfcTagManager.enableForegroundDispatch();
            mNfcTagManager.onResume();
        }
        super.onResume();
        mAstroDataView.onResume();
        // Runs on every resume; the location permission request itself is delayed, see
        // checkPermissionLocation.
        checkPermissionLocation();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new tag intent is resolved only in write mode, which the write-to-device button
        // switches on. Without write mode the intent is dropped and the no-write-mode information
        // dialog is shown.
        if (mNfcTagManager.isWriteMode()) {
            mNfcTagManager.resolveIntent(intent);
        } else {
            InfoDialog.showInfoDialog(this, getString(R.string.information),
                    getString(R.string.info_no_write_mode));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getDeviceModel();
        mNfcTagManager.disableForegroundDispatch();
    }

    /**
     * Runs when the file-name dialog's add button is pressed, and does nothing if the storage
     * check returns false. Otherwise it shows a progress dialog and writes the application's
     * device model on a background thread, to a path built from the model and the entered name.
     * Back on the UI thread it dismisses the progress and shows a success or error dialog. The
     * name dialog closes only on success, so the user can retry after an error.
     */
    View.OnClickListener onFileNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkPermissionStorage()) {
                getDeviceModel();
                mProgressDialog = new ProgressDialogCustom(ShowData527Activity.this,
                        getString(R.string.progress_write_file));
                mProgressDialog.show();
                // The file write runs off the UI thread. Its boolean result is final so the
                // runnable posted with runOnUiThread can read it, and every dialog change happens
                // inside that runnable.
                Thread writeThread = new Thread(() -> {
                    // Progress is set once, to 50, from the worker thread, before the file is
                    // written.
                    mProgressDialog.setProgress(50);
                    final boolean result = FileMenager.createConfToFile(((PczConfiguratorApp) getApplication()).getDeviceModel(),
                            FileMenager.getFilePath(((PczConfiguratorApp) getApplication()).getDeviceModel(),
                                    mFileNameDialog.getText(true)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if (result) {
                                InfoDialog.showInfoDialog(ShowData527Activity.this, getString(R.string.information),
                                        getString(R.string.save_file_finish));
                                mFileNameDialog.dismiss();
                            } else
                                InfoDialog.showInfoDialog(ShowData527Activity.this, getString(R.string.information),
                                        getString(R.string.save_file_finish_error));
                        }
                    });
                });
                writeThread.start();
            }
        }
    };

    /**
     * Re-lays out the channel view whenever the settings view reports a change. The records or
     * astro container then follows the model's current control mode for the selected channel.
     */
    SettingsDataView.SettingsDataChangeObserver settingsDataChangeObserver = () -> updateChannelView(mSpinnerDevices.getSelectedItemPosition());

    /**
     * Handles the three tab labels and the three bottom buttons by view id. A tab gets the
     * selected label colours and an orange dark bar, while the other two get azure labels and red
     * dark bars.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tvMain) {
                setSelectedOpt(mTvWeekly, mTvAstro, mTvSettings);
                mSettingsDataView.setVisibility(View.GONE);
                mRecordsDataView.setVisibility(View.VISIBLE);
                setBackground(mRlBarWeekly, R.color.color_orange_dark);
                setBackground(mRlBarSettings, R.color.color_red_dark);
                setBackground(mRlBarAstro, R.color.color_red_dark);
            } else if (view.getId() == R.id.tvSettings) {
                setSelectedOpt(mTvSettings, mTvAstro, mTvWeekly);
                mSettingsDataView.setVisibility(View.VISIBLE);
                mRecordsDataView.setVisibility(View.GONE);
                setBackground(mRlBarSettings, R.color.color_orange_dark);
                setBackground(mRlBarWeekly, R.color.color_red_dark);
                setBackground(mRlBarAstro, R.color.color_red_dark);
            } else if (view.getId() == R.id.tvList) {
                // The astro tab hides both the settings and records views but leaves the astro
                // view's own visibility as it is.
                setSelectedOpt(mTvAstro, mTvWeekly, mTvSettings);
                mSettingsDataView.setVisibility(View.GONE);
                mRecordsDataView.setVisibility(View.GONE);
                setBackground(mRlBarSettings, R.color.color_red_dark);
                setBackground(mRlBarAstro, R.color.color_orange_dark);
                setBackground(mRlBarWeekly, R.color.color_red_dark);
            } else if (view.getId() == R.id.cbBack) {
                getDeviceModel();
                ShowData527Activity.this.finish();
            } else if (view.getId() == R.id.cbWriteToDevice) {

                // Switches the NFC manager into write mode, so the next tag intent in onNewIntent
                // is resolved instead of refused. The progress dialog is only created here, not
                // shown.
                mProgressDialog = new ProgressDialogCustom(ShowData527Activity.this,
                        getString(R.string.progress_write_device));
                mNfcTagManager.setWrite(true);
                getDeviceModel();
            } else if (view.getId() == R.id.cbWriteToFile) {
                mFileNameDialog.show();
            }

        }
    };

    /**
     * Only a data read acts: it rebinds the whole screen from the application's model, and the
     * model passed in is not used. Write results and errors are ignored.
     */
    NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() {
        @Override
        public void onNfcNewDataListener(DeviceModel deviceModel) {
            bindData();
        }

        @Override
        public void onNfcNewWriteListener(boolean result) {
        }

        @Override
        public void onError() {
        }
    };

    /**
     * postDelayed returns at once, so onResume is not held up; the permission check runs about one
     * second later on the main thread.
     */
    public void checkPermissionLocation() {
        Log.d(this.getClass().getSimpleName(), "checkPermissionLocation()");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> PermissionUtils.checkAndGetLocationPermission(
                ShowData527Activity.this),
                1000
        );
    }

    /**
     * The first view gets the selected look, a white dark background with the text colour. The
     * other two get an azure background with white dark text.
     */
    private void setSelectedOpt(CustomTextView selectedTextView, CustomTextView deselectedTextView1, CustomTextView deselectedTextView2) {
        selectedTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white_dark));
        selectedTextView.setTextColor(ContextCompat.getColor(this, R.color.color_text));

        deselectedTextView1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_azure));
        deselectedTextView1.setTextColor(ContextCompat.getColor(this, R.color.color_white_dark));

        deselectedTextView2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_azure));
        deselectedTextView2.setTextColor(ContextCompat.getColor(this, R.color.color_white_dark));
    }

    /**
     * Returns nothing. It is called before pausing, leaving, saving and writing, and the value
     * returned by mSettingsDataView.getDeviceModel is not used.
     */
    private void getDeviceModel() {
        mSettingsDataView.getDeviceModel();
        mAstroDataView.updateDevice();
    }

    /**
     * color is a colour resource id, resolved through ContextCompat, not a colour value.
     */
    private void setBackground(View view, int color) {
        view.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    /**
     * Forwards the chosen position to updateChannelView, where position 0 means channel one and 1
     * means channel two.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateChannelView(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Flags the application's list for update and sets the channel for the given index. It then
     * shows the records container when that channel is in weekly mode, or the astro container
     * otherwise. The tab highlight moves only while the settings view is hidden, so an open
     * settings tab stays selected. For example, index 1 with isControlModeWeeklySecond false sets
     * channel two, shows tab 2 and the astro view, and calls updateChannel(false). Any index other
     * than 0 or 1 only sets the update flag and rebinds the records view.
     */
    private void updateChannelView(int index) {
        PczConfiguratorApp.getPczConfiguratorApp(this).setUpdateList(true);
        DeviceModel deviceModel = PczConfiguratorApp.getPczConfiguratorApp(this).getDeviceModel();
        switch (index) {
            case 0:
                PczConfiguratorApp.getPczConfiguratorApp(ShowData527Activity.this).setChannel(PczConfiguratorApp.Channel.ONE);
                // Channel one reads the first weekly flag, and channel two below reads the second
                // one.
                if (deviceModel.isControlModeWeekly()) {
                    mContainerTab1.setVisibility(View.VISIBLE);
                    mContainerTab2.setVisibility(View.GONE);
                    mRecordsDataView.setVisibility(View.VISIBLE);
                    mAstroDataView.setVisibility(View.GONE);
                    if (mSettingsDataView.getVisibility() != View.VISIBLE) {
                        setSelectedOpt(mTvWeekly, mTvAstro, mTvSettings);
                        setBackground(mRlBarWeekly, R.color.color_orange_dark);
                        setBackground(mRlBarAstro, R.color.color_red_dark);
                        setBackground(mRlBarSettings, R.color.color_red_dark);
                    }
                } else {
                    mRecordsDataView.setVisibility(View.GONE);
                    mAstroDataView.setVisibility(View.VISIBLE);
                    mContainerTab2.setVisibility(View.VISIBLE);
                    mContainerTab1.setVisibility(View.GONE);
                    if (mSettingsDataView.getVisibility() != View.VISIBLE) {
                        setSelectedOpt(mTvAstro, mTvWeekly, mTvSettings);
                        setBackground(mRlBarWeekly, R.color.color_red_dark);
                        setBackground(mRlBarAstro, R.color.color_orange_dark);
                        setBackground(mRlBarSettings, R.color.color_red_dark);
                    }
                }
                // true selects the first channel in the astro view, and the second case passes
                // false.
                mAstroDataView.updateChannel(true);

                break;
            case 1:
                PczConfiguratorApp.getPczConfiguratorApp(ShowData527Activity.this).setChannel(PczConfiguratorApp.Channel.TWO);
                if (deviceModel.isControlModeWeeklySecond()) {
                    mRecordsDataView.setVisibility(View.VISIBLE);
                    mAstroDataView.setVisibility(View.GONE);
                    mContainerTab1.setVisibility(View.VISIBLE);
                    mContainerTab2.setVisibility(View.GONE);
                    if (mSettingsDataView.getVisibility() != View.VISIBLE) {
                        setSelectedOpt(mTvWeekly, mTvAstro, mTvSettings);
                        setBackground(mRlBarWeekly, R.color.color_orange_dark);
                        setBackground(mRlBarAstro, R.color.color_red_dark);
                        setBackground(mRlBarSettings, R.color.color_red_dark);
                    }
                } else {
                    mRecordsDataView.setVisibility(View.GONE);
                    mAstroDataView.setVisibility(View.VISIBLE);
                    mContainerTab2.setVisibility(View.VISIBLE);
                    mContainerTab1.setVisibility(View.GONE);
                    if (mSettingsDataView.getVisibility() != View.VISIBLE) {
                        setSelectedOpt(mTvAstro, mTvWeekly, mTvSettings);
                        setBackground(mRlBarWeekly, R.color.color_red_dark);
                        setBackground(mRlBarAstro, R.color.color_orange_dark);
                        setBackground(mRlBarSettings, R.color.color_red_dark);
                    }
                }
                mAstroDataView.updateChannel(false);
                break;
        }
        // Rebinds the records view after every index, with the same arguments bindData uses.
        mRecordsDataView.bindData(true, false);
    }


    /**
     * The file save goes ahead only when this returns true.
     */
    public boolean checkPermissionStorage() {
        return PermissionUtils.checkAndGetStoragePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 mark storage processing as finished (2 location too) and forward the
        // result to the astro view. Any other code goes only to super.
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_STORAGE:
                PermissionUtils.setPermissionStorageProcessingFinish();
                break;
            case PermissionUtils.PERMISSION_REQUEST_LOCATION:
                PermissionUtils.setPermissionLocationProcessingFinish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
        PermissionUtils.setPermissionStorageProcessingFinish();
        mAstroDataView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns this activity itself, as the astro view's interface requires.
     */
    @Override
    public FragmentActivity getActivity() {
        return this;
    }
}
