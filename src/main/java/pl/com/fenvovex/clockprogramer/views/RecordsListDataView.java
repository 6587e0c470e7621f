/*
 * Shows the application's shared record list in a ListView, opens a dialog for adding records, and
 * writes dialog edits, additions and deletions back to that shared list. Each change sets the
 * application's update flag and calls bindDataFilter, which filters on a single-thread executor
 * and posts the result to the main thread. Filtering keeps records whose days are set, flags as
 * actual the latest record for today whose time has already passed, sorts by descending position
 * and scrolls to that record. setVisibility rebuilds the list when the view becomes visible while
 * the update flag is set.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.RecordsListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class RecordsListDataView extends LinearLayout {

    private final String TAG = RecordsListDataView.class.getSimpleName();

    private LinearLayout mLlAddRecord;
    private RecordsListAdapter mAdapter;
    private ListView mLvRecords;
    private CustomTextView mHeaderNoData;
    private RelativeLayout mRllProgress;
    /**
     * Non-null while an add dialog is open; the click listener returns early until the dismiss
     * listener clears it, so repeated clicks open only one dialog.
     */
    private RecordDataDialog dialog = null;

    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialog != null)
                return;

            // Record caps per device id are 500, 250, 100 and 256; other device ids get no cap
            // here, and reaching a cap shows a toast instead of the dialog.
            int device = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel()
                    .getDeviceId();
            int records = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().size();
            if (device == CommonUtils.PCZ_521_ID && records >= 500) {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
                return;
            } else if (device == CommonUtils.PCZ_522_ID && records >= 250) {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
                return;
            } else if (device == CommonUtils.PCZ_527_ID && records >= 100) {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
                return;
            } else if (device == CommonUtils.PCZ_528_ID && records >= 256) {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
                return;
            }

            dialog = new RecordDataDialog(getContext(),
                    recordChangeListener,
                    false,
                    shouldShowDays(device));

            // getFirstItem's result is used as the record number unless it is -1; then the number
            // is the list size plus one, so 12 records give number 13.
            int firstfreePosition = ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getFirstItem();
            int recordNr = firstfreePosition;

            if (firstfreePosition == -1)
                recordNr = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().size() + 1;
            dialog.bindData(String.format(getContext().getString(R.string.record), String.valueOf(recordNr)),
                    recordNr, device != CommonUtils.PCZ_527_ID, false);
            // Clearing the field on dismiss is what lets the next click open a dialog again.
            dialog.setOnDismissListener(di -> dialog = null);
            dialog.show();
        }
    };

    private boolean shouldShowDays(int deviceId) {
        return deviceId != CommonUtils.PCZ_529_ID;
    }

    RecordChangeListener recordChangeListener = new RecordChangeListener() {
        @Override
        public void onUpdateRecordModel(RecordModel recordModel, int pos) {
            // Matches on getPos rather than on the adapter index; the loop does not break, so with
            // duplicate positions the last match wins, and with no match the update is dropped.
            int recordPos = -1;
            for (int i = 0; i < PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords()
                    .size(); i++) {
                if (recordModel.getPos() == PczConfiguratorApp.getPczConfiguratorApp(getContext())
                        .getRecords().get(i).getPos()) {
                    recordPos = i;
                }
            }

            if (recordPos != -1) {
                ((PczConfiguratorApp) ((Activity) getContext()).getApplication())
                        .getRecords().set(recordPos, recordModel);
                PczConfiguratorApp.getPczConfiguratorApp(getContext())
                        .getRecords().set(recordPos, recordModel);
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
                // pos is the row index the adapter reported, which can differ from recordPos
                // because the shown list is filtered and sorted.
                mAdapter.update(pos, recordModel);
            }
        }

        @Override
        public void onNewRecordModel(RecordModel recordModel) {
            // Appends the new record, then passes its position to removeDeletedItem, and rebuilds
            // the list through the background filter.
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getRecords().add(recordModel);
            PczConfiguratorApp.getPczConfiguratorApp(getContext())
                    .removeDeletedItem(recordModel.getPos());
            bindDataFilter();
        }

        @Override
        public void onDeleteRecord(RecordModel recordModel, int pos) {
            int recordPos = -1;
            // Looks the record up by getPos as in onUpdateRecordModel; on a match it removes the
            // entry and passes its position to addDeletedItem.
            for (int i = 0; i < PczConfiguratorApp.getRecords().size(); i++) {
                if (recordModel.getPos() == PczConfiguratorApp.getRecords().get(i).getPos()) {
                    recordPos = i;
                }
            }

            if (recordPos != -1) {
                ((PczConfiguratorApp) ((Activity) getContext()).getApplication())
                        .getRecords().remove(recordPos);
                ((PczConfiguratorApp) ((Activity) getContext()).getApplication())
                        .addDeletedItem(recordModel.getPos());
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            }
            // Runs even when no record matched, so the shown list is rebuilt anyway.
            bindDataFilter();
        }
    };

    public RecordsListDataView(Context context) {
        super(context);
        init();
    }

    public RecordsListDataView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Inflation must come first, because initControls looks up views inside the inflated layout.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_records_list_data, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mLvRecords = findViewById(R.id.lvRecords);
        mLlAddRecord = findViewById(R.id.llAddRecord);
        // Built in code and added as a list header only when the filtered result is empty.
        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        int padding = (int) getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding(padding, padding, padding, padding);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
        mRllProgress = findViewById(R.id.rllProgress);

        // The adapter starts empty and is filled by filteringDataByDayOfWeek; shouldShowDays is
        // read once, at construction.
        mAdapter = new RecordsListAdapter(getContext(),
                new ArrayList<>(),
                recordChangeListener,
                null,
                shouldShowDays(PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel()
                        .getDeviceId()),
                false);
        mLvRecords.setAdapter(mAdapter);
    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    public void bindDataFilter() {
        // Removing the header first keeps an earlier "no data" header from staying above a list
        // that now has records.
        mLvRecords.removeHeaderView(mHeaderNoData);
        filteringDataByDayOfWeek(getAcctualDay());
    }

    @Override
    public void setVisibility(int visibility) {
        // The flag is cleared before filtering, so a later visibility change rebuilds only after
        // another record change sets it again.
        if (visibility == VISIBLE && PczConfiguratorApp.getPczConfiguratorApp(getContext()).isUpdateList()) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(false);
            bindDataFilter();
        }
        super.setVisibility(visibility);
    }

    /**
     * These fields let a new filter request cancel the previous one; acktualRunningPos is written
     * by filter on the executor thread and read by the posted runnable on the main thread.
     */
    ExecutorService executor = null;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable = null;
    int acktualRunningPos = -1;

    private void filteringDataByDayOfWeek(final int dayOfWeek) {
        // shutdownNow interrupts the previous task and removeCallbacks drops a result that was
        // posted but has not run yet.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        executor = Executors.newSingleThreadExecutor();
        mRllProgress.setVisibility(View.VISIBLE);
        // Reset before the task starts, so it stays -1 unless filter finds a record that has
        // already started today.
        acktualRunningPos = -1;
        executor.execute(() -> {
            final List<RecordModel> filteredList = filter(dayOfWeek);
            runnable = () -> {
                mAdapter.updateList(filteredList);
                if (mAdapter.getCount() == 0) {
                    try {
                        mLvRecords.addHeaderView(mHeaderNoData);
                    } catch (Exception e) {
                    }
                }
                mRllProgress.setVisibility(View.GONE);
                if (acktualRunningPos != -1) {
                    // Posting defers the scroll to a later main-thread pass, after the adapter has
                    // received the new list.
                    mLvRecords.post(() -> mLvRecords.smoothScrollToPosition(acktualRunningPos));
                }
            };
            handler.post(runnable);
        });
    }

    private List<RecordModel> filter(final int day) {
        // Every record's actual flag is cleared, and only records with non-null days are kept; the
        // list holds the same objects as the shared list, so setActual changes them there too.
        List<RecordModel> list = new ArrayList<>();
        if (PczConfiguratorApp.getRecords() != null) {
            for (int i = 0; i < PczConfiguratorApp.getRecords().size(); i++) {
                PczConfiguratorApp.getRecords().get(i).setActual(false);
                if (PczConfiguratorApp.getRecords().get(i).getDays() != null) {
                    list.add(PczConfiguratorApp.getRecords().get(i));
                }
            }
        }

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Minutes since midnight, so 14:30 gives 870.
        int acktuelTime = minute + hour * 60;
        Log.d(TAG, "actual time: " + acktuelTime);
        int actualRecordId = -1;
        // Picks, among records matching the day, the one with the greatest time not later than
        // now; with times 360, 840 and 900 at 870 it picks 840, and on equal times the strict
        // comparison keeps the earlier index.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).checkDay(day)) {
                if (acktuelTime >= list.get(i).getTimeMinutes()) {
                    if (actualRecordId != -1) {
                        if (list.get(actualRecordId).getTimeMinutes() < list.get(i).getTimeMinutes()) {
                            actualRecordId = i;
                            acktualRunningPos = i;
                        }
                    } else {
                        actualRecordId = i;
                        acktualRunningPos = i;
                    }
                }
            }
        }

        if (acktualRunningPos != -1)
            list.get(acktualRunningPos).setActual(true);
        RecordModel actualRecord = acktualRunningPos != -1 ? list.get(acktualRunningPos) : null;
        // The actual flag is set before sorting, so the flagged record stays correct after
        // reordering; the list scrolls to the row where the sort put it.
        Collections.sort(list, RecordModel.DESCENDING_POS_COMPARATOR);
        // indexOf finds the same object after sorting, so the scroll target follows the record to
        // its new row.
        if (actualRecord != null)
            acktualRunningPos = list.indexOf(actualRecord);
        return list;
    }

    /**
     * Converts Calendar's Sunday-first numbering to Monday=1 through Sunday=7, the day numbering
     * passed to checkDay.
     */
    private int getAcctualDay() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
            default:
                return 1;
        }
    }
}
