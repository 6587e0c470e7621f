/*
 * Shows a device configuration from the application's DeviceModel in three tabs (records filter,
 * records list and settings) and lets the user write it to an NFC device or to a file. onCreate
 * creates the NFC tag manager, finds the views, attaches the shared click, spinner and dialog
 * listeners, then binds the model. New NFC data later runs bindData again. Every exit or write
 * path first calls getDeviceModel, which asks the settings view for its model. The selected
 * channel is held in the application object: each bind sets it to ONE, and the spinner changes it
 * and flags the list for update.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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
import pl.com.fenvovex.clockprogramer.views.RecordsListDataView;
import pl.com.fenvovex.clockprogramer.views.SettingsDataView;
import pl.melraro.utils.PermissionUtils;

/**
 * The Class ShowDataActivity.
 */
public class ShowDataActivity extends Activity
{

	/** The m tv records.*/
	private CustomTextView mTvRecords; 

	/** The m tv settings. */
	private CustomTextView mTvSettings;

	/** The m tv list. */
	private CustomTextView mTvList;

	/** The m settings data view. */
	private SettingsDataView mSettingsDataView;

	/** The m records data view. */
	private RecordsFiltringDataView mRecordsDataView;

	/** The m btn back. */
	private CustomButtonImageView mBtnBack;

	/** The m btn write to device. */
	private CustomButtonImageView mBtnWriteToDevice;

	/** The m btn write to file. */
	private CustomButtonImageView mBtnWriteToFile;

	/** The m rl bar main. */
	private RelativeLayout mRlBarMain;

	/** The m rl bar settings. */
	private RelativeLayout mRlBarSettings;

	/** The m rl list. */
	private RelativeLayout mRlList;

	/** The m records list data view. */
	private RecordsListDataView mRecordsListDataView;

	/** The m nfc tag manager. */
	private NfcTagManager mNfcTagManager;

	/** The m file name dialog. */
	private CreateAliasDialog mFileNameDialog;

	/** The m spinner devices .*/
	private Spinner mSpinnerDevices;

