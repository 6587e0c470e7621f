/*
 * Lists stored configuration or backup files in an expandable list, grouped by the adapter and
 * optionally limited to one device directory. onCreate asks for storage access, sets up the list,
 * reads the intent extras, picks the folder from the file type and fills the list. For
 * configuration files a button opens the system file picker. onActivityResult parses the picked
 * file into a DeviceModel, stores it in the application and closes the screen with RESULT_OK, or
 * with RESULT_CANCELED on failure.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.adapters.FileExpandableListAdapter;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.FileModel;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.melraro.utils.PermissionUtils;
import pl.melraro.utils.ToastUtils;

public class FileListActivity extends Activity 
{
	/**
	 * Null means no directory filter: every file found is listed.
	 */
	private String mDirName = null;
	/**
	 * Stays 0 when the intent has no extra_file_type.
	 */
	private int mType;
	private ExpandableListView mElvFileList;

	/**
	 * Keeps at most one group open: expanding group 3 while group 1 is open collapses group 1.
	 * mPreviousExpandPos starts at 0, so the first expansion also collapses group 0, which has no
	 * effect when it is already closed.
	 */
	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener()
	{
		@Override
		public void onGroupExpand(int groupPosition)
		{
			if(groupPosition != mPreviousExpandPos)
			{
				mElvFileList.collapseGroup(mPreviousExpandPos);
			}
			mPreviousExpandPos = groupPosition;
		}
	};

	private String mPath;
	FileExpandableListAdapter mAdapter;
	private int mPreviousExpandPos;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        
        checkPermissionStorage();
        
        initControls();
        initEvents();
        
        setFromIntentData(getIntent());
        
        // Only these two types set mPath; any other value leaves it null, so bindData returns
        // without setting an adapter. The file manager button is made visible only for
        // configuration files.
        switch (mType) {
		case NavigationUtils.FILE_CONF:
			findViewById(R.id.btnFileManager).setVisibility(View.VISIBLE);
			mPath = FileMenager.PATH_TO_CONF;
			break;
		case NavigationUtils.FILE_BACKUP:
			mPath = FileMenager.PATH_TO_BACKUP;
			break;
		default:
			break;
		}
        
        bindData();
    }
	
	private void initControls(){
		mElvFileList = (ExpandableListView) findViewById(R.id.elvFileList);
	}
	
	private void initEvents(){
		mElvFileList.setOnGroupExpandListener(onGroupExpandListener);
		
		findViewById(R.id.btnFileManager).setOnClickListener((View view) -> {
				openFileManager();
		});
	}
	
	private void setFromIntentData(Intent intent){
		if(intent.hasExtra("extra_device_name")) {
			mDirName = intent.getStringExtra("extra_device_name");
		}
		
		if(intent.hasExtra("extra_file_type")) {
			// Because hasExtra is checked first, the FILE_CONF default applies only when the extra
			// is present but is not an int.
			mType = intent.getIntExtra("extra_file_type", NavigationUtils.FILE_CONF);
		}
	}
	
	private void bindData(){
		if(mPath == null){
			return;
		}
		
		List<FileModel> fileList = FileMenager.getFiles(mPath);
		ArrayList<ArrayList<FileModel>> children = new ArrayList<ArrayList<FileModel>>();
		ArrayList<String> groupList = new ArrayList<String>();
		
		// The adapter starts with empty group and child lists and is filled by addItem before it
		// is attached.
		mAdapter = new FileExpandableListAdapter(FileListActivity.this, groupList, children, mPath);

		for (FileModel item : fileList) {
			if(mDirName != null){
				// The match ignores case, so a file in directory "Clock1" is kept for the name
				// "clock1".
				if(mDirName.equalsIgnoreCase(item.getDir())){
					mAdapter.addItem(item);
				}
			} else {
				mAdapter.addItem(item);
			}
		}
		
		mElvFileList.setAdapter(mAdapter);
	}
	
	private void openFileManager(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		// The picker is pointed at the folder chosen in onCreate.
		Uri uri = Uri.parse(mPath); 
		intent.setDataAndType(uri, "application/octet-stream"); 
		startActivityForResult(Intent.createChooser(intent, "Choose a file"), 0);
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	public boolean checkPermissionStorage() {
		//request permission
		return PermissionUtils.checkAndGetStoragePermission(FileListActivity.this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PermissionUtils.PERMISSION_REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The list is refilled once access is granted, because the listing in onCreate
					// may have run before that.
					bindData();
				}
				PermissionUtils.setPermissionStorageProcessingFinish();
				return;
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data){
		if(resultCode == RESULT_OK){
			Uri resultUri = data.getData();
			
			try{
				// get type...
				String type = getContentResolver().getType(resultUri);
				// get conf
				DeviceModel deviceModel = FileMenager.getConfFromFile(resultUri, FileListActivity.this);				
					
                // Only a parsed model replaces the shared one; null or a thrown exception leads to
                // a toast and RESULT_CANCELED.
                if (deviceModel != null) {
                    PczConfiguratorApp.setDeviceModel(deviceModel);
                    setResult(RESULT_OK);
                    finish();
                }
				else {
					ToastUtils.showLongToast(FileListActivity.this, getString(R.string.error_open_file));
					setResult(RESULT_CANCELED);
					finish();
				}
			} catch(Exception e) {
				Log.e("MainActivity", "Bad file.");
				ToastUtils.showLongToast(FileListActivity.this, getString(R.string.error_open_file));
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			// A cancelled picker closes this screen too, with no explicit result, so the caller
			// receives RESULT_CANCELED.
			finish();
		}
	}
}
