/*
 * A compound Android view that inflates a panel of six action buttons and several device status
 * labels, sends clicks to screen navigation, to dialogs or to a MainViewListener, and shows the
 * state of the current device model. bindData passes the model to
 * PczConfiguratorApp.setDeviceModel and fills the labels on the UI thread. The click handlers read
 * the model back through the Activity's application, so the view's context must be an Activity
 * whose application is a PczConfiguratorApp. setMainViewListener must be called before the read,
 * write, save-to-file or alias actions, because those handlers use the listener without a null
 * check.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.dialogs.ProgressDialogCustom;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.MainViewListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.com.fenvovex.clockprogramer.utils.PreferencesUtils;

public class MainDataView extends LinearLayout{

	private final String TAG = "MainDataView";
	private CustomButtonImageView mCbReadFromFile;
	private CustomButtonImageView mCbWriteToFile;
	private CustomButtonImageView mCbWritetoDevice;
	private CustomButtonImageView mCbReadFromDevice;
	private CustomButtonImageView mCbBuckap;
	private CustomButtonImageView mCbEdit;
	private CustomTextView mTvDev;
	private CustomTextView mTvId;
	private CustomTextView mTvMode;
	private CustomTextView mTvModeSecond;
	private CustomTextView mTvOut;
	private CustomTextView mTvOutSecond;
	private MainViewListener mMainViewListener;
	private ProgressDialogCustom mProgressDialog;
	/**
	 * Edits the device alias; its add-button listener is attached each time the dialog is opened
	 * from the ID label.
	 */
	CreateAliasDialog mAliasDialog;
	/**
	 * Asks for a file name when saving the configuration; the same dialog class is reused here
	 * with a file-name hint.
	 */
	private CreateAliasDialog mFileNameDialog;
	/**
	 * Created lazily by showToast and then reused.
	 */
	Toast mToast;
	
	/**
	 * Both constructors run init, so the view is wired the same way whether it is inflated from
	 * XML or built in code.
	 */
	public MainDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainDataView(Context context) {
		super(context);
		init();
	}
	
	protected void init(){
		// Attaching to this LinearLayout makes the inflated children its own, so the findViewById
		// calls in initControls find them; initControls must run before initEvents, which uses
		// those fields.
		LayoutInflater.from(getContext()).inflate(R.layout.view_main_data, this,
				true);
		initControls();
		initEvents();
	}
	
	
	private void initControls(){
		mCbReadFromFile = (CustomButtonImageView) findViewById(R.id.cbreadFromFile);
		mCbWriteToFile = (CustomButtonImageView) findViewById(R.id.cbWriteToFile);
		mCbWritetoDevice = (CustomButtonImageView) findViewById(R.id.cbWriteToDevice);
		mCbReadFromDevice = (CustomButtonImageView) findViewById(R.id.cbReadFromDevice);
		mCbBuckap = (CustomButtonImageView) findViewById(R.id.cbBuckap);
		mCbEdit = (CustomButtonImageView) findViewById(R.id.cbEdit);
		mTvDev = (CustomTextView) findViewById(R.id.tvDev);
		mTvId = (CustomTextView) findViewById(R.id.tvId);
		mTvMode = (CustomTextView) findViewById(R.id.tvMode);
		mTvOut = (CustomTextView) findViewById(R.id.tvOut);
		mTvModeSecond = (CustomTextView) findViewById(R.id.tvModeSEcond);
		mTvOutSecond = (CustomTextView) findViewById(R.id.tvOutSecond);
		
		mAliasDialog = new CreateAliasDialog(getContext());
		mFileNameDialog = new CreateAliasDialog(getContext());
		mFileNameDialog.setHint(R.string.hint_filename);
	}
	
	private void initEvents(){
		mCbReadFromFile.setOnClickListener(onClickListener);
		mCbWriteToFile.setOnClickListener(onClickListener);
		mCbWritetoDevice.setOnClickListener(onClickListener);
		mCbReadFromDevice.setOnClickListener(onClickListener);
		mCbBuckap.setOnClickListener(onClickListener);
		mCbEdit.setOnClickListener(onClickListener);
		mTvId.setOnClickListener(onClickListener);
		// Only the file-name dialog gets its listener once here; the alias dialog's listener is
		// set in the ID-label branch of onClickListener.
		mFileNameDialog.setOnAddClickListener(onFileNameClickListener);
	}
	
	OnClickListener onFileNameClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing happens when the storage permission check returns false; the name dialog
			// stays open.
			if (mMainViewListener.checkStoragePermission()) {
				mProgressDialog = new ProgressDialogCustom(getContext(), getContext().getString(R.string.progress_write_file));
				mProgressDialog.show();
				// The file is written on a worker thread, and the result is reported back through
				// runOnUiThread.
				new Thread(new Runnable() {
					
					
					@Override
					public void run() {
						// A fixed midway value; no other progress step is reported before the
						// dialog closes.
						mProgressDialog.setProgress(50);
						final DeviceModel model = ((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel();
						// The target path is built from the model and the text typed into the name
						// dialog; the boolean result chooses the message shown below.
						final boolean result = FileMenager.createConfToFile(model, FileMenager.getFilePath(model, mFileNameDialog.getText(true)));
						
						((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The progress dialog is closed before either information dialog
								// appears.
								mProgressDialog.dismiss();
								if (result) {
									InfoDialog.showInfoDialog	(getContext(), getContext().getString(R.string.information), getContext().getString(R.string.save_file_finish));
									// The name dialog is closed only on success, so after a
									// failure the user can try again with the name still entered.
									mFileNameDialog.dismiss();
								}else {
									InfoDialog.showInfoDialog	(getContext(), getContext().getString(R.string.information), getContext().getString(R.string.save_file_finish_error));
								}
								
							}
						});
					}
				}).start();
			}
			
		}
	};
	
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; each button and the ID label has its own
			// branch.
			if (v.getId() == R.id.cbreadFromFile) {
				// Opens the file list for the current device in configuration-file mode.
				NavigationUtils.goToFileListActivity(getContext(), 
						((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel().getDevice(), NavigationUtils.FILE_CONF);
			}
			else if (v.getId() == R.id.cbReadFromDevice) {
				mMainViewListener.onReadFromPcz();
			}else if (v.getId() == R.id.cbWriteToDevice) {
				mMainViewListener.onWriteToPcz(((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel());
			}
			else if (v.getId() == R.id.cbWriteToFile) {
				mFileNameDialog.show();
			}
			else if (v.getId() == R.id.cbBuckap) {
				// Backup files are listed by the device's alias, looked up from its serial number,
				// in backup mode.
				NavigationUtils.goToFileListActivity(getContext(), PreferencesUtils.getDeviceAlias(getContext(), ((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel().getSerialNumber()), NavigationUtils.FILE_BACKUP);
			}
			else if (v.getId() == R.id.cbEdit) {
				// Chooses the edit screen by device id; an id not listed here does nothing.
				switch (((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel().getDeviceId()) {
				case CommonUtils.PCZ_521_ID:
				case CommonUtils.PCZ_522_ID:
				case CommonUtils.PCZ_529_ID:
					NavigationUtils.goToShowDataActivity(getContext());
					break;
				case CommonUtils.PCZ_524_ID:
				case CommonUtils.PCZ_525_ID:
				case CommonUtils.PCZ_526_ID:
					NavigationUtils.goToShowAstronomyDataActivity(getContext());
					break;

				case CommonUtils.PCZ_527_ID:
					NavigationUtils.goToShowData527Activity(getContext());
					break;
				case CommonUtils.PCZ_528_ID:
					NavigationUtils.goToShowData528Activity(getContext());
					break;
				}
			}else if (v.getId() == R.id.tvId) {
				// Without a serial number there is nothing to key an alias on, so a toast is shown
				// instead of the dialog.
				if (((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel().getSerialNumber() != null) {
					// The dialog is prefilled only when the stored alias differs from the serial
					// number, ignoring case. Otherwise it opens empty.
					if (!((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel().getSerialNumber().equalsIgnoreCase(PreferencesUtils.getDeviceAlias(getContext(), ((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel().getSerialNumber()))) {
						mAliasDialog.bindData(PreferencesUtils.getDeviceAlias(getContext(), ((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel().getSerialNumber()));
					} else {
						mAliasDialog.bindData("");
					}
					mAliasDialog.setOnAddClickListener(onAddClickListener);
					mAliasDialog.show();
				}else {
					Toast.makeText(getContext(), getContext().getString(R.string.no_device_sn), Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	private final OnClickListener onAddClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The alias is saved and the backup folder renamed only when the storage permission
			// check returns true.
			if (mMainViewListener.checkStoragePermission()) {
				String deviceSerialNumber = ((PczConfiguratorApp)((Activity)getContext()).getApplication()).getDeviceModel().getSerialNumber();
				// The old alias is read before addDevice stores the new one, because the folder
				// rename below needs both names.
				String oldAlias = PreferencesUtils.getDeviceAlias(getContext(), deviceSerialNumber);
				PreferencesUtils.addDevice(getContext(), mAliasDialog.getText(false), deviceSerialNumber);
				// The backup folder named by the old alias follows the new one.
				new File(FileMenager.PATH_TO_BACKUP, oldAlias).renameTo(new File(FileMenager.PATH_TO_BACKUP, PreferencesUtils.getDeviceAlias(getContext(), deviceSerialNumber)));
				// Runs after the rename so it works on the folder under its new name.
				FileMenager.checkDir(getContext(), deviceSerialNumber);
				// The label takes the typed text directly rather than reading the stored alias
				// again.
				mTvId.setText(mAliasDialog.getText(false));
				mAliasDialog.dismiss();
			}
			
		}
	};
	
	/**
	 * Stores the model even when it is null, but updates the labels only for a non-null model;
	 * posting to the UI thread lets callers use this from any thread.
	 */
	public void bindData(final DeviceModel deviceModel, boolean isNewDevice) {
		PczConfiguratorApp.setDeviceModel(deviceModel);
		if (deviceModel != null) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (deviceModel.getDevice() != null) {
						mTvDev.setText(String.valueOf(deviceModel.getDevice()));
					}
					
					// The battery indicator appears only for the PCZ_528 device; levels 0 to 3 map
					// to icons, and any other value leaves the previous image.
					if (deviceModel.getDeviceId() == CommonUtils.PCZ_528_ID) {
						findViewById(R.id.batteryContainer).setVisibility(View.VISIBLE);
						ImageView ivBattery = (ImageView) findViewById(R.id.ivBattery);						
						if (deviceModel.getBattery() == 0) {
							ivBattery.setImageResource(R.drawable.ic_battery_empty);
							// blink the empty battery icon
							Animation animation = new AlphaAnimation(1, 0);
							// Alpha goes from 1 to 0 in 500 ms and back in reverse, so one full
							// blink lasts 1000 ms and repeats until the animation is replaced.
							animation.setDuration(500);
							animation.setInterpolator(new LinearInterpolator());
							animation.setRepeatCount(Animation.INFINITE);
							animation.setRepeatMode(Animation.REVERSE);
							ivBattery.startAnimation(animation);
						}else if (deviceModel.getBattery() == 1) {
							ivBattery.setImageResource(R.drawable.ic_battery_low);
						}
						else if (deviceModel.getBattery() == 2) {
							ivBattery.setImageResource(R.drawable.ic_battery_ok);
						}else if (deviceModel.getBattery() == 3) {
							ivBattery.setImageResource(R.drawable.ic_battery_full);
						}
					}else {
						findViewById(R.id.batteryContainer).setVisibility(View.GONE);
					}
					
					if (deviceModel.getSerialNumber() != null) {
						mTvId.setText(PreferencesUtils.getDeviceAlias(getContext(), String.valueOf(deviceModel.getSerialNumber())));
					}else {
						mTvId.setText(R.string.none);
					}
					// Both output and mode labels get a "1: " prefix first; the single-output
					// branch below strips it off again.
					if (deviceModel.isState()) {
						mTvOut.setText("1: " + getContext().getString(R.string.out_on));
					}else{
						mTvOut.setText("1: " + getContext().getString(R.string.out_off));
					}
					
					// The output label is shown only in manual mode.
					if (!deviceModel.isManualMode()) {
						findViewById(R.id.outContainer).setVisibility(GONE);
					}else {
						findViewById(R.id.outContainer).setVisibility(VISIBLE);
					}

					mTvMode.setText("1: " + (deviceModel.isManualMode() ? getContext().getString(R.string.manual) : getContext().getString(R.string.auto)));
					
					LinearLayout llOutSecond = (LinearLayout) findViewById(R.id.llOutSecond);
					LinearLayout llModeSecond = (LinearLayout) findViewById(R.id.llModeSecond);
					// PCZ_522, PCZ_526 and PCZ_527 have a second output, so they get the "2: "
					// labels as well.
					if (deviceModel.getDeviceId() == CommonUtils.PCZ_522_ID ||
							deviceModel.getDeviceId() == CommonUtils.PCZ_526_ID ||
							deviceModel.getDeviceId() == CommonUtils.PCZ_527_ID) {
						llOutSecond.setVisibility(View.VISIBLE);
						llModeSecond.setVisibility(View.VISIBLE);
						
						if (deviceModel.isStateSecond()) {
							mTvOutSecond.setText("2: " + getContext().getString(R.string.out_on));
						}else{
							mTvOutSecond.setText("2: " + getContext().getString(R.string.out_off));
						}

						mTvModeSecond.setText("2: " + (deviceModel.isManualModeSecond() ? getContext().getString(R.string.manual) : getContext().getString(R.string.auto)));
					}else {
						// single-output devices: drop the "1: " prefix
						String text = mTvOut.getText().toString().substring(3);
						mTvOut.setText(text);
						text = mTvMode.getText().toString().substring(3);
						mTvMode.setText(text);
						llOutSecond.setVisibility(GONE);
						llModeSecond.setVisibility(GONE);
					}
					
					// Weekly or astronomical control mode exists only for PCZ_527, one value for
					// each of its two outputs.
					if (deviceModel.getDeviceId() == CommonUtils.PCZ_527_ID) {
						findViewById(R.id.modeControlContainer).setVisibility(View.VISIBLE);
						CustomTextView tvMode = (CustomTextView) findViewById(R.id.tvModeControl);
						tvMode.setText("1: " + getResources().getString(deviceModel.isControlModeWeekly() ? R.string.mode_weekly : R.string.mode_astro));
						tvMode = (CustomTextView) findViewById(R.id.tvModeControlSecond);
						tvMode.setText("2: " + getResources().getString(deviceModel.isControlModeWeeklySecond() ? R.string.mode_weekly : R.string.mode_astro));
					}else {
						findViewById(R.id.modeControlContainer).setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	private void showToast(String msg){
		// Later calls reuse the same Toast and only change its text before showing it again.
		if (mToast == null) {
			mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
		}
		mToast.setText(msg);
		mToast.show();
	}
	
	/**
	 * Must be set before any click that reaches the listener, since those handlers do not check it
	 * for null.
	 */
	public void setMainViewListener(MainViewListener mainViewListener){
		mMainViewListener = mainViewListener;
	}
}
