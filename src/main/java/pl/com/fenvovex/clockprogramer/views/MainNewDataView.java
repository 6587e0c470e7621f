/*
 * Start-screen panel for loading or creating a configuration. It inflates its layout, finds four
 * image buttons and routes their clicks through one shared listener. The file and backup buttons
 * open the file list screen directly. Reading from the device and creating a new configuration are
 * handed to the MainViewListener, which the owner supplies through setMainViewListener.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.ChooseDeviceDialog;
import pl.com.fenvovex.clockprogramer.listeners.MainViewListener;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;

public class MainNewDataView extends LinearLayout {


    private final String TAG = "MainNewDataView";
    Toast mToast;
    private CustomButtonImageView mCbReadFromFile;
    private CustomButtonImageView mCbNew;
    private CustomButtonImageView mCbReadFromDevice;
    private MainViewListener mMainViewListener;
    private CustomButtonImageView mCbBuckap;


    public MainNewDataView(Context context) {
        super(context);
        init();
    }


    public MainNewDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflation must come first, because initControls looks the buttons up inside the inflated
     * layout and initEvents needs them non-null.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_new_data, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mCbReadFromFile = (CustomButtonImageView) findViewById(R.id.cbreadFromFile);
        mCbNew = (CustomButtonImageView) findViewById(R.id.cbNewConf);
        mCbReadFromDevice = (CustomButtonImageView) findViewById(R.id.cbReadFromDevice);
        mCbBuckap = (CustomButtonImageView) findViewById(R.id.cbBuckap);
    }

    private void initEvents() {

        mCbReadFromFile.setOnClickListener(onClickListener);
        mCbNew.setOnClickListener(onClickListener);
        mCbReadFromDevice.setOnClickListener(onClickListener);
        mCbBuckap.setOnClickListener(onClickListener);
    }


    /**
     * Field initializers run after super() but before the constructor body, so this listener
     * already exists when init() attaches it to the buttons.
     */
    View.OnClickListener onClickListener = new OnClickListener() {


        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.cbreadFromFile) {
                // Opens the file list of saved configurations; the backup button opens the same
                // screen with the backups.
                NavigationUtils.goToFileListActivity(getContext(), null, NavigationUtils.FILE_CONF);
            } else if (view.getId() == R.id.cbReadFromDevice) {
                // Needs setMainViewListener to have been called first, because the listener field
                // is used here without a null check.
                mMainViewListener.onReadFromPcz();
            } else if (view.getId() == R.id.cbNewConf) {
                // A new dialog is built on each click, and the final local lets the inner listener
                // read its selection.
                final ChooseDeviceDialog dialog = new ChooseDeviceDialog(getContext());
                dialog.setOnAddClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The device type is read from the dialog only when the add button is
                        // pressed, and the dialog is closed after the owner is notified.
                        mMainViewListener.onNewClearConf(dialog.getSelectedDeviceType());
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } else if (view.getId() == R.id.cbBuckap) {
                NavigationUtils.goToFileListActivity(getContext(), null, NavigationUtils.FILE_BACKUP);
            }

        }
    };

    private void showToast(String message) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        }
        mToast.setText(message);
        mToast.show();
    }

    public void setMainViewListener(MainViewListener mainViewListener) {
        // Only the read-from-device and new-configuration buttons use this listener; the file
        // buttons work without it.
        this.mMainViewListener = mainViewListener;
    }


}
