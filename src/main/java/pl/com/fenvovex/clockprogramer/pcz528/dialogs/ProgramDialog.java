/*
 * Edits one clock program in a dialog and returns it through the change listener when Add or
 * Update is tapped. The caller first calls a bindData overload: the one-argument form fills the
 * date-range spinner from the app's device model and stores pos, and the two-argument form also
 * loads an existing program into the controls. Each switch, checkbox, spinner and the time picker
 * writes its value straight into the shared program field as the user changes it. The correction
 * seek view is read only when Add is tapped. setCancelable(false) stops back and outside touches
 * from closing the dialog, so only Cancel or a handled Add dismisses it.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.views.ProgramRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomCheckBox;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.com.fenvovex.clockprogramer.views.SeekView;

public class ProgramDialog extends Dialog {

    private Switch mSwMode;
    private Switch mSwTimeType;
    private CustomCheckBox mCbPn;
    private CustomCheckBox mCbWt;
    private CustomCheckBox mCbSr;
    private CustomCheckBox mCbCzw;
    private CustomCheckBox mCbPt;
    private CustomCheckBox mCbSo;
    private CustomCheckBox mCbNd;
    private CustomTextView mTvTime;
    private View timeContainer;
    private SeekView mSvCorrectTime;
    private View astroContainer;
    private Button mBtnPlus;
    private Button mBtnMinus;
    private TextView mTvTimeModeTitle;
    private TextView mTvTimeCorrectionTitle;
    private Spinner mSpinnerTimeMode;
    private Switch mSwitchDayFree;
    private Spinner mSpinnerRangeDate;
    /**
     * Built by the two-argument bindData at the stored time, or on the first tap on the time text
     * at 00:00 when none exists yet.
     */
    private TimePickerDialog mTimePickerDialog;
    /**
     * Set only by the two-argument bindData; it makes Add call onUpdate with pos instead of onNew.
     */
    private boolean isUpdate = false;
    private int pos;
    /**
     * Every listener writes into this object, so it must be set by a bindData call before the user
     * touches any control.
     */
    private Program program;
    private ProgramRowListView.ProgramChangeListener programChangeListener;

    public ProgramDialog(Context context, ProgramRowListView.ProgramChangeListener programChangeListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before initControls, because every findViewById there searches
        // it.
        setContentView(R.layout.dialog_program);

        initControls();
        initEvents();
        setCancelable(false);
        this.programChangeListener = programChangeListener;

    }

    private void initControls() {
        mSwMode = (Switch) findViewById(R.id.swMode);
        mSwTimeType = (Switch) findViewById(R.id.swTime);
        mTvTime = (CustomTextView) findViewById(R.id.tvTime);
        mCbPn = (CustomCheckBox) findViewById(R.id.chMonday);
        mCbWt = (CustomCheckBox) findViewById(R.id.chTuseday);
        mCbSr = (CustomCheckBox) findViewById(R.id.chWednesday);
        mCbCzw = (CustomCheckBox) findViewById(R.id.chThursday);
        mCbPt = (CustomCheckBox) findViewById(R.id.chFraiday);
        mCbSo = (CustomCheckBox) findViewById(R.id.chSaturday);
        mCbNd = (CustomCheckBox) findViewById(R.id.chSunday);
        timeContainer = findViewById(R.id.timeContainer);
        astroContainer = findViewById(R.id.astroContainer);
        mSvCorrectTime = (SeekView) findViewById(R.id.seekViewCorrect);
        mSvCorrectTime.setTimeFormat();
        mSvCorrectTime.setSingleSeekBar();
        // The seek view spans twice the maximum offset, so a correction from minus to plus
        // getMaxValueOfCorrectionTime() fits around its centre.
        mSvCorrectTime.setMaxValue(getMaxValueOfCorrectionTime() * 2);
        // Starts at zero correction, passing the same offset that Add subtracts again from
        // getMinValue().
        mSvCorrectTime.setValue(0, getMaxValueOfCorrectionTime());
        mBtnPlus = (Button) findViewById(R.id.btnPlus);
        mBtnMinus = (Button) findViewById(R.id.btnMinus);
        mTvTimeModeTitle = (TextView) findViewById(R.id.changingUserTitle);
        mTvTimeCorrectionTitle = (TextView) findViewById(R.id.tvTimeCorrection);
        mSpinnerTimeMode = (Spinner) findViewById(R.id.astronomySpinnerTurn);

        mSwitchDayFree = (Switch) findViewById(R.id.programDayFreeRange);
        mSpinnerRangeDate = (Spinner) findViewById(R.id.progamRangeDate);


    }

    private void initEvents() {
        findViewById(R.id.tvCancel).setOnClickListener(onCancelClickListener);
        findViewById(R.id.tvAdd).setOnClickListener(onAddClickListener);
        mTvTime.setOnClickListener(onClickListener);
        mSwMode.setOnCheckedChangeListener(onSwCheckedChangeListener);
        mSwTimeType.setOnCheckedChangeListener(onSwTimeChangeListener);
        mCbPn.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbWt.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbSr.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbCzw.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbPt.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbSo.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mCbNd.setOnCheckedChangeListener(onCheckedDayChangeListener);
        mBtnPlus.setOnClickListener(onClickListener);
        mBtnMinus.setOnClickListener(onClickListener);
        mSpinnerTimeMode.setOnItemSelectedListener(onItemSelectedListener);
        mSpinnerRangeDate.setOnItemSelectedListener(onItemSelectedRangeDateListener);

        mSwitchDayFree.setOnCheckedChangeListener(onSwDayFreeChangeListener);

    }

    /**
     * Calls bindData(pos) first so the range spinner already has its adapter when setSelection
     * runs at the end. The blank Program that bindData(pos) creates is then replaced by the copy.
     * The copy is assigned before any setChecked or setSelection call, so listeners fired by those
     * calls write into the copy and not into the caller's object.
     */
    public void bindData(Program program, int pos) {
        bindData(pos);
        // The listeners write into a copy, so Cancel leaves the caller's object as it was and
        // only Update hands the edits back.
        this.program = new Gson().fromJson(new Gson().toJson(program), Program.class);
        isUpdate = true;
        this.pos = pos;
        ((TextView) findViewById(R.id.tvAdd)).setText(R.string.update);

        mSwMode.setChecked(program.stateOn);
        RecordDays days = program.days;

        mCbPn.setChecked(days.isMonday());
        mCbWt.setChecked(days.isTuesday());
        mCbSr.setChecked(days.isWednesday());
        mCbCzw.setChecked(days.isThursday());
        mCbPt.setChecked(days.isFriday());
        mCbSo.setChecked(days.isSaturday());
        mCbNd.setChecked(days.isSunday());

        // The time is stored as minutes since midnight; for example 450 gives h 7 and m 30, shown
        // as 07:30, and the picker opens there in 24-hour mode.
        int h = program.timeMinutes / 60;
        int m = program.timeMinutes % 60;
        mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, h, m, true);
        setTime(mTvTime, h, m);
        // timePoint is used directly as the spinner index; the item-selected listener stores the
        // index back the same way.
        mSpinnerTimeMode.setSelection(program.timePoint);
        // The stored signed correction goes back with the same offset, so timeCorrect 10 puts the
        // seek 10 steps right of centre.
        mSvCorrectTime.setValue(program.timeCorrect, getMaxValueOfCorrectionTime());
        mSwTimeType.setChecked(program.typeTimeOfExecution);

        mSwitchDayFree.setChecked(program.freeDay);
        // The saved range position is applied only when the free-day switch is off; otherwise the
        // spinner keeps its default selection and stays hidden.
        if (!program.freeDay) {
            mSpinnerRangeDate.setSelection(program.rangeDatePos);
        }
        mSpinnerRangeDate.setVisibility(program.freeDay ? View.GONE : View.VISIBLE);
    }

    /**
     * Used on its own for a new program and as the first step of the update overload. Each title
     * is built from its range and its index i.
     */
    public void bindData(int pos) {
        program = new Program();
        this.pos = pos;

        ArrayList<String> rowList = new ArrayList<>();
        for (int i = 0; i < PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().size(); i++) {
            rowList.add(PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().get(i).getTitle(i));
        }

        ArrayAdapter<String> rangeDateAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row_date_rangelayout, R.id.tvTitle, rowList);
        mSpinnerRangeDate.setAdapter(rangeDateAdapter);

        // With no date ranges in the device model, the whole range block is hidden instead of
        // showing an empty spinner.
        if (rowList.size() == 0)
            findViewById(R.id.rangeDateContainer).setVisibility(View.GONE);
    }

    /**
     * One listener is shared by the time text and the plus and minus buttons, and dispatches on
     * the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tvTime) {
                if (mTimePickerDialog == null)
                    mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, 0, 0, true);
                mTimePickerDialog.show();
            }
            else if (view.getId() == R.id.btnPlus) {
                // Recovers the signed correction from the seek position and steps it by one; for
                // example, position 245 gives 5, which is set back as 6.
                int correction = (mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime());
                mSvCorrectTime.setValue(correction + 1, getMaxValueOfCorrectionTime());
            }
            else if (view.getId() == R.id.btnMinus) {
                int correction = (mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime());
                mSvCorrectTime.setValue(correction - 1, getMaxValueOfCorrectionTime());
            }
        }
    };

    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            setTime(mTvTime, hourOfDay, minute);
            // Kept as minutes since midnight, so 13:05 becomes 785, matching how bindData splits
            // it with / 60 and % 60.
            program.timeMinutes = hourOfDay * 60 + minute;

        }
    };

    /**
     * Pads the hour and the minute to two digits each; for example 7 and 5 become "07:05", and 13
     * and 45 stay "13:45".
     */
    private void setTime(TextView textView, int hourOfDay, int minute) {

        String text;

        if (hourOfDay < 10)
            text = "0" + hourOfDay;
        else
            text = String.valueOf(hourOfDay);
        text += ":";

        if (minute < 10)
            text += "0" + minute;
        else
            text += String.valueOf(minute);

        textView.setText(text);

    }
    Switch.OnCheckedChangeListener onSwCheckedChangeListener = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Besides storing the state, this refreshes the two titles, whose wording depends on
            // whether the program turns on or off.
            program.stateOn = b;
            updateTimeModeTitle();
        }
    };

    /**
     * Reads the switch rather than program.stateOn. It is also called when the time-point spinner
     * changes, which leaves the titles the same because they follow only the switch.
     */
    private void updateTimeModeTitle() {
        if (!mSwMode.isChecked()) {
            mTvTimeModeTitle.setText(R.string.program_turn_off_point);
            mTvTimeCorrectionTitle.setText(R.string.program_time_correction_off);
        }
        else {
            mTvTimeModeTitle.setText(R.string.program_turn_on_point);
            mTvTimeCorrectionTitle.setText(R.string.program_time_correction_on);
        }
    }

    Switch.OnCheckedChangeListener onSwTimeChangeListener = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            program.typeTimeOfExecution = b;
            // Only one of the two containers is visible at a time. The values of the hidden one
            // stay in program, and Add saves them too.
            if (b) {
                astroContainer.setVisibility(View.GONE);
                timeContainer.setVisibility(View.VISIBLE);
            }
            else {
                astroContainer.setVisibility(View.VISIBLE);
                timeContainer.setVisibility(View.GONE);
            }
        }
    };

    Switch.OnCheckedChangeListener onSwDayFreeChangeListener = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            program.freeDay = b;
            // Hiding the spinner on a free day does not clear rangeDatePos, so the last chosen
            // position is still saved.
            mSpinnerRangeDate.setVisibility(b ? View.GONE : View.VISIBLE);
        }
    };

    private final CustomCheckBox.OnCheckedChangeListener onCheckedDayChangeListener = checked -> setDays();

    /**
     * Any single day toggle rewrites all seven flags from the checkboxes. RecordDays is created on
     * first use in case the program has none yet.
     */
    private void setDays() {
        if (program.days == null)
            program.days = new RecordDays();

        program.days.setMonday(mCbPn.isChecked());
        program.days.setTuesday(mCbWt.isChecked());
        program.days.setWednesday(mCbSr.isChecked());
        program.days.setThursday(mCbCzw.isChecked());
        program.days.setFriday(mCbPt.isChecked());
        program.days.setSaturday(mCbSo.isChecked());
        program.days.setSunday(mCbNd.isChecked());

    }

    private final View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * If no listener was given, the tap does nothing and the dialog stays open, because it cannot
     * be cancelled in other ways. The correction is read only here, so program.timeCorrect keeps
     * its loaded value until Add.
     */
    private final View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (programChangeListener != null) {
                // seek value is shifted by the max correction so that it starts at zero
                int correction = mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime();

                program.timeCorrect = correction;
                if (isUpdate)
                    programChangeListener.onUpdate(program, pos);
                else
                    programChangeListener.onNew(program);
                dismiss();
            }

        }
    };

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The selected index itself is stored, matching the setSelection(program.timePoint)
            // call in bindData.
            program.timePoint = i;
            updateTimeModeTitle();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    AdapterView.OnItemSelectedListener onItemSelectedRangeDateListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The index of the title list that bindData(pos) built from the device model's date
            // ranges.
            program.rangeDatePos = i;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * One value sets both the seek range and the offset that maps seek positions to signed
     * corrections, so changing it moves both together.
     */
    private int getMaxValueOfCorrectionTime() {
        return 240;
    }
}