	/** The m progress dialog. */
	private ProgressDialogCustom mProgressDialog;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_data);
		initNfcSource();
		mNfcTagManager.resolveIntent(getIntent());
		initControls();
		initEvents();
		bindData();
		// The launching intent is resolved a second time, after the views are found and the
		// listeners attached, so a listener callback that calls bindData at this point finds the
		// views in place.
		mNfcTagManager.resolveIntent(getIntent());

	}

	/**
	 * Inits the controls.
	 */
	private void initControls()
	{
		mTvRecords = (CustomTextView) findViewById(R.id.tvMain);
		mTvList = (CustomTextView) findViewById(R.id.tvList);
		mTvSettings = (CustomTextView) findViewById(R.id.tvSettings);
		mSettingsDataView = (SettingsDataView) findViewById(R.id.settingsDataView1);
		mRecordsDataView = (RecordsFiltringDataView) findViewById(R.id.recordsDataView1);
		mRecordsListDataView = (RecordsListDataView) findViewById(R.id.recordsListDataView);
		mRlBarMain = (RelativeLayout) findViewById(R.id.rlBarMain);
		mRlList = (RelativeLayout) findViewById(R.id.rlBarList);
		mRlBarSettings = (RelativeLayout) findViewById(R.id.rlBarSettings);

		mBtnBack = (CustomButtonImageView) findViewById(R.id.cbBack);
		mBtnWriteToDevice = (CustomButtonImageView) findViewById(R.id.cbWriteToDevice);
		mBtnWriteToFile = (CustomButtonImageView) findViewById(R.id.cbWriteToFile);
		
		// Created once and reused for every save; its add button runs onFileNameClickListener,
		// which reads the typed name back from it.
		mFileNameDialog = new CreateAliasDialog(this);
		mFileNameDialog.setHint(R.string.hint_filename);

		mSpinnerDevices=(Spinner)findViewById(R.id.spinnerDevice);
	}

	/**
	 * Inits the events.
	 */
	private void initEvents()
	{
		mTvRecords.setOnClickListener(onClickListener);
		mTvList.setOnClickListener(onClickListener);
		mTvSettings.setOnClickListener(onClickListener);
		mBtnBack.setOnClickListener(onClickListener);
		mBtnWriteToDevice.setOnClickListener(onClickListener);
		mBtnWriteToFile.setOnClickListener(onClickListener);
		mFileNameDialog.setOnAddClickListener(onFileNameClickListener);
		mSpinnerDevices.setOnItemSelectedListener(onItemSelectedListener);
	}

	/**
	 * Bind data.
	 */
	private void bindData()
	{
		// Marks the records tab as selected and gives the other two the unselected colours.
		setSelectedOpt(mTvRecords,mTvList,mTvSettings);
		DeviceModel deviceModel = ((PczConfiguratorApp)getApplication()).getDeviceModel();

		// Spinner rows come from R.array.channels, and onItemSelected maps position 0 to channel
		// ONE and position 1 to TWO. Android's Spinner also reports its initial selection through
		// onItemSelected after layout, so that listener runs for position 0 as well.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
		   (this, R.layout.spinner_row_layout, R.id.tvTitle, getResources().getStringArray(R.array.channels));
		    mSpinnerDevices.setAdapter(spinnerArrayAdapter);
		// With no model, only the tab colours and the spinner adapter are set; the data views are
		// left as they were.
		if(deviceModel!=null)
		{
			mSettingsDataView.bindData(deviceModel);

			// Only PCZ_522_ID shows the channel spinner. Every branch stores channel ONE, so a
			// rebind after new NFC data also puts a stored TWO back to ONE.
			switch(deviceModel.getDeviceId())
			{
			case CommonUtils.PCZ_521_ID:
				mSpinnerDevices.setVisibility(View.GONE);
				PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
				break;
			case CommonUtils.PCZ_522_ID:

				mSpinnerDevices.setVisibility(View.VISIBLE);
				PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
				break;
			case CommonUtils.PCZ_529_ID:
				mSpinnerDevices.setVisibility(View.GONE);
				PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);

				break;
			default:
				mSpinnerDevices.setVisibility(View.GONE);
				PczConfiguratorApp.getPczConfiguratorApp(this).setChannel(PczConfiguratorApp.Channel.ONE);
				break;
			}
			// The first flag is false only for PCZ_529_ID (see shouldShowDays), and the second is
			// true only for PCZ_527_ID. For example, 529 passes (false, false), 527 passes (true,
			// true), and 521 passes (true, false).
			mRecordsDataView.bindData(shouldShowDays(deviceModel.getDeviceId()), deviceModel.getDeviceId() == CommonUtils.PCZ_527_ID);
		}


	}

	/**
	 * Inits the nfc source.
	 */
	private void initNfcSource()
	{
		mNfcTagManager=NfcTagManagerFactory.create(this, false);
		// When NFC setup fails, the user sees a toast and no data listener is registered, so tags
		// never reach bindData. The field still holds the factory's result, which onResume,
		// onPause and onNewIntent go on using.
		if(!mNfcTagManager.initNfcSource(ShowDataActivity.this.getClass()))
		{
			Toast.makeText(this, getString(R.string.nfc_not_supported), Toast.LENGTH_LONG).show();
			return;

		}

		mNfcTagManager.registerNfcNewDataListener(nfcNewDataListener);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		// Foreground dispatch is enabled here and disabled in onPause, so it is active only while
		// the activity is in front.
		if(mNfcTagManager!=null)
		{
			mNfcTagManager.enableForegroundDispatch();
			mNfcTagManager.onResume();
		}

		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		// Tags are processed only in write mode, which the write-to-device button turns on through
		// setWrite(true); any other tag only produces an information dialog.
		if(mNfcTagManager.isWriteMode())
		{
			mNfcTagManager.resolveIntent(intent);
		}
		else
		{
			InfoDialog.showInfoDialog(this, getString(R.string.information), getString(R.string.info_no_write_mode));
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// Copies the views into the model when the screen is left, by system Back too.
		getDeviceModel();
		mNfcTagManager.disableForegroundDispatch();
	}

	/**
	 * Sets the selected opt.
	 *
	 * @param selectedTextView the new selected opt
	 * 
	 */
	private void setSelectedOpt(CustomTextView selectedTextView,CustomTextView ... others)
	{

		// The selected tab gets the light background and text colour, and each other tab passed
		// gets an azure background with light text. Passing all three tabs each time leaves
		// exactly one highlighted.
		selectedTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white_dark));
		selectedTextView.setTextColor(ContextCompat.getColor(this, R.color.color_text));

		for(CustomTextView textView : others)
		{
			textView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_azure));
			textView.setTextColor(ContextCompat.getColor(this, R.color.color_white_dark));
		}
	}

	/**
	 * Gets the device model.
	 */
	private void getDeviceModel()
	{
		// The settings view's getDeviceModel is called only for its effect; any value it returns
		// is dropped here.
		mSettingsDataView.getDeviceModel();
	}

	/**
	 * Sets the background.
	 *
	 * @param view the view
	 * @param color the color
	 */
	private void setBackground(View view,int color)
	{
		view.setBackgroundColor(ContextCompat.getColor(this,color));
	}

	/** The on click listener. */
	private final View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Each tab click shows one of the three data views, hides the other two, paints its
			// own bar orange and paints the other two bars red.
			if (v.getId() == R.id.tvMain)
			{
				setSelectedOpt(mTvRecords,mTvList,mTvSettings);
				mSettingsDataView.setVisibility(View.GONE);
				mRecordsDataView.setVisibility(View.VISIBLE);
				mRecordsListDataView.setVisibility(View.GONE);

				setBackground(mRlBarMain,R.color.color_orange_dark);
				setBackground(mRlBarSettings,R.color.color_red_dark);
				setBackground(mRlList,R.color.color_red_dark);

			}
			else if (v.getId() == R.id.tvSettings)
			{
				setSelectedOpt(mTvSettings,mTvList,mTvRecords);
				mSettingsDataView.setVisibility(View.VISIBLE);
				mRecordsDataView.setVisibility(View.GONE);
				mRecordsListDataView.setVisibility(View.GONE);

				setBackground(mRlBarSettings,R.color.color_orange_dark);
				setBackground(mRlBarMain,R.color.color_red_dark);
				setBackground(mRlList,R.color.color_red_dark);

			}
			else if (v.getId() == R.id.tvList)
			{
				setSelectedOpt(mTvList, mTvRecords, mTvSettings);

				mSettingsDataView.setVisibility(View.GONE);
				mRecordsDataView.setVisibility(View.GONE);
				mRecordsListDataView.setVisibility(View.VISIBLE);

				setBackground(mRlBarSettings,R.color.color_red_dark);
				setBackground(mRlList,R.color.color_orange_dark);
				setBackground(mRlBarMain,R.color.color_red_dark);

			}
			else if (v.getId() == R.id.cbBack)
			{
				// The model is taken from the settings view before closing; onPause does the same
				// for exits that do not go through this button.
				getDeviceModel();
				finish();
			}
			else if (v.getId() == R.id.cbWriteToDevice)
			{				
				mProgressDialog=new ProgressDialogCustom(ShowDataActivity.this,getString(R.string.progress_write_device));
				// Write mode is switched on before the model is pulled, so the next tag that
				// reaches onNewIntent is resolved rather than rejected.
				mNfcTagManager.setWrite(true);
				getDeviceModel();
			}
			else if (v.getId() == R.id.cbWriteToFile)
			{
				getDeviceModel();
				// The model is pulled before the name dialog opens; the save itself happens later
				// in onFileNameClickListener.
				mFileNameDialog.show();
			}
		}
	};

	View.OnClickListener onFileNameClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// When the storage check returns false, the click does nothing and the name dialog
			// stays open.
			if(checkPermissionStorage())
			{

			mProgressDialog=new ProgressDialogCustom(ShowDataActivity.this,getString(R.string.progress_write_file));
			mProgressDialog.show();
			// The file is written on a separate thread, and its result comes back through
			// runOnUiThread because dialogs may only be touched on the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run()
				{
					mProgressDialog.setProgress(50);
					DeviceModel deviceModel=((PczConfiguratorApp)getApplication()).getDeviceModel();
					// The path is built from the application's model and the typed name, and
					// createConfToFile's boolean result picks which message is shown.
					final boolean result=FileMenager.createConfToFile(deviceModel,FileMenager.getFilePath(deviceModel, mFileNameDialog.getText(true)));
					runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							mProgressDialog.dismiss();
							// On success the name dialog closes; on failure it stays open so
							// another name can be tried.
							if(result)
							{
								InfoDialog.showInfoDialog(ShowDataActivity.this, getString(R.string.information), getString(R.string.save_file_finish));
								mFileNameDialog.dismiss();
							}
							else
							{
								InfoDialog.showInfoDialog(ShowDataActivity.this, getString(R.string.information), getString(R.string.save_file_finish_error));
							}

						}
					});

				}
			}).start();
			}
		}
	};

	/** The nfc new data listener. */
	NfcNewDataListener nfcNewDataListener=new NfcNewDataListener() {

		@Override
		public void onNfcNewDataListener(DeviceModel deviceModel)
		{
			
			// The model passed in is not used: bindData reads the application's model again and
			// resets the channel to ONE.
			bindData();
		}

		// Write results and errors are not acted on in this activity.
		@Override
		public void onNfcNewWriteListener(boolean write)
		{
		}

		@Override
		public void onError()
		{
			
			
		}
	};

	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The list is flagged for update first. Positions other than 0 and 1 leave the channel
			// unchanged but still rebind both views.
			PczConfiguratorApp.getPczConfiguratorApp(ShowDataActivity.this).setUpdateList(true);
			switch(position)
			{
			case 0:
				PczConfiguratorApp.getPczConfiguratorApp(ShowDataActivity.this).setChannel(PczConfiguratorApp.Channel.ONE);
				break;
			case 1:
				PczConfiguratorApp.getPczConfiguratorApp(ShowDataActivity.this).setChannel(PczConfiguratorApp.Channel.TWO);
				break;
			}
			
			// The device id is read through getInstance rather than the activity context. Both
			// record views are rebound so they reflect the new channel; for example, PCZ_529_ID
			// gives days hidden.
			int deviceId = PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId();
			mRecordsDataView.bindData(shouldShowDays(deviceId), deviceId == CommonUtils.PCZ_527_ID);
			mRecordsListDataView.bindDataFilter();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
			
		}
	};
	
	public boolean checkPermissionStorage()
	{
		// This is the gate for saving a file: a false result stops the save.
		return PermissionUtils.checkAndGetStoragePermission(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		// Code 1 ends storage and code 2 location permission processing; other request codes
		// are ignored.
		case PermissionUtils.PERMISSION_REQUEST_STORAGE:
		{
			PermissionUtils.setPermissionStorageProcessingFinish();
			break;
		}
		case PermissionUtils.PERMISSION_REQUEST_LOCATION:
		{
			PermissionUtils.setPermissionLocationProcessingFinish();

		}
		break;
		}
	}

	/**
	 * PCZ_527_ID also returns true here; bindData marks 527 separately through its second flag.
	 */
	private boolean shouldShowDays(int deviceId)
	{
		// device 29 hides the days
		return deviceId != CommonUtils.PCZ_529_ID;
	}
}
