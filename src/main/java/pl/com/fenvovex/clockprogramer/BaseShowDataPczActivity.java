/*
 * Screen base that shows the application's shared DeviceModel and sends it to an NFC tag or saves
 * it to a config file. init() creates the NFC manager, passes it the launching intent, finds the
 * three buttons, wires the listeners, binds data and passes the intent again. It needs a layout
 * with the cbBack, cbWriteToDevice and cbWriteToFile ids already set, because initControls looks
 * them up by id. bindData and updateDeviceModel are the hooks that move values between the views
 * and the shared model. Tag intents arrive through onNewIntent, and the storage and location
 * permission answers through onRequestPermissionsResult.
 */
package pl.com.fenvovex.clockprogramer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManager;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManagerFactory;
import pl.com.fenvovex.clockprogramer.views.CustomButtonImageView;
import pl.melraro.utils.PermissionUtils;

public class BaseShowDataPczActivity extends FragmentActivity {

    // global private controls
    private CustomButtonImageView mBtnBack;
    private CustomButtonImageView mBtnWriteToDevice;
    private CustomButtonImageView mBtnWriteToFile;

    // dialogs
    private ProgressDialogCustom mProgressDialog;
    private CreateAliasDialog mFileNameDialog;

    /**
     * Created only in initNfcSource, called from init(); onResume checks it for null, so a resume
     * before init() skips NFC setup.
     */
    private NfcTagManager mNfcTagManager;

    // global private event listeners
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The back button pushes view edits into the shared model first, so the next screen
            // sees them.
            if(v.getId() == R.id.cbBack) {
                // back
                updateDeviceModel();
                finish();
            } else if(v.getId() == R.id.cbWriteToDevice) {
                // write to device
                mProgressDialog = new ProgressDialogCustom(BaseShowDataPczActivity.this, getString(R.string.progress_write_device));
                // Arms the manager for writing; onNewIntent only hands a tag intent to
                // resolveIntent while isWriteMode() is true, and otherwise shows an info dialog.
                mNfcTagManager.setWrite(true);

                // update deviceModel
                updateDeviceModel();
            } else if(v.getId() == R.id.cbWriteToFile) {
                // save to file
                mFileNameDialog.show();
            }
        }
    };
	/**
	 * Handler for the add button of the file-name dialog, opened by cbWriteToFile.
	 */
	View.OnClickListener onFileNameClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // When the storage check returns false, nothing is saved and the name dialog stays
            // open.
            if (checkPermissionStorage()) {
                updateDeviceModel();
                // save to file
                mProgressDialog = new ProgressDialogCustom(BaseShowDataPczActivity.this, getString(R.string.progress_write_file));
                mProgressDialog.show();
                // File creation runs on a worker thread; the outcome is shown on the UI thread
                // through runOnUiThread.
                new Thread(() -> {
                    mProgressDialog.setProgress(50);

                    // get app
                    DeviceModel deviceModel = ((PczConfiguratorApp)getApplication()).getDeviceModel();
                    // save to file
                    final boolean result = FileMenager.createConfToFile(deviceModel, FileMenager.getFilePath(deviceModel, mFileNameDialog.getText(true)));

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if (result) {
                                InfoDialog.showInfoDialog(BaseShowDataPczActivity.this, getString(R.string.information), getString(R.string.save_file_finish));
                                // The name dialog closes only on success, so after a failure the
                                // user can try another name.
                                mFileNameDialog.dismiss();
                            } else {
                                InfoDialog.showInfoDialog(BaseShowDataPczActivity.this, getString(R.string.information), getString(R.string.save_file_finish_error));
                            }
                        }
                    });
                }).start();
            }
        }
    };

	/**
	 * After a tag is read, the views are refreshed from the model; errors and write results need
	 * no action here.
	 */
	NfcNewDataListener nfcNewDataListener = new NfcNewDataListener() {

        @Override
        public void onNfcNewDataListener(DeviceModel deviceModel) {
            bindData();
        }

        @Override
        public void onError() {}

        @Override
        public void onNfcNewWriteListener(boolean result) {}
    };

    /**
     * Order matters: the manager must exist before resolveIntent, and the views must exist before
     * initEvents and bindData.
     */
    protected void init() {
        initNfcSource();
        mNfcTagManager.resolveIntent(getIntent());

        initControls();
        initEvents();

        // bind initial data
        bindData();

        mNfcTagManager.resolveIntent(getIntent());  	//after for autoinfo when data is in nfc after start application
    }

    protected void initControls() {
        mBtnBack = findViewById(R.id.cbBack);
        mBtnWriteToDevice = findViewById(R.id.cbWriteToDevice);
        mBtnWriteToFile = findViewById(R.id.cbWriteToFile);

        mFileNameDialog = new CreateAliasDialog(this);
        mFileNameDialog.setHint(R.string.hint_filename);
    }

    protected void initEvents() {
        mBtnBack.setOnClickListener(onClickListener);
        mBtnWriteToDevice.setOnClickListener(onClickListener);
        mBtnWriteToFile.setOnClickListener(onClickListener);

        mFileNameDialog.setOnAddClickListener(onFileNameClickListener);
    }

    /**
     * Here it only reads the shared model; a subclass override is what init() and the NFC read
     * listener reach when they call it.
     */
    protected void bindData() {
        // get app
        DeviceModel deviceModel = ((PczConfiguratorApp)getApplication()).getDeviceModel();
    }

    /**
     * Empty here; it is called on back, before a device write, before a file save and in onPause,
     * so an override covers each point where view state must reach the model.
     */
    protected void updateDeviceModel() {
    }

    // NFC
private void initNfcSource() {
        mNfcTagManager = NfcTagManagerFactory.create(BaseShowDataPczActivity.this, false);
        // When setup fails, no data listener is registered and a long toast reports no NFC
        // support, but the manager is still kept in the field.
        if (mNfcTagManager.initNfcSource(getClass())) {
            mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
        } else {
            Toast.makeText(this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume(){
        if(mNfcTagManager != null) {
            // Foreground dispatch is enabled before super.onResume(), while onPause disables it
            // after super.onPause().
            mNfcTagManager.enableForegroundDispatch();
            mNfcTagManager.onResume();
        }
        super.onResume();

        // Check Permissions
        checkPermissionLocation();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        if(mNfcTagManager.isWriteMode()) {
            mNfcTagManager.resolveIntent(intent);
        } else {
            InfoDialog.showInfoDialog(this, getString(R.string.information), getString(R.string.info_no_write_mode));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        updateDeviceModel();
        mNfcTagManager.disableForegroundDispatch();
    }

    // Permissions
    public void checkPermissionLocation() {
        Log.d(this.getClass().getSimpleName(), "checkPermissionLocation()");
        Handler handler = new Handler(Looper.getMainLooper());
        // The location check runs 1000 ms later on the main looper, and each resume schedules one
        // more check.
        handler.postDelayed(() -> PermissionUtils.checkAndGetLocationPermission(BaseShowDataPczActivity.this), 1000);
    }

	public boolean checkPermissionStorage() {
		//request permission
		return PermissionUtils.checkAndGetStoragePermission(BaseShowDataPczActivity.this);
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 falls through into code 2, so it ends the storage and the location
            // request; code 2 ends the location one. Any other code goes to the superclass.
            case PermissionUtils.PERMISSION_REQUEST_STORAGE: {
                PermissionUtils.setPermissionStorageProcessingFinish();
                // falls through
            }

            case PermissionUtils.PERMISSION_REQUEST_LOCATION: {
                PermissionUtils.setPermissionLocationProcessingFinish();
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
