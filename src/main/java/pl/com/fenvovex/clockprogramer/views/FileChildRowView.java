/*
 * Compound list row for one saved configuration file, with three actions. Tapping the row body
 * reads the file into a DeviceModel, stores it in PczConfiguratorApp and closes the hosting
 * activity with RESULT_OK. The share icon sends the file through a system chooser. The delete icon
 * asks for confirmation and then hands the row's group and child positions to the adapter's
 * callback. The adapter must call bindData before any tap, because every handler reads the file
 * model, positions or callback stored there.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.regex.Pattern;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.FileExpandableListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.FileModel;

public class FileChildRowView extends LinearLayout {

    private final String TAG = "FileChildRowView";
    private CustomTextView mTxtTitle;
    private ImageView mIvDel, mIvShare;
    private FileModel mFileModel;
    private int mGroupPos, mChildPos;
    private FileExpandableListAdapter.ChildActionInterface mChildActionInterface;
    private AcceptingDialog mAcceptingDelDialog;

    public FileChildRowView(Context context) {
        super(context);
        init();
    }

    public FileChildRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this after super() returns, so the listener fields below are already
     * initialized when they are registered. The dialog buttons are wired only after initControls,
     * because initControls creates the dialog.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.expandable_list_child_file_layout, this, true);
        initControls();
        initEvents();


        mAcceptingDelDialog.setOnAddClickListener(onAcceptClickListener, R.string.del);
        mAcceptingDelDialog.onCancelClickListener(onCancelClickListener, R.string.cancel);
    }

    private void initControls() {
        mTxtTitle = (CustomTextView) findViewById(R.id.tvTitle);
        mIvDel = (ImageView) findViewById(R.id.ivDel);
        mIvShare = (ImageView) findViewById(R.id.ivShare);

        mAcceptingDelDialog = new AcceptingDialog(getContext());
        mAcceptingDelDialog.setTitle(R.string.del_accepting_info_conf);
    }

    private void initEvents() {

        setOnClickListener(onClickListener);
        mIvDel.setOnClickListener(onClickListener);
        mIvShare.setOnClickListener(onClickListener);
    }


    /**
     * One listener serves the row and both icons and branches on the clicked view's id. Any id
     * other than the two icons counts as a tap on the row itself.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivDel) {
                mAcceptingDelDialog.show();
            } else if (v.getId() == R.id.ivShare) {

                Intent intentShareFile = new Intent();
                intentShareFile.setAction(Intent.ACTION_SEND);
                if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(
                                    getContext(),
                                    "com.grupotemper2.provider",
                                    new File(mFileModel.getPath())));
                } else {
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(mFileModel.getPath())));
                }
                intentShareFile.setType("application/octet-stream");
                getContext().startActivity(Intent.createChooser(intentShareFile, getResources().getText(R.string.send_to)));

            } else {
                // Row click: load the configuration from the file and return it to the calling activity
                DeviceModel deviceModel = FileMenager.getConfFromFile(mFileModel.getPath());
                if (deviceModel != null) {
                    deviceModel.setManualModeSecondPrev(deviceModel.isManualModeSecondPrev());
                    deviceModel.setManualModePrev(deviceModel.isManualModePrev());
                    PczConfiguratorApp.setDeviceModel(deviceModel);

                    // These casts require the view to have been inflated with an Activity context.
                    // The result carries the activity's own starting intent unchanged. The loaded
                    // model reaches the caller through the static store set just above.
                    Intent intent = ((Activity) getContext()).getIntent();
                    ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                    ((Activity) getContext()).finish();
                } else {
                    Toast.makeText(getContext(), R.string.error_open_file, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAcceptingDelDialog.dismiss();
        }
    };

    /**
     * The adapter callback does the actual deletion. This view only passes the positions from the
     * latest bindData, which stay correct when the list recycles the row for another file.
     */
    View.OnClickListener onAcceptClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mChildActionInterface.onChildDelete(mGroupPos, mChildPos);
            mAcceptingDelDialog.dismiss();
        }
    };

    public void bindData(FileModel fileModel, int groupPos, int childPos,
                         FileExpandableListAdapter.ChildActionInterface childActionInterface) {
        mGroupPos = groupPos;
        mChildPos = childPos;
        mFileModel = fileModel;
        mChildActionInterface = childActionInterface;
        // Show the name without its extension when it has exactly one dot
        String arr[] = fileModel.getFileName().split(Pattern.quote("."));
        // Pattern.quote is needed because split takes a regex, in which a bare dot matches any
        // character. For example, "alarm.cfg" gives two parts and shows "alarm". "a.b.cfg" gives
        // three parts and shows the full name. "name." gives one part, because split drops
        // trailing empty strings, so it is also shown whole.
        if (arr.length == 2) {
            mTxtTitle.setText(arr[0]);
        } else {
            mTxtTitle.setText(mFileModel.getFileName());
        }
    }
}
