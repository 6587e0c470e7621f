/*
 * Shows and edits the list of astronomical exception records for channel 1 or channel 2, allowing
 * at most MAX_EXCEPTIONS per channel. Adding opens RecordDataDialog with the lowest free record
 * number, and the dialog and the list adapter both report back through recordChangeListener. Each
 * callback changes the channel's list in the app's DeviceModel, sets the app's update-list flag
 * and mirrors the change in the adapter, which then re-sorts by date. isChannel1 chooses which
 * DeviceModel list every method uses.
 */
package pl.com.fenvovex.clockprogramer.views.pcz527;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.RecordsListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

/**
 * GŁÓWNY WIDOK WYJĄTKÓW W TRYBIE ASTRONOMICZNYM
 */
public class AstroDataExceptionView extends LinearLayout {

    private final String TAG = AstroDataExceptionView.class.getSimpleName();
    private LinearLayout mLlAddRecord;
    private CustomTextView mHeaderNoData;
    private ListView mLvRecords;
    private RecordsListAdapter mAdapter;
    /**
     * Checked only when adding: with 10 records on the channel, the add click shows a toast and
     * does not open the dialog.
     */
    private final int MAX_EXCEPTIONS = 10;
    private boolean isChannel1 = true;

    public AstroDataExceptionView(Context context) {
        super(context);
        init();
    }

    public AstroDataExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Inicjalizuje widok
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astro_data_exception, this, true);
        initControls();
        initEvents();
        // Must run after initControls, because mAdapter is created there with an empty list.
        mAdapter.updateList(getException());
    }


    /**
     * Inicjuje kontrolki widoku
     */
    private void initControls() {
        mLvRecords = findViewById(R.id.lvRecords);
        mLlAddRecord = findViewById(R.id.llAddRecord);
        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        int offset = (int) getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding(offset, offset, offset, offset);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
        // The same recordChangeListener is handed to the adapter, so edits and deletes started
        // from list rows go through the same callbacks as the dialog.
        mAdapter = new RecordsListAdapter(getContext(), new ArrayList<RecordModel>(), recordChangeListener, null, false, true);
        mLvRecords.setAdapter(mAdapter);

    }

    /**
     * Inicjuje eventy widoku
     */
    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Counts only the active channel's list, so each channel has its own cap of 10.
            int size = getException().size();
            if (size < MAX_EXCEPTIONS) {
                RecordDataDialog recordDataDialog = new RecordDataDialog(getContext(), recordChangeListener, true, false);
                // The lowest number no exception of the channel has, e.g. 1 and 3 in use give 2.
                List<Integer> used = new ArrayList<>();
                for (RecordModel exception : getException()) {
                    used.add(exception.getPos());
                }
                int freePos = 1;
                while (used.contains(freePos)) {
                    freePos++;
                }

                // The dialog's third bindData argument is true for any device id other than
                // CommonUtils.PCZ_527_ID.
                int deviceId = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId();
                recordDataDialog.show();
                recordDataDialog.bindData(
                        String.format(getContext().getString(R.string.record), String.valueOf(freePos)),
                        freePos, deviceId != CommonUtils.PCZ_527_ID, true);
            } else {
                Toast.makeText(getContext(), getResources().getText(R.string.add_exception_to_much), Toast.LENGTH_LONG).show();
            }
        }
    };

    private List<RecordModel> getException() {
        // The context is cast to Activity and its application to PczConfiguratorApp, so the view
        // throws ClassCastException if either cast does not hold.
        DeviceModel deviceModel = ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel();
        if (isChannel1) {
            return deviceModel.getExceptionChn1();
        } else {
            return deviceModel.getExceptionChn2();
        }
    }

    RecordChangeListener recordChangeListener = new RecordChangeListener() {
        @Override
        public void onUpdateRecordModel(RecordModel record, int pos) {
            int size = getException().size();
            // The record is matched by getPos rather than by list index, and the last match wins;
            // with positions 2, 5, 1 in the list and a record with pos 5, realPos is 1.
            int realPos = -1;
            for (int i = 0; i < size; i++) {
                if (record.getPos() == getException().get(i).getPos()) {
                    realPos = i;
                }
            }
            // When no stored record has that pos, neither the model nor the adapter is changed.
            if (realPos != -1) {
                if (isChannel1) {
                    ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getExceptionChn1().set(realPos, record);
                    PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getExceptionChn1().set(realPos, record);
                } else {
                    ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getExceptionChn2().set(realPos, record);
                    PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getExceptionChn2().set(realPos, record);
                }


                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
                // The adapter row is updated at the pos passed by the caller, then re-sorted.
                mAdapter.update(pos, record);
                mAdapter.sortByDate();
            }
        }

        @Override
        public void onNewRecordModel(RecordModel record) {
            // The new record is appended to the end of the channel's model list, while the
            // adapter's copy is re-sorted by date.
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);

            if (isChannel1) {
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getExceptionChn1().add(record);
            } else {
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getExceptionChn2().add(record);
            }

            mAdapter.addRecord(record);
            mAdapter.sortByDate();


        }

        @Override
        public void onDeleteRecord(RecordModel record, int pos) {
            // Same lookup by pos as in onUpdateRecordModel; the record's model index can differ
            // from its row in the sorted adapter.
            int size = getException().size();
            int realPos = -1;
            for (int i = 0; i < size; i++) {
                if (record.getPos() == getException().get(i).getPos()) {
                    realPos = i;
                }
            }
            if (realPos != -1) {
                if (isChannel1) {
                    ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getExceptionChn1().remove(realPos);
                } else {
                    ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getDeviceModel().getExceptionChn2().remove(realPos);
                }

                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
                // The adapter holds its own list sorted by date, so its row is found by pos too.
                int adapterPos = -1;
                // As in the model search, the last adapter row with a matching pos is used.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (record.getPos() == mAdapter.getItem(i).getPos()) {
                        adapterPos = i;
                    }
                }
                mAdapter.removePos(adapterPos);
            }
        }
    };

    public void updateChannel(boolean isChannel1){
        // Nothing is saved here because the callbacks already write every change into the model;
        // the flag is switched and the adapter is reloaded from the other channel's list.
        this.isChannel1 = isChannel1;
        mAdapter.updateList(getException());
    }

}
