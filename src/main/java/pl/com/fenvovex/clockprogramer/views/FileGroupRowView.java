/*
 * Header row of the expandable file list. Its title text and bar turn dark blue when the group is
 * selected and dark green otherwise. A delete icon sits behind a confirmation dialog. Confirming
 * hands the group and child positions stored by bindData to the adapter's ChildActionInterface, so
 * bindData must run before the icon can be used.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.FileExpandableListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;

public class FileGroupRowView extends LinearLayout {

    private final String TAG = "FileGroupRowView";
    private CustomTextView mTxtTitle;
    private ImageView mIvDel;
    private RelativeLayout mRlBar;
    private int mGroupPos, mChildPos;
    private FileExpandableListAdapter.ChildActionInterface mChildActionInterface;
    private AcceptingDialog mAcceptingDelDialog;


    public FileGroupRowView(Context context) {
        super(context);
        init();
    }

    public FileGroupRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This runs after super() returns, so the listener fields are initialized by then.
     * initControls must come before the dialog wiring, because it creates the dialog.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.expandable_list_group_file_layout, this, true);
        initControls();
        mIvDel.setOnClickListener(onClickListener);
        mAcceptingDelDialog.setOnAddClickListener(onAcceptClickListener, R.string.del);
        mAcceptingDelDialog.onCancelClickListener(onCancelClickListener, R.string.cancel);
    }

    private void initControls() {
        mTxtTitle = (CustomTextView) findViewById(R.id.tvGroup);
        mRlBar = (RelativeLayout) findViewById(R.id.rlBar);
        mIvDel = (ImageView) findViewById(R.id.ivDel);

        mAcceptingDelDialog = new AcceptingDialog(getContext());
        mAcceptingDelDialog.setTitle(R.string.del_accepting_info);
    }

    /**
     * Only the delete icon is registered with this listener, so no other id reaches it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivDel) {
                mAcceptingDelDialog.show();
            }
        }
    };

    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAcceptingDelDialog.dismiss();
        }
    };

    View.OnClickListener onAcceptClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Deleting a group reuses the child-delete callback and passes whatever child position
            // was bound, together with the group position.
            mChildActionInterface.onChildDelete(mGroupPos, mChildPos);
            mAcceptingDelDialog.dismiss();
        }
    };

    public void bindData(String fileName, boolean select, String version,
                         int groupPos, int childPos, FileExpandableListAdapter.ChildActionInterface childActionInterface) {
        mGroupPos = groupPos;
        mChildPos = childPos;
        mChildActionInterface = childActionInterface;

        // The selected flag picks a single color for both the title text and the bar, so the two
        // always match.
        if (select) {
            mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
            mRlBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
        } else {
            mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
            mRlBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
        }
        mTxtTitle.setText(fileName);
    }

    /**
     * This returns the text last set by bindData, or the layout's own text if bindData has not run
     * yet.
     */
    public String getTitle() {
        return mTxtTitle.getText().toString();
    }
}
