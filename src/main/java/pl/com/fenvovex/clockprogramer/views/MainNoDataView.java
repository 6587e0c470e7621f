/*
 * Start-screen panel shown when no configuration is loaded, offering four buttons that share one
 * click listener. Two buttons open the file list screen, for backups or saved configurations. One
 * shows the app usage instructions in an info dialog. The new-configuration button is handed to
 * the MainViewListener set by the owner.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.InfoDialog;
import pl.com.fenvovex.clockprogramer.listeners.MainViewListener;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;

public class MainNoDataView extends LinearLayout {


    private final String TAG = "MainNoDataView";
    private CustomButtonImageView mCbMyDevice;
    private CustomButtonImageView mCbSettings;
    private CustomButtonImageView mCbOpenConf;
    private CustomButtonImageView mCbNewConf;
    private MainViewListener mMainViewListener;


    public MainNoDataView(Context context) {
        super(context);
        init();
    }


    public MainNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The buttons exist only after inflation, so the layout is inflated before the lookups and the
     * click wiring.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_no_data, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mCbMyDevice = (CustomButtonImageView) findViewById(R.id.cbMyDevice);
        mCbSettings = (CustomButtonImageView) findViewById(R.id.cbSetting);
        mCbOpenConf = (CustomButtonImageView) findViewById(R.id.cbOpenCOnf);
        mCbNewConf = (CustomButtonImageView) findViewById(R.id.cbNewConf);
    }


    private void initEvents() {
        mCbMyDevice.setOnClickListener(onClickListener);
        mCbSettings.setOnClickListener(onClickListener);
        mCbOpenConf.setOnClickListener(onClickListener);
        mCbNewConf.setOnClickListener(onClickListener);
    }


    /**
     * Assigned as a field initializer, so it is set before the constructor body calls init() and
     * initEvents attaches it.
     */
    View.OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.cbMyDevice) {
                // Opens the file list of backups, as the backup button in MainNewDataView does.
                NavigationUtils.goToFileListActivity(getContext(), null, NavigationUtils.FILE_BACKUP);
            } else if (view.getId() == R.id.cbSetting) {
                // The title is passed as an already resolved string, while the body is passed as a
                // resource id.
                InfoDialog.showInstructionDialog(getContext(), getContext().getString(R.string.information), R.string.info_use_app);
            } else if (view.getId() == R.id.cbOpenCOnf) {
                // Opens the saved configurations, matching the read-from-file button in
                // MainNewDataView.
                NavigationUtils.goToFileListActivity(getContext(), null, NavigationUtils.FILE_CONF);
            } else if (view.getId() == R.id.cbNewConf) {
                // This is the only button here that depends on the owner's listener, so
                // setMainViewListener must run before it is pressed.
                mMainViewListener.onNewConfigurationClick();
            }
        }
    };

    public void setMainViewListener(MainViewListener mainViewListener) {
        this.mMainViewListener = mainViewListener;
    }

}
