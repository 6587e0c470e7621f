/*
 * Shows the shared record list as one day's rows, limited to a minutes-of-day window, and
 * refilters whenever the day, date, window or records change. The bindDataFilter method is the one
 * entry point: it clears the no-data header, snapshots the records and filters them on a
 * single-thread executor. The result goes back to the main thread, where it is put into the
 * adapter, the progress overlay is hidden and the list scrolls to the row currently in force. For
 * the PCZ_529_ID device, rows are chosen by the date picker's day and month; every other device
 * uses a weekday from DaysCheckView, which horizontal flings move forward or back. Adds, edits and
 * deletes from the list or the add dialog change the global records through PczConfiguratorApp and
 * set its update flag.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.adapters.RecordsListAdapter;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class RecordsFiltringDataView extends LinearLayout {

    /**
     * Fling limits: distance in pixels and velocity in pixels per second, as GestureDetector
     * reports them.
     */
    private static final int SWIPE_MIN_DISTANCE = 20;
    private static final int SWIPE_THRESHOLD_VELOCITY = 20;
    private final String TAG = "RecordsFiltringDataView";
    private LinearLayout mLlAddRecord;
    private SeekView mSeekView;
    private ListView mLvRecords;
    private CustomTextView mHeaderNoData;
    private RelativeLayout mRllProgress;
    private RecordsListAdapter mAdapter;
    private DaysCheckView mDaysCheckView;
    private CustomDatePickerView mDatePicker;

    /**
     * Seek window in minutes of the day. A window of 0 to 1440 counts as the full day.
     */
    private int mMin;
    private int mMax;

    /**
     * Stays at the PCZ_521_ID default until bindData reads the device model.
     */
    private int mDeviceId = CommonUtils.PCZ_521_ID;


    CustomDatePickerView.DateChangeListener dateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(int day, int month) {
            bindDataFilter();
        }
    };
    GestureDetector gestureDetector;
    /**
     * Sends touches from the list rows and this view to the swipe detector. When the detector does
     * not handle an event, returning false lets the touched view process it as usual.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector != null) {
                return gestureDetector.onTouchEvent(event);
            } else {
                return false;
            }
        }
    };

    public RecordsFiltringDataView(Context context) {
        super(context);
        init();
    }

    public RecordsFiltringDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout must be inflated before initControls looks up its children, and the controls must
     * exist before initEvents attaches listeners to them.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_records_data, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mLvRecords = findViewById(R.id.lvRecords);
        mSeekView = findViewById(R.id.seekView);
        mSeekView.setTimeFormat();
        // 1440 is the number of minutes in a day. mMax is set to match, so with mMin at 0 the
        // first filter uses the full-day window.
        mSeekView.setMaxValue(1440);
        mMax = 1440;
        mLlAddRecord = findViewById(R.id.llAddRecord);
        mDaysCheckView = findViewById(R.id.llDays);

        // Built in code and not in the layout. It is added to the list as a header only while a
        // filter result is empty.
        mHeaderNoData = new CustomTextView(getContext());
        mHeaderNoData.setText(R.string.no_data);
        int dp8 = (int) getContext().getResources().getDimension(R.dimen.offset_medium);

        mHeaderNoData.setPadding(dp8, dp8, dp8, dp8);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
        mRllProgress = findViewById(R.id.rllProgress);

        gestureDetector = new GestureDetector(getContext(), new GestureListener());


        // The adapter starts with an empty list; the first bindDataFilter fills it.
        mAdapter = new RecordsListAdapter(getContext(), new ArrayList<>(), recordChangeListener, onTouchListener, shouldShowDays(PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId()), false);
        mLvRecords.setAdapter(mAdapter);
        mDatePicker = findViewById(R.id.datePicker);

    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
        mSeekView.setOnDataSeekChange(onDataSeekChange);
        mDaysCheckView.setOnChangeDayInterface(onChangeDayInterface);

        setOnTouchListener(onTouchListener);
        mLvRecords.setOnTouchListener(onTouchListener);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives the picker a month from 1 to 12.
        mDatePicker.bindData(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, dateChangeListener);

    }

    /**
     * Returning true keeps this view receiving the rest of each gesture, so the detector can see a
     * complete fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Must run after the device model is set in the application. It picks the day or date control
     * for that device and refilters.
     */
    public void bindData(boolean showAll, boolean isBuzzerAvailable) {

        DeviceModel deviceModel = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel();
        mAdapter.setShowDays(showAll, isBuzzerAvailable);

        mDeviceId = deviceModel.getDeviceId();

        if (mDeviceId == CommonUtils.PCZ_529_ID) {
            mDatePicker.setVisibility(VISIBLE);
            mDaysCheckView.setVisibility(GONE);
        } else {
            mDatePicker.setVisibility(GONE);
            mDaysCheckView.setVisibility(VISIBLE);

        }

        bindDataFilter();
    }

    /**
     * Shared between the UI thread and the filter task. handler posts to the main thread, runnable
     * holds the last posted UI update so a newer filter can remove it, and acktualRunningPos
     * receives the row found by filter.
     */
    ExecutorService executor = null;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable = null;
    int acktualRunningPos = -1;

    /**
     * Runs on the UI thread. Each call replaces the previous executor and pending UI update, so
     * only the latest request should reach the list.
     */
    private void filteringDataByDayOfWeek(List<RecordModel> listRecord) {

        // shutdownNow interrupts the previous task and accepts no new work. A new executor is
        // created below for this request.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        executor = Executors.newSingleThreadExecutor();

        // The day views are read here on the UI thread; the background task only uses these copied
        // values.
        final int selectedDay = mDaysCheckView.getDay();
        final int actualDay = mDaysCheckView.acctualDay();

        // The task iterates this copy of the list. The RecordModel objects themselves are shared,
        // and filter still sets their actual flag.
        final List<RecordModel> listCopy = new ArrayList<>(listRecord);

        mRllProgress.setVisibility(VISIBLE);
        acktualRunningPos = -1;

        executor.execute(() -> {


            final List<RecordModel> filtredData = filter(selectedDay, actualDay, acktualRunningPos, listCopy);

            // Stored in the runnable field before posting, so a following call can remove it from
            // the handler if it has not run yet.
            Runnable uiUpdate = runnable = () -> {
                mAdapter.updateList(filtredData);

                // An empty result shows the no-data header. bindDataFilter removed any previous
                // header before this filter started.
                if (mAdapter.getCount() == 0) {
                    try {
                        mLvRecords.addHeaderView(mHeaderNoData);

                    } catch (Exception ee) {
                    }

                }

                mRllProgress.setVisibility(GONE);
                // Posted to the list so the scroll happens after the adapter change has been laid
                // out.
                if (acktualRunningPos != -1) {
                    mLvRecords.post(new Runnable() {
                        @Override
                        public void run() {
                            mLvRecords.smoothScrollToPosition(acktualRunningPos);
                        }
                    });

                }

            };

            handler.post(uiUpdate);


        });

    }

    /**
     * Builds the rows for the selected day. Uses the seek window [mMin, mMax] in minutes, and for
     * a full-day window also the record carried over from earlier days and the "actual" marker.
     * The acktualRunningPos parameter is a local copy; the row found is put back into the field at
     * the end, for the list to scroll to.
     */
    private List<RecordModel> filter(int selectedDay, int actualDay, int acktualRunningPos, List<RecordModel> listRecord) {
        List<RecordModel> filtred = new ArrayList<>();

        Log.e("TEST", " MIN=" + this.mMin + ", min=" + this.mMax);

        // Any narrowed window, such as 480 to 1440, turns off the carried-over record and the
        // actual-row marking below.
        boolean sliceOfDay = false;
        if (mMin != 0)
            sliceOfDay = true;
        if (mMax != 1440)
            sliceOfDay = true;


        int startDay = 1;
        int endDay = 7;

        // Days are numbered 1 to 7, so the day before 1 wraps to 7.
        int prevDay = (selectedDay == startDay) ? endDay : (selectedDay - 1);
        RecordModel lastRecordForPrevDay = null;

        if (listRecord != null) {
            try {
                // Each record's actual flag is cleared, so at most one row is marked after this
                // pass.
                for (int i = 0; i < listRecord.size(); i++) {
                    // clear the "actual" marker before recalculating it
                    listRecord.get(i).setActual(false);
                    if (listRecord.get(i).getDays() != null) {

                        boolean hasThisRecord = false;

                        if (checkRecord(listRecord.get(i), selectedDay)) {
                            filtred.add(listRecord.get(i));
                            hasThisRecord = true;
                        }

                        // Records that miss the selected day but match the previous day within the
                        // window are candidates; the latest-timed one is kept as the setting still
                        // in force when the day starts. For PCZ_529_ID, checkRecord ignores its
                        // day argument, so this branch adds nothing and getPrevRecord supplies the
                        // record.
                        if (!hasThisRecord) {
                            if (checkRecord(listRecord.get(i), prevDay)) {
                                if (lastRecordForPrevDay != null) {
                                    if (lastRecordForPrevDay.getTimeMinutes() < listRecord.get(i).getTimeMinutes()) {
                                        lastRecordForPrevDay = listRecord.get(i);
                                    }
                                } else {
                                    lastRecordForPrevDay = listRecord.get(i);
                                }

                            }
                        }

                    }
                }
            } catch (Exception e) {

            }

        }


        // The steps below treat index 0 as the day's first row. The carried record is put in front
        // of it, and the actual-row scan moves forward while the current time has passed each row.
        Collections.sort(filtred, RecordModel.DESCENDING_TIME_COMPARATOR);

        if (!sliceOfDay) {
            if (filtred.size() >= 1) {
                // A carried record is put in front only if the first row is later than minute 0; a
                // row at midnight already defines the start of the day.
                if (lastRecordForPrevDay != null && filtred.get(0).getTimeMinutes() > 0) {
                    filtred.add(0, lastRecordForPrevDay);
                } else {
                    // No previous-day match was found, or the first row is at minute 0, so search
                    // further back. With a first row at minute 0, the record found is not added.
                    lastRecordForPrevDay = getPrevRecord(prevDay, listRecord);
                    if (lastRecordForPrevDay != null && filtred.get(0).getTimeMinutes() > 0) {
                        filtred.add(0, lastRecordForPrevDay);
                    }
                }
            } else if (filtred.size() == 0) {
                // With no rows for the day, the carried record alone shows the setting that holds
                // for the whole day.
                if (lastRecordForPrevDay != null) {
                    filtred.add(lastRecordForPrevDay);
                } else {
                    lastRecordForPrevDay = getPrevRecord(prevDay, listRecord);
                    if (lastRecordForPrevDay != null) {
                        filtred.add(lastRecordForPrevDay);
                    }
                }
            }

            try {
                Calendar calendar = Calendar.getInstance();
                // Current time as minutes since midnight, e.g. 13:20 gives 800.
                int timeInMinutes = calendar.get(Calendar.MINUTE) + (calendar.get(Calendar.HOUR_OF_DAY) * 60);

                if (selectedDay == actualDay) {
                    Log.d(TAG, "actual time: " + timeInMinutes);

                    // Keeps the last row whose time has passed and stops at the first later row.
                    // Rows at 360, 720 and 1080 with the time at 800 give position 1.
                    for (int j = 0; j < filtred.size(); j++) {
                        if (timeInMinutes >= filtred.get(j).getTimeMinutes())
                            acktualRunningPos = j;
                        else
                            break;
                    }

                    if (acktualRunningPos != -1)
                        filtred.get(acktualRunningPos).setActual(true);

                } else if (lastRecordForPrevDay != null && filtred.size() > 0) {
                    // On another day, the first row is marked when the carried record belongs to
                    // today and its time has already passed.
                    if (checkRecordOnlyDay(lastRecordForPrevDay, actualDay)
                            && lastRecordForPrevDay.getTimeMinutes() <= timeInMinutes) {
                        filtred.get(0).setActual(true);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Writes the local result back to the field that the UI update reads for scrolling.
        this.acktualRunningPos = acktualRunningPos;
        return filtred;
    }

    /**
     * Walks back from the day before prevDay, up to seven steps, and returns the latest-timed
     * record of the first day that has any records. Returns null if none is found. For example,
     * prevDay 2 checks 1, 7, 6, ... and the seventh step returns to 2 itself. Device 29 returns
     * the latest record dated before the picker's date.
     */
    private RecordModel getPrevRecord(int prevDay, List<RecordModel> listRecord) {
        RecordModel lastRecordForPrevDay = null;
        if (mDeviceId == CommonUtils.PCZ_529_ID) {
            // The picker's date as a minute stamp. Multiplying the month by 32 keeps every day of
            // one month below the next month. Month 3, day 5 gives (96 + 5) * 1440 = 145440.
            int selected = (mDatePicker.getMonth() * 32 + mDatePicker.getDayOfMonth()) * 1440;
            int latest = -1;
            for (RecordModel record : listRecord) {
                // Same stamp plus the record's minutes. The record must fall strictly before
                // midnight of the picker's date, and the latest such record wins.
                int at = (record.getDays().getMonth() * 32 + record.getDays().getDay()) * 1440 + record.getTimeMinutes();
                if (at < selected && at > latest) {
                    latest = at;
                    lastRecordForPrevDay = record;
                }
            }
            return lastRecordForPrevDay;
        }
        int offset = 0;
        while (offset < 7) {
            // Steps back one weekday, wrapping 1 to 7.
            prevDay = (prevDay - 1 == 0) ? 7 : (prevDay - 1);
            try {
                for (int i = 0; i < listRecord.size(); i++) {
                    if (checkRecordOnlyDay(listRecord.get(i), prevDay)) {
                        if (lastRecordForPrevDay != null) {
                            if (lastRecordForPrevDay.getTimeMinutes() < listRecord.get(i).getTimeMinutes()) {
                                lastRecordForPrevDay = listRecord.get(i);
                            }
                        } else {
                            lastRecordForPrevDay = listRecord.get(i);
                        }

                    }
                }

                // Stops at the first earlier day that has any record. An exception from the list
                // also ends the search.
                if (lastRecordForPrevDay != null)
                    break;
            } catch (Exception e) {
                break;
            }
            offset++;
        }
        return lastRecordForPrevDay;
    }

    /**
     * The header is removed first so that the UI update adds at most one no-data header per
     * refresh.
     */
    private void bindDataFilter() {
        mLvRecords.removeHeaderView(mHeaderNoData);
        filteringDataByDayOfWeek(PczConfiguratorApp.getRecords());
    }


    /**
     * The window check is inclusive at both ends: 480 to 720 keeps records at 480 and at 720. For
     * PCZ_529_ID the selectedDay argument is ignored, and the picker's day and month are compared
     * instead.
     */
    private boolean checkRecord(RecordModel record, int selectedDay) {


        if (mDeviceId != CommonUtils.PCZ_529_ID) {
            if ((record.getTimeMinutes() <= mMax && record.getTimeMinutes() >= mMin) && record.checkDay(selectedDay)) {
                return true;
            } else {
                return false;
            }
        } else {
            int date = mDatePicker.getDayOfMonth();
            int month = mDatePicker.getMonth();

            if ((record.getTimeMinutes() <= mMax && record.getTimeMinutes() >= mMin) && (record.getDays().getDay() == date && record.getDays().getMonth() == month)) {
                return true;
            } else {
                return false;
            }
        }


    }

    /**
     * Like checkRecord but with no time-window check. It is used for the carried-over record and
     * the current-day test.
     */
    private boolean checkRecordOnlyDay(RecordModel record, int selectedDay) {


        if (mDeviceId != CommonUtils.PCZ_529_ID) {
            if (record.checkDay(selectedDay)) {
                return true;
            } else {
                return false;
            }
        } else {
            int date = mDatePicker.getDayOfMonth();
            int month = mDatePicker.getMonth();

            if ((record.getDays().getDay() == date && record.getDays().getMonth() == month)) {
                return true;
            } else {
                return false;
            }
        }


    }


    RecordChangeListener recordChangeListener = new RecordChangeListener() {
        @Override
        public void onUpdateRecordModel(RecordModel recordModel, int position) {
            // Finds the record by getPos in the global list. The loop does not break, so the last
            // match wins. The adapter row is updated in place without a refilter.
            int index = -1;
            for (int i = 0; i < PczConfiguratorApp.getRecords().size(); i++) {
                if (recordModel.getPos() == PczConfiguratorApp.getRecords().get(i).getPos()) {
                    index = i;
                }
            }
            if (index != -1) {
                PczConfiguratorApp.getRecords().set(index, recordModel);

                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
                PczConfiguratorApp.getRecords().set(index, recordModel);
                mAdapter.update(position, recordModel);
            }
        }

        @Override
        public void onNewRecordModel(RecordModel recordModel) {
            // Sets the update flag, appends the record, and takes its position off the
            // application's deleted-item list before refiltering.
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            PczConfiguratorApp.getRecords().add(recordModel);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).removeDeletedItem(recordModel.getPos());
            bindDataFilter();
        }

        @Override
        public void onDeleteRecord(RecordModel recordModel, int position) {
            // Refilters even when no record with that position was found.
            int index = -1;
            for (int i = 0; i < PczConfiguratorApp.getRecords().size(); i++) {
                if (recordModel.getPos() == PczConfiguratorApp.getRecords().get(i).getPos()) {
                    index = i;
                }
            }
            // The cast requires this view to be hosted with an Activity as its context.
            if (index != -1) {
                PczConfiguratorApp.getRecords().remove(index);
                ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).addDeletedItem(recordModel.getPos());
                PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(true);
            }
            bindDataFilter();
        }
    };
    /**
     * Non-null while the add dialog is open, so repeated clicks cannot open a second one.
     * maxRecords keeps its last value between clicks and stays -1, meaning no limit, for devices
     * without a limit.
     */
    private RecordDataDialog dataDialog = null;
    public int maxRecords = -1;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (dataDialog != null)
                return;
            DeviceModel deviceModel = PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel();

            // The application's first free item gives the new record's number. When it returns -1,
            // the next number after the list size is used.
            int position = ((PczConfiguratorApp) ((Activity) getContext()).getApplication()).getFirstItem();
            if (position == -1) {
                position = PczConfiguratorApp.getRecords().size() + 1;
            }

            int deviceId = deviceModel.getDeviceId();

            // maximum number of records per device model
            if (deviceId == CommonUtils.PCZ_521_ID) {
                maxRecords = 500;
            } else if (deviceId == CommonUtils.PCZ_522_ID) {
                maxRecords = 250;
            } else if (deviceId == CommonUtils.PCZ_527_ID) {
                maxRecords = 100;
            } else if (deviceId == CommonUtils.PCZ_528_ID) maxRecords = 256;

            // A number above the device limit only shows a toast. For PCZ_522_ID, 250 is allowed
            // and 251 is refused.
            if (maxRecords != -1 && maxRecords < position) {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
            } else {
                dataDialog = new RecordDataDialog(getContext(), recordChangeListener, false, shouldShowDays(deviceModel.getDeviceId()));
                dataDialog.bindData(String.format(getContext().getString(R.string.record), String.valueOf(position)), position, deviceId == CommonUtils.PCZ_527_ID ? false : true, false);

                // Clearing the reference on dismiss allows the next click to open a new dialog.
                dataDialog.setOnDismissListener((dialog) -> RecordsFiltringDataView.this.dataDialog = null);

                dataDialog.show();
            }

        }
    };
    /**
     * Stores the new window in minutes and refilters. A window of 0 to 1440 restores full-day
     * handling in filter.
     */
    SeekView.OnDataSeekChange onDataSeekChange = new SeekView.OnDataSeekChange() {
        @Override
        public void onChangeValue(int min, int max) {
            mMin = min;
            mMax = max;
            bindDataFilter();
        }
    };
    DaysCheckView.OnChangeDayInterface onChangeDayInterface = new DaysCheckView.OnChangeDayInterface() {
        @Override
        public void onChangeDay(int day) {
            bindDataFilter();
        }
    };

    /**
     * When this view becomes visible after records changed elsewhere, the flag is cleared and the
     * list refilters before the view is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && PczConfiguratorApp.getPczConfiguratorApp(getContext()).isUpdateList()) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).setUpdateList(false);
            bindDataFilter();
        }
        super.setVisibility(visibility);
    }

    /**
     * Only PCZ_529_ID selects by date, so it alone hides the day columns.
     */
    private boolean shouldShowDays(int deviceId) {
        if (deviceId == CommonUtils.PCZ_529_ID) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Turns horizontal flings into day changes; the day view's change listener then refilters.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e(TAG, "onFling () ");

            // The detector can report a fling without its starting event, so the fling is ignored
            // in that case.
            if (e1 == null || e2 == null)
                return false;
            // Vertical travel must stay under 30 pixels, so list scrolling is not taken as a
            // swipe.
            if (Math.abs(e1.getY() - e2.getY()) < 30) {

                // A leftward swipe, where the start x is more than 20 pixels right of the end,
                // moves to the next day; a rightward swipe moves to the previous day.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.e(TAG, "next");
                    mDaysCheckView.nextDay();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.e(TAG, "prev");
                    mDaysCheckView.prevDay();
                    return true;

                } else {
                    return false;
                }
            }

            return false;
        }


    }


}
