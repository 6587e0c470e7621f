/*
 * A form view for creating or editing one timed record: it inflates its layout, wires two time
 * pickers, an on/off switch and seven day checkboxes, and keeps a RecordModel that these controls
 * write into. Callers run bindNewModel for a fresh record or bindData for an existing one. Either
 * call replaces mRecordModel, so the model-writing listeners need one of them to have run first.
 * The time listeners check the start against the end and store minutes since midnight. The
 * checkbox listeners group Monday–Friday and Saturday–Sunday, then copy the boxes into the model's
 * days, and getRecordModel syncs days, date and switch state before returning the model.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class RecordShowDataView extends LinearLayout {
    private final String TAG = RecordShowDataView.class.getSimpleName();

    private CustomTextView mCancel;
    private CustomTextView mAdd;
    private CustomTextView mTvName;
    private Switch mSwMode;
    private CustomTextView mTvTime;
    private CustomTextView mTvTimeEnd;
    private View mTimeEndContainer;
    private TimePickerDialog mTimePickerDialog;
    private TimePickerDialog mTimeEndPickerDialog;
    private CustomCheckBox mCbPn;
    private CustomCheckBox mCbWt;
    private CustomCheckBox mCbSr;
    private CustomCheckBox mCbCzw;
    private CustomCheckBox mCbPt;
    private CustomCheckBox mCbSo;
    private CustomCheckBox mCbNd;
    private RecordModel mRecordModel;
    private boolean mUpdate = false;
    private boolean checkedDays = true;
    private boolean showEndTime = false;
    private CustomDatePickerView mDatePicker;
    private LinearLayout mLlDays;
    /**
     * Passed to the date picker by both bind methods; its callback does nothing, so the picked day
     * and month reach the model only when setDays reads them back from the picker.
     */
    CustomDatePickerView.DateChangeListener dateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(int day, int month) {

        }
    };

    /**
     * Writes the switch state straight into the model; getRecordModel sets it again from the
     * switch, so the switch has the final say.
     */
    CompoundButton.OnCheckedChangeListener onSwCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mRecordModel.setStateOn(isChecked);
        }
    };
    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Minutes since midnight, e.g. 7:30 gives 7 * 60 + 30 = 450.
            int timeMinutes = hourOfDay * 60 + minute;
            // The start must come strictly before the end only while the end time is shown; with
            // end 480, picking 8:00 gives 480 >= 480, so a toast appears and neither label nor
            // model changes.
            if (timeMinutes >= mRecordModel.getTimeEndMinutes() && showEndTime) {
                Toast.makeText(getContext(), getResources().getText(R.string.from_time_exception), Toast.LENGTH_LONG).show();
                return;
            }
            setTime(mTvTime, hourOfDay, minute);
            mRecordModel.setTimeMinutes(timeMinutes);
        }
    };
    TimePickerDialog.OnTimeSetListener onTimeEndSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int timeMinutes = hourOfDay * 60 + minute;
            // Checked whether or not the end time is shown: with start 450, an end of 7:30 gives
            // 450 <= 450 and is rejected the same way.
            if (timeMinutes <= mRecordModel.getTimeMinutes()) {
                Toast.makeText(getContext(), getResources().getText(R.string.from_time_exception), Toast.LENGTH_LONG).show();
                return;
            }
            setTime(mTvTimeEnd, hourOfDay, minute);
            mRecordModel.setTimeEndMinutes(timeMinutes);
        }
    };
    /**
     * Shared by the Monday to Friday boxes.
     */
    private final CustomCheckBox.OnCheckedChangeListener onCheckedChangeListener = new CustomCheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChange(boolean isChecked) {
            // With checkedDays false the boxes act independently and only setDays runs.
            if (checkedDays) {
                if (isChecked) {
                    checkWorkDayClick();
                } else {
                    mCbPn.setChecked(false);
                    mCbWt.setChecked(false);
                    mCbSr.setChecked(false);
                    mCbCzw.setChecked(false);
                    mCbPt.setChecked(false);
                    mCbSo.setChecked(false);
                    mCbNd.setChecked(false);
                    mDayWorkerCheck = 0;
                    mWeekendayCheck = 0;
                }
            }
            // Copies the boxes into the model after every change, grouped or not.
            setDays();
        }
    };

    /**
     * Each counter holds the last count its helper computed, and each helper starts from the other
     * group's counter; this is how one group learns that the other is already selected.
     */
    private int mDayWorkerCheck = 0;
    private int mWeekendayCheck = 0;
    /**
     * Shared by the Saturday and Sunday boxes.
     */
    private final CustomCheckBox.OnCheckedChangeListener onCheckedWeekChangeListener = new CustomCheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChange(boolean isChecked) {
            if (checkedDays) {
                if (isChecked) {
                    checkWeekendClick();
                } else {
                    // All seven are cleared only while weekdays are counted as selected; otherwise
                    // only the weekend counter resets and the other weekend box keeps its state.
                    if (mDayWorkerCheck > 0) {
                        mCbPn.setChecked(false);
                        mCbWt.setChecked(false);
                        mCbSr.setChecked(false);
                        mCbCzw.setChecked(false);
                        mCbPt.setChecked(false);
                        mCbSo.setChecked(false);
                        mCbNd.setChecked(false);
                        mDayWorkerCheck = 0;
                    }
                    mWeekendayCheck = 0;
                }
            }
            setDays();
        }
    };
    /**
     * Opens the picker for the tapped label; if bindData has not already built one with the
     * record's time, a dialog is created on first use, starting at 00:00.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvTime) {
                if (mTimePickerDialog == null) {
                    mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, 0, 0, true);
                }

                mTimePickerDialog.show();
            } else if (v.getId() == R.id.tvTimeEnd) {
                if (mTimeEndPickerDialog == null) {
                    mTimeEndPickerDialog = new TimePickerDialog(getContext(), onTimeEndSetListener, 0, 0, true);
                }

                mTimeEndPickerDialog.show();
            }
        }
    };

    public RecordShowDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordShowDataView(Context context) {
        super(context);
        init();
    }

    /**
     * The layout must be inflated into this view before initControls can find its children, and
     * controls must exist before initEvents attaches listeners to them.
     */
    protected void init() {
        LayoutInflater.from(this.getContext()).inflate(
                R.layout.view_record_show_data, this, true);

        initControls();
        initEvents();

        // Matches the 00:00 start of dialogs created on first tap.
        mTvTime.setText("00:00");
        mTvTimeEnd.setText("00:00");
    }

    private void initControls() {
        mCancel = findViewById(R.id.tvCancel);
        mAdd = findViewById(R.id.tvAdd);
        mTvName = findViewById(R.id.tvRecordName);
        mSwMode = findViewById(R.id.swMode);
        mTvTime = findViewById(R.id.tvTime);
        mTvTimeEnd = findViewById(R.id.tvTimeEnd);
        mTimeEndContainer = findViewById(R.id.endTimeContainer);
        mCbPn = findViewById(R.id.chMonday);
        mCbWt = findViewById(R.id.chTuseday);
        mCbSr = findViewById(R.id.chWednesday);
        mCbCzw = findViewById(R.id.chThursday);
        mCbPt = findViewById(R.id.chFraiday);
        mCbSo = findViewById(R.id.chSaturday);
        mCbNd = findViewById(R.id.chSunday);
        mDatePicker = findViewById(R.id.datePicker);
        mLlDays = findViewById(R.id.llDays);

    }

    private void initEvents() {
        mCbPn.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbWt.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbSr.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbCzw.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbPt.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbSo.setOnCheckedChangeListener(onCheckedWeekChangeListener);
        mCbNd.setOnCheckedChangeListener(onCheckedWeekChangeListener);
        mTvTime.setOnClickListener(onClickListener);
        mTvTimeEnd.setOnClickListener(onClickListener);
        mSwMode.setOnCheckedChangeListener(onSwCheckedChangeListener);
    }

    /**
     * Starts from bindNewModel with the record's name and position, so the view keeps its own new
     * RecordModel and not the passed one. Times and switch state go in directly, while days and
     * date go into the controls and reach the model through setDays.
     */
    public void bindData(Context context, RecordModel recordModel, boolean checkedDays, boolean showEndTime, boolean daysVisible) {
        bindNewModel(context, recordModel.getRecordName(), recordModel.getPos(), checkedDays, showEndTime, daysVisible);

        mUpdate = true;
        // Set directly because no picker callback runs while binding, so the start/end check does
        // not apply here.
        mRecordModel.setTimeMinutes(recordModel.getTimeMinutes());
        mRecordModel.setTimeEndMinutes(recordModel.getTimeEndMinutes());
        mAdd.setText(R.string.update);

        if (recordModel.getRecordName() != null) {
            mTvName.setText(recordModel.getRecordName());
        }

        // A CompoundButton calls its change listener only when the state really changes, which
        // here writes into the new model.
        mSwMode.setChecked(recordModel.isStateOn());

        RecordDays recordDays = recordModel.getDays();

        // For PCZ_529_ID and PCZ_527_ID the date picker takes the place of the day row; PCZ_527_ID
        // keeps it only while the end time is shown.
        int deviceId = PczConfiguratorApp.getPczConfiguratorApp(context).getDeviceModel().getDeviceId();
        if (deviceId == CommonUtils.PCZ_529_ID || PczConfiguratorApp.getPczConfiguratorApp(context).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            mLlDays.setVisibility(GONE);
            mDatePicker.setVisibility(VISIBLE);

            if (PczConfiguratorApp.getPczConfiguratorApp(context).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
                if (!showEndTime) {
                    mDatePicker.setVisibility(GONE);
                }
            }

            mDatePicker.bindData(recordDays.getDay(), recordDays.getMonth(), dateChangeListener);
        } else {
            mCbPn.setChecked(recordDays.isMonday());
            mCbWt.setChecked(recordDays.isTuesday());
            mCbSr.setChecked(recordDays.isWednesday());
            mCbCzw.setChecked(recordDays.isThursday());
            mCbPt.setChecked(recordDays.isFriday());
            mCbSo.setChecked(recordDays.isSaturday());
            mCbNd.setChecked(recordDays.isSunday());


            mDatePicker.setVisibility(GONE);
            mLlDays.setVisibility(VISIBLE);
        }

        // For example, 450 minutes gives hours 7 and minutes 30; the dialog is rebuilt so it opens
        // at the stored time.
        int hours = recordModel.getTimeMinutes() / 60;
        int minutes = recordModel.getTimeMinutes() % 60;
        mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener,
                hours, minutes, true);
        setTime(mTvTime, hours, minutes);

        hours = recordModel.getTimeEndMinutes() / 60;
        minutes = recordModel.getTimeEndMinutes() % 60;

        // PCZ_527_ID records also get their day boxes filled, since the date branch above skipped
        // them.
        if (PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            mCbPn.setChecked(recordDays.isMonday());
            mCbWt.setChecked(recordDays.isTuesday());
            mCbSr.setChecked(recordDays.isWednesday());
            mCbCzw.setChecked(recordDays.isThursday());
            mCbPt.setChecked(recordDays.isFriday());
            mCbSo.setChecked(recordDays.isSaturday());
            mCbNd.setChecked(recordDays.isSunday());
        }

        mTimeEndPickerDialog = new TimePickerDialog(getContext(), onTimeEndSetListener,
                hours, minutes, true);
        setTime(mTvTimeEnd, hours, minutes);

        // daysVisible and showEndTime decide the final visibility, overriding the device-based
        // choice above.
        mLlDays.setVisibility(daysVisible ? VISIBLE : GONE);
        mTimeEndContainer.setVisibility(showEndTime ? VISIBLE : GONE);
    }

    /**
     * Replaces the model with a new RecordModel holding only position and name, and stores the
     * checkedDays and showEndTime flags that the listeners read later.
     */
    public void bindNewModel(Context context, String name, int pos, boolean checkedDays, boolean showEndTime, boolean daysVisible) {
        this.checkedDays = checkedDays;
        this.showEndTime = showEndTime;
        mTvName.setText(name);

        mRecordModel = new RecordModel();
        mRecordModel.setPos(pos);
        mRecordModel.setRecordName(name);
        int deviceId = PczConfiguratorApp.getPczConfiguratorApp(context).getDeviceModel().getDeviceId();
        if (deviceId == CommonUtils.PCZ_529_ID) {
            mLlDays.setVisibility(GONE);
            mDatePicker.setVisibility(VISIBLE);
        } else {
            mDatePicker.setVisibility(GONE);
            mLlDays.setVisibility(VISIBLE);
        }

        // For PCZ_527_ID with an end time, the picker is preset to today; Calendar.MONTH counts
        // from zero, so March gives 2 + 1 = 3.
        if (PczConfiguratorApp.getPczConfiguratorApp(context).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            if (showEndTime) {
                mDatePicker.setVisibility(VISIBLE);
                Calendar cal = Calendar.getInstance();
                mDatePicker.bindData(cal.get(Calendar.DAY_OF_MONTH),
                        cal.get(Calendar.MONTH) + 1, dateChangeListener);
            }
        }

        // Applied after the device checks, so daysVisible overrides them.
        mLlDays.setVisibility(daysVisible ? VISIBLE : GONE);

        mTimeEndContainer.setVisibility(showEndTime ? VISIBLE : GONE);
    }

    /**
     * Pads each part to two digits, e.g. (7, 5) gives "07:05" and (14, 30) gives "14:30".
     */
    private void setTime(TextView tvTime, int hours, int minutes) {
        String time = "";
        if (hours < 10) {
            time += "0" + hours;
        } else {
            time += hours;
        }

        time += ':';

        if (minutes < 10) {
            time += "0" + minutes;
        } else {
            time += minutes;
        }

        tvTime.setText(time);
    }

    /**
     * These buttons only pass on the click; the caller decides what to do, for example reading
     * getRecordModel and isUpdate.
     */
    public void setOnCancelClickListener(OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    public void setOnAddClickListener(OnClickListener listener) {
        mAdd.setOnClickListener(listener);
    }

    /**
     * Starts from the weekday counter. With no weekdays counted, checking Saturday gives 1 and it
     * stays alone. With weekdays counted, checking a weekend day also checks all five weekdays,
     * adds one, and so passes the check below, which checks both weekend boxes. The listener
     * ignores the result, which is always false.
     */
    private boolean checkWeekendClick() {
        int weekendCheck = mDayWorkerCheck;

        if (mCbSo.isChecked()) {
            weekendCheck += 1;
        }
        if (mCbNd.isChecked()) {
            weekendCheck += 1;
        }

        if (mDayWorkerCheck > 0) {
            if (weekendCheck > 0) {
                mCbPn.setChecked(true);
                mCbWt.setChecked(true);
                mCbSr.setChecked(true);
                mCbCzw.setChecked(true);
                mCbPt.setChecked(true);
                weekendCheck += 1;
            }
        }

        // A count of 2 or more checks both weekend days, e.g. both boxes checked by hand gives 2.
        if (weekendCheck > 1) {
            mCbSo.setChecked(true);
            mCbNd.setChecked(true);
        }

        mWeekendayCheck = weekendCheck;
        return false;
    }

    /**
     * Groups Monday to Friday. With mWeekendayCheck at 0, the first checked weekday gives
     * workDayCheck=1 and stands alone, and a second gives workDayCheck=2 and checks all five. If
     * the weekend is already selected, any weekday checks all seven.
     */
    private boolean checkWorkDayClick() {
        int workDayCheck = mWeekendayCheck;

        if (mCbPn.isChecked()) {
            workDayCheck += 1;
        }
        if (mCbWt.isChecked()) {
            workDayCheck += 1;
        }
        if (mCbSr.isChecked()) {
            workDayCheck += 1;
        }
        if (mCbCzw.isChecked()) {
            workDayCheck += 1;
        }
        if (mCbPt.isChecked()) {
            workDayCheck += 1;
        }

        if (mWeekendayCheck > 0) {
            if (workDayCheck > 0) {
                mCbSo.setChecked(true);
                mCbNd.setChecked(true);
                workDayCheck += 1;
            }
        }

        if (workDayCheck > 1) {
            mCbPn.setChecked(true);
            mCbWt.setChecked(true);
            mCbSr.setChecked(true);
            mCbCzw.setChecked(true);
            mCbPt.setChecked(true);
        }

        // checkWeekendClick reads this count as its starting value.
        mDayWorkerCheck = workDayCheck;
        return false;
    }

    /**
     * Creates the days object the first time; copies all seven boxes and the picker's day and
     * month, whether or not the picker is visible.
     */
    private void setDays() {
        if (mRecordModel.getDays() == null) {
            RecordDays recordDays = new RecordDays();
            mRecordModel.setDays(recordDays);
        }
        mRecordModel.getDays().setMonday(mCbPn.isChecked());
        mRecordModel.getDays().setTuesday(mCbWt.isChecked());
        mRecordModel.getDays().setWednesday(mCbSr.isChecked());
        mRecordModel.getDays().setThursday(mCbCzw.isChecked());
        mRecordModel.getDays().setFriday(mCbPt.isChecked());
        mRecordModel.getDays().setSaturday(mCbSo.isChecked());
        mRecordModel.getDays().setSunday(mCbNd.isChecked());
        mRecordModel.getDays().setMonth(mDatePicker.getMonth());
        mRecordModel.getDays().setDay(mDatePicker.getDayOfMonth());
    }

    public boolean isUpdate() {
        return mUpdate;
    }

    /**
     * Returns the view's own model object after syncing, so later edits in the view change the
     * same instance.
     */
    public RecordModel getRecordModel() {
        setDays();
        mRecordModel.setStateOn(mSwMode.isChecked());
        return mRecordModel;
    }

    /**
     * True when at least one of the seven boxes is checked; the date picker plays no part.
     */
    public boolean checkDayIsCheked() {
        int all = 0;

        if (mCbPn.isChecked()) {
            all += 1;
        }
        if (mCbWt.isChecked()) {
            all += 1;
        }
        if (mCbSr.isChecked()) {
            all += 1;
        }
        if (mCbCzw.isChecked()) {
            all += 1;
        }
        if (mCbPt.isChecked()) {
            all += 1;
        }
        if (mCbSo.isChecked()) {
            all += 1;
        }
        if (mCbNd.isChecked()) {
            all += 1;
        }

        if (all == 0) {
            return false;
        }

        return true;
    }
}
