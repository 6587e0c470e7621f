/*
 * An Android settings panel that edits one shared device model: it inflates a layout of switches,
 * checkboxes and seek bars, fills them from a DeviceModel in bindData, and on each control change
 * copies the controls back into the application-wide model through getDeviceModel. The device id
 * decides which rows are visible and which model fields are written: PCZ_522, PCZ_526 and PCZ_527
 * get a second channel, PCZ_527 also gets weekly control-mode rows, and PCZ_528 gets PIN, DST,
 * screen-light and work-time rows. The isBinding flag brackets bindData so that listeners fired by
 * its own setChecked and setValue calls do not write half-bound state back. Date and time come
 * from the phone clock, taken at construction and again at each bind, and are replaced only
 * through the picker dialogs. Seek bars hold non-negative positions, so signed fields such as
 * contrast and correction time are stored with an offset that is subtracted on read.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.dialogs.CreateAliasDialog;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.PinDialog;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.WorkingTimeDialog;
import pl.com.fenvovex.clockprogramer.utils.AppSettings;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

/**
 * A vertical form whose controls are the editing surface for the model held by PczConfiguratorApp;
 * it keeps no copy of its own, so every write goes straight to that shared instance.
 */
public class SettingsDataView extends LinearLayout {

    private final String TAG = SettingsDataView.class.getSimpleName();
    /**
     * Single optional observer, set through setOnCheckedChangeListener; in this view it is called
     * only from the weekly control-mode switch listener, and null means nobody is told.
     */
    private SettingsDataChangeObserver mSettingsDataChangeObserver;

    private CustomTextView mTvSoftVer, mTvSn, mTvProduction, mTvCurrantly, mTvCurrantlySecond, mTvTime, mTvDate;
    private CustomTextView mTvPin;
    private ImageView mIvPinEdit;
    private Switch mSwitchMode, mSwitchTimeType, mSwitchModeSecond, mSwitchDst;
    private SeekView mSvContrast, mSvCorrectTime, mSvLimitationOfWorkTime, mSvScreenActive, mSvScreenInactive;
    private CheckBox mCbContrast, mCbCorrectTime, mCbMode, mCbTime, mCbActualTime, mCbModeSecond;
    private CheckBox mCbDst, mCbScreenActive, mCbScreenInactive, mCbLimitationOfWorkTime, mCbPin;
    private CheckBox mCbModeControl, mCbModeSecondControl;
    private LinearLayout mLlModeControl, mLlModeControlSecond;

    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;
    private Button mBtnPlus, mBtnMinus;
    private LinearLayout mLlCurrentSecond, mLlModeSecond;
    private Switch mSwitchControlMode;
    private Switch mSwitchControlModeSecond;
    /**
     * Created lazily on the first tap of the PIN edit icon and reused afterwards, so its add-click
     * handler is registered once.
     */
    private PinDialog pinDialog;
    private WorkingTimeDialog workingTimeDialog;


    /**
     * The reported min/max values are ignored; any bar movement re-reads all controls through
     * getDeviceModel instead.
     */
    private SeekView.OnDataSeekChange onDataSeekChange = (minValue, maxValue) -> getDeviceModel();


    /**
     * Used for checkboxes that need no mirroring: any toggle just resyncs the whole model.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeSettedListener = (compoundButton, b) -> {
        getDeviceModel();
    };

    /**
     * Keeps the first- and second-channel mode checkboxes, and the two control-mode checkboxes, in
     * the same state, then resyncs the model.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The mode pair is detached while one is mirrored into the other, so the mirrored
            // setChecked does not call back into this handler; the four listeners are reattached
            // afterwards.
            mCbMode.setOnCheckedChangeListener(null);
            mCbModeSecond.setOnCheckedChangeListener(null);

            if (buttonView.getId() == R.id.cbMode) {
                mCbModeSecond.setChecked(isChecked);
            } else if (buttonView.getId() == R.id.cbModeSecond) {
                mCbMode.setChecked(isChecked);
            } else if (buttonView.getId() == R.id.cbModeControlSecond) {
                mCbModeControl.setChecked(isChecked);
            } else if (buttonView.getId() == R.id.cbModeControl) {
                mCbModeSecondControl.setChecked(isChecked);
            }
            mCbMode.setOnCheckedChangeListener(onCheckedChangeListener);
            mCbModeSecond.setOnCheckedChangeListener(onCheckedChangeListener);
            mCbModeControl.setOnCheckedChangeListener(onCheckedChangeListener);
            mCbModeSecondControl.setOnCheckedChangeListener(onCheckedChangeListener);
            getDeviceModel();
        }
    };


    /**
     * Handles the two weekly control-mode switches, and acts only when the shared model's device
     * id is PCZ_527; for other devices a toggle changes nothing in the model.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedSwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This listener also fires during bindData; the observer is then notified as well,
            // because only getDeviceModel checks isBinding.
            if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
                mSwitchControlMode.setOnCheckedChangeListener(null);
                mSwitchControlModeSecond.setOnCheckedChangeListener(null);

                if (buttonView.getId() == R.id.swModeControl) {
                    PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setControlModeWeekly(mSwitchControlMode.isChecked());
                } else if (buttonView.getId() == R.id.swModeControl2) {
                    PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setControlModeWeeklySecond(mSwitchControlModeSecond.isChecked());
                }
                mSwitchControlMode.setOnCheckedChangeListener(onCheckedSwitchChangeListener);
                mSwitchControlModeSecond.setOnCheckedChangeListener(onCheckedSwitchChangeListener);
                if (mSettingsDataChangeObserver != null)
                    mSettingsDataChangeObserver.onChangeSettings();
                getDeviceModel();
            }
        }
    };


    public SettingsDataView(Context context) {
        super(context);
        // Both constructors must run init so the controls, listeners, pickers and clock fields
        // exist before bindData is called.
        init();
    }

    public SettingsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates, wires listeners, then seeds both pickers and the model with the current date and
     * time. A write without using the pickers therefore sends the moment this view was built, or
     * the moment bindData last ran.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_settings_data, this, true);
        initControls();
        initEvents();
        Calendar calendar = Calendar.getInstance();
        mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        mDatePickerDialog = new DatePickerDialog(getContext(), onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setYear(calendar.get(Calendar.YEAR));
        // the model keeps months 1-based, as set in onDateSetListener
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setMonth(calendar.get(Calendar.MONTH) + 1);
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setDay(calendar.get(Calendar.DAY_OF_MONTH));
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setHour(calendar.get(Calendar.HOUR_OF_DAY));
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setMinute(calendar.get(Calendar.MINUTE));
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSecond(calendar.get(Calendar.SECOND));
    }

    /**
     * Looks up the controls and sets seek-bar ranges; the two screen bars and the work-time bar
     * start at 0.
     */
    private void initControls() {
        mTvSoftVer = (CustomTextView) findViewById(R.id.tvSoftVer);
        mTvSn = (CustomTextView) findViewById(R.id.tvSN);
        mTvProduction = (CustomTextView) findViewById(R.id.tvDateProd);
        mTvCurrantly = (CustomTextView) findViewById(R.id.swCurrent);
        mTvCurrantlySecond = (CustomTextView) findViewById(R.id.swCurrentSecond);
        mTvDate = (CustomTextView) findViewById(R.id.tvDate);
        mTvTime = (CustomTextView) findViewById(R.id.tvTime);

        mSwitchMode = (Switch) findViewById(R.id.swMode);
        mSwitchModeSecond = (Switch) findViewById(R.id.swModeSecond);
        mSwitchControlMode = (Switch) findViewById(R.id.swModeControl);
        mSwitchControlModeSecond = (Switch) findViewById(R.id.swModeControl2);
        mSwitchTimeType = (Switch) findViewById(R.id.swTime);
        mSwitchDst = (Switch) findViewById(R.id.swDst);

        mSvContrast = (SeekView) findViewById(R.id.seekView);
        mSvContrast.setSingleSeekBar();
        // With the offset of 3 used in bindData and getDeviceModel, bar positions 0 to 6 stand for
        // contrast -3 to 3.
        mSvContrast.setMaxValue(6);

        mSvScreenActive = (SeekView) findViewById(R.id.seekViewScreenActive);
        mSvScreenActive.setSingleSeekBar();
        mSvScreenActive.setMaxValue(AppSettings.SCREEN_ACTIVE);
        mSvScreenActive.setValue(0);

        mSvScreenInactive = (SeekView) findViewById(R.id.seekViewScreenInactive);
        mSvScreenInactive.setSingleSeekBar();
        mSvScreenInactive.setMaxValue(AppSettings.SCREEN_INACTIVE);
        mSvScreenInactive.setValue(0);

        mSvCorrectTime = (SeekView) findViewById(R.id.seekViewCorrect);
        mSvCorrectTime.setSingleSeekBar();
        // The correction bar spans twice the maximum so the middle is zero: for PCZ_527 the
        // maximum is 99, giving positions 0 to 198 that read back as -99 to 99. The range is fixed
        // here from the device id held at construction; bindData only changes the value.
        mSvCorrectTime.setMaxValue(getMaxValueOfCorrectionTime() * 2);
        mSvCorrectTime.setValue(0, getMaxValueOfCorrectionTime());

        mSvLimitationOfWorkTime = (SeekView) findViewById(R.id.seekViewLimitationOfWorkTime);
        mSvLimitationOfWorkTime.setSingleSeekBar();
        mSvLimitationOfWorkTime.setMaxValue(getMaxValueOfLimitationOfWorkTime());
        mSvLimitationOfWorkTime.setValue(0);

        mCbContrast = (CheckBox) findViewById(R.id.cbContrast);
        mCbCorrectTime = (CheckBox) findViewById(R.id.cbCorrectTime);
        mCbMode = (CheckBox) findViewById(R.id.cbMode);
        mCbModeSecond = (CheckBox) findViewById(R.id.cbModeSecond);
        mCbModeControl = (CheckBox) findViewById(R.id.cbModeControl);
        mCbModeSecondControl = (CheckBox) findViewById(R.id.cbModeControlSecond);
        mCbTime = (CheckBox) findViewById(R.id.cbTime);
        mCbActualTime = (CheckBox) findViewById(R.id.cbActualDate);
        mCbScreenActive = (CheckBox) findViewById(R.id.cbScreenActiv);
        mCbScreenInactive = (CheckBox) findViewById(R.id.cbScreenInactive);
        mCbDst = (CheckBox) findViewById(R.id.cbDst);
        mCbLimitationOfWorkTime = (CheckBox) findViewById(R.id.cbLimitationOfWorkTime);
        mCbPin = (CheckBox) findViewById(R.id.cbPin);

        mBtnPlus = (Button) findViewById(R.id.btnPlus);
        mBtnMinus = (Button) findViewById(R.id.btnMinus);
        mLlCurrentSecond = (LinearLayout) findViewById(R.id.llCurrentSecond);
        mLlModeSecond = (LinearLayout) findViewById(R.id.llModeSecond);
        mLlModeControl = (LinearLayout) findViewById(R.id.llModeControl);
        mLlModeControlSecond = (LinearLayout) findViewById(R.id.llModeControlSecond);

        mTvPin = (CustomTextView) findViewById(R.id.etPin);
        mIvPinEdit = (ImageView) findViewById(R.id.ivPinEdit);
    }

    /**
     * Wires every interactive control; the checkbox and seek-bar listeners all end in
     * getDeviceModel, so the model follows the screen on each change.
     */
    private void initEvents() {

        mTvDate.setOnClickListener(onClickListener);
        mTvTime.setOnClickListener(onClickListener);
        mSvCorrectTime.setOnLongClickListener(onLongClickListener);
        mBtnPlus.setOnClickListener(onClickListener);
        mBtnMinus.setOnClickListener(onClickListener);
        findViewById(R.id.btnMinusLimitationOfWorkTime).setOnClickListener(onClickListener);
        findViewById(R.id.btnPlusLimitationOfWorkTime).setOnClickListener(onClickListener);
        mCbMode.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbModeSecond.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbModeControl.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbModeSecondControl.setOnCheckedChangeListener(onCheckedChangeListener);

        mSwitchControlMode.setOnCheckedChangeListener(onCheckedSwitchChangeListener);
        mSwitchControlModeSecond.setOnCheckedChangeListener(onCheckedSwitchChangeListener);

        mIvPinEdit.setOnClickListener(view -> {
            if (pinDialog == null) {
                pinDialog = new PinDialog(getContext());
                pinDialog.setOnAddClickListener(view1 -> {
                    String text = pinDialog.getText();
                    // Only a four-character entry is accepted; any other length keeps the dialog
                    // open with an error.
                    if (text.length() == 4) {
                        mTvPin.setText(pinDialog.getText());
                        // An entry of 0000 is stored as 0 in the model, and any other PIN is
                        // stored as its PinUtils hash rather than as digits.
                        if (!text.equals("0000")) {
                            int hashPin = PinUtils.hashPin(text);
                            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setPin(hashPin);
                        } else {
                            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setPin(0);
                        }

                        pinDialog.dismiss();
                    } else {
                        pinDialog.setError(getResources().getString(R.string.pin_error));
                    }

                });
            }
            pinDialog.show();
        });

        findViewById(R.id.ivWorkingTimeEdit).setOnClickListener(view -> {
            if (workingTimeDialog == null) {
                workingTimeDialog = new WorkingTimeDialog(getContext());
                // The dialog is seeded with the bar value only on first creation; later openings
                // show whatever text was entered last.
                workingTimeDialog.setText(String.valueOf(mSvLimitationOfWorkTime.getMinValue()));
                workingTimeDialog.setOnAddClickListener(view1 -> {
                    String text = workingTimeDialog.getText();
                    try {
                        // A non-numeric entry throws NumberFormatException and leaves the dialog
                        // open with an error.
                        mSvLimitationOfWorkTime.setValue(Integer.parseInt(text));
                        workingTimeDialog.dismiss();
                    } catch (NumberFormatException e) {
                        workingTimeDialog.setError(getContext().getString(R.string.wrong_data));
                    }
                });
            }
            workingTimeDialog.show();
        });
        mCbActualTime.setOnCheckedChangeListener(onCheckedChangeSettedListener);
        mCbContrast.setOnCheckedChangeListener(onCheckedChangeSettedListener);
        mCbDst.setOnCheckedChangeListener(onCheckedChangeSettedListener);
        mCbMode.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbCorrectTime.setOnCheckedChangeListener(onCheckedChangeSettedListener);
        mCbLimitationOfWorkTime.setOnCheckedChangeListener(onCheckedChangeSettedListener);

        mCbModeControl.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbModeSecond.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbModeSecondControl.setOnCheckedChangeListener(onCheckedChangeListener);
        mCbTime.setOnCheckedChangeListener(onCheckedChangeSettedListener);
        mCbScreenActive.setOnCheckedChangeListener(onCheckedChangeSettedListener);
        mCbScreenInactive.setOnCheckedChangeListener(onCheckedChangeSettedListener);
        mCbPin.setOnCheckedChangeListener(onCheckedChangeSettedListener);

        mSvLimitationOfWorkTime.setOnDataSeekChange(onDataSeekChange);
        mSvContrast.setOnDataSeekChange(onDataSeekChange);
        mSvCorrectTime.setOnDataSeekChange(onDataSeekChange);
        mSvScreenActive.setOnDataSeekChange(onDataSeekChange);
        mSvScreenInactive.setOnDataSeekChange(onDataSeekChange);
    }

    /**
     * Set on change observer notyfication
     */
    public void setOnCheckedChangeListener(SettingsDataChangeObserver settingsDataChangeObserver) {
        // Replaces any earlier observer; passing null stops notifications.
        mSettingsDataChangeObserver = settingsDataChangeObserver;
    }

    /**
     * True only while bindData runs; getDeviceModel returns at once while it is set.
     */
    private boolean isBinding = false;

    /**
     * Shows the given model on screen and shows or hides the device-specific rows. A null model
     * changes nothing. The phone's current date and time are written into the passed model, not
     * taken from it.
     */
    public void bindData(DeviceModel data) {

        // Setting controls below fires their change listeners; this flag keeps those listeners
        // from copying partly bound controls into the shared model.
        isBinding = true;
        if (data != null) {
            if (data.getSoftVersion() != null) {
                mTvSoftVer.setText(data.getSoftVersion());
            }

            if (data.getSerialNumber() != null) {
                mTvSn.setText(data.getSerialNumber());
            }

            if (data.getDateProdution() != null) {
                mTvProduction.setText(data.getDateProdution());
            }

            // Only the "set" checkboxes and switches are bound here. The date and time fields
            // always show the phone's current clock, and the model takes that moment too.
            mSwitchMode.setChecked(data.isManualMode());
            mSwitchTimeType.setChecked(data.isSummer());
            // The stored contrast is signed; the offset of 3 moves it onto the bar, so contrast -3
            // sits at position 0.
            mSvContrast.setValue(data.getContrast(), 3);
            if (data.isState())
                mTvCurrantly.setText(R.string.out_on);

            // The same offset as in initControls: with a maximum of 99, a stored correction of -5
            // lands at bar position 94.
            mSvCorrectTime.setValue(data.getCorrectionTime(), getMaxValueOfCorrectionTime());

            mCbContrast.setChecked(data.isSetContrast());
            mCbCorrectTime.setChecked(data.isSetCorrectTime());
            mCbActualTime.setChecked(data.isSetActullDate());
            mCbMode.setChecked(data.isSetMode());
            mCbTime.setChecked(data.isSetTimeMode());

            Calendar calendar = Calendar.getInstance();
            mTvDate.setText(DateFormat.format(AppSettings.DATE_FORMAT, calendar));
            mTvTime.setText(DateFormat.format(AppSettings.TIME_FORMAT, calendar));
            data.setYear(calendar.get(Calendar.YEAR));
            data.setMonth(calendar.get(Calendar.MONTH) + 1);
            data.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            data.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            data.setMinute(calendar.get(Calendar.MINUTE));
            data.setSecond(calendar.get(Calendar.SECOND));

            // These three ids share the second-channel rows; for any other device those rows are
            // hidden.
            if (data.getDeviceId() == CommonUtils.PCZ_522_ID || data.getDeviceId() == CommonUtils.PCZ_526_ID || data.getDeviceId() == CommonUtils.PCZ_527_ID) {
                mLlCurrentSecond.setVisibility(VISIBLE);
                mLlModeSecond.setVisibility(VISIBLE);

                mSwitchModeSecond.setChecked(data.isManualModeSecond());
                if (data.isStateSecond())
                    mTvCurrantlySecond.setText(R.string.out_on);

                mCbModeSecond.setChecked(data.isSetModeSecond());

                TextView view = (TextView) findViewById(R.id.tvModeTitle);
                view.setText(R.string.mode_with_channel);
                // The weekly control-mode rows are shown only for PCZ_527, matching the only
                // device id the switch listener acts on.
                if (data.getDeviceId() == CommonUtils.PCZ_527_ID) {
                    mLlModeControl.setVisibility(VISIBLE);
                    mLlModeControlSecond.setVisibility(VISIBLE);
                    mSwitchControlMode.setChecked(data.isControlModeWeekly());
                    mSwitchControlModeSecond.setChecked(data.isControlModeWeeklySecond());
                    mCbModeControl.setChecked(data.isSetModeControl());
                    mCbModeSecondControl.setChecked(data.isSetModeControlSecond());
                }


            } else {
                mLlCurrentSecond.setVisibility(GONE);
                mLlModeSecond.setVisibility(GONE);
            }

            // The PIN, DST, screen-light and work-time containers belong to PCZ_528 only, and for
            // it the current-state row is hidden.
            if (data.getDeviceId() == CommonUtils.PCZ_528_ID) {
                (findViewById(R.id.dstContainer)).setVisibility(VISIBLE);
                (findViewById(R.id.screenInactiveContainer)).setVisibility(VISIBLE);
                (findViewById(R.id.screenActiveContainer)).setVisibility(VISIBLE);
                (findViewById(R.id.limitationOfWorkTimeContainer)).setVisibility(VISIBLE);
                (findViewById(R.id.pinContainer)).setVisibility(VISIBLE);

                mCbPin.setChecked(data.isPin());
                // The PIN field is reset to 0000 on each bind rather than filled from the model.
                mTvPin.setText("0000");

                mCbLimitationOfWorkTime.setChecked(data.isWorkTimeLimitation());
                mSvLimitationOfWorkTime.setValue(data.getWorkTimeLimitation());

                mCbDst.setChecked(data.isAutomaticTimeMode());
                mSwitchDst.setChecked(data.isAutomaticTime());

                mCbScreenActive.setChecked(data.isLightScreenActive());
                mSvScreenActive.setValue(data.getLightScreenActive());

                mCbScreenInactive.setChecked(data.isLightScreenInactive());
                mSvScreenInactive.setValue(data.getLightScreenInactive());

                (findViewById(R.id.llCurrent)).setVisibility(GONE);
            } else {
                (findViewById(R.id.dstContainer)).setVisibility(GONE);
                (findViewById(R.id.screenInactiveContainer)).setVisibility(GONE);
                (findViewById(R.id.screenActiveContainer)).setVisibility(GONE);
                (findViewById(R.id.limitationOfWorkTimeContainer)).setVisibility(GONE);
                (findViewById(R.id.pinContainer)).setVisibility(GONE);
            }

        }
        // Cleared only after all controls are set, so the next user change resyncs the model from
        // a complete screen.
        isBinding = false;
    }

    /**
     * Stores the picked hour and minute in the shared model; the seconds keep the value written by
     * init or bindData.
     */
    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Only the minute is zero-padded: hour 9 and minute 5 show as 9:05.
            mTvTime.setText(hourOfDay + ":" + (((minute < 10) ? "0" + minute : minute)));
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setHour(hourOfDay);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setMinute(minute);
        }
    };

    /**
     * Stores the picked date in the shared model and shows it as year-month-day with two-digit
     * month and day.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // DatePicker months are 0-based while the model keeps them 1-based, so a picked value
            // of 2 is stored and shown as 03.
            monthOfYear += 1;
            mTvDate.setText(year + "-" + ((monthOfYear < 10) ? "0" + monthOfYear : monthOfYear) + "-" + ((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth));
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setYear(year);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setMonth(monthOfYear);
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setDay(dayOfMonth);
        }
    };

    /**
     * Dispatches taps by view id: the date and time fields open their pickers, and the plus and
     * minus buttons step a bar by one; every tap then resyncs the model.
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvDate) {
                mDatePickerDialog.show();
            } else if (v.getId() == R.id.tvTime) {
                mTimePickerDialog.show();
            } else if (v.getId() == R.id.btnPlus) {
                // The bar position is turned into the signed correction, stepped, and set back
                // with the same offset: with a maximum of 99, position 99 means 0, and plus moves
                // it to position 100, a correction of +1.
                int minValue = mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime();
                mSvCorrectTime.setValue(++minValue, getMaxValueOfCorrectionTime());
            } else if (v.getId() == R.id.btnMinus) {
                int minValue = mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime();
                mSvCorrectTime.setValue(--minValue, getMaxValueOfCorrectionTime());
            } else if (v.getId() == R.id.btnPlusLimitationOfWorkTime) {
                // Work-time limitation has no offset, so the bar value is stepped directly; the
                // minus stops at 0.
                int minValue = mSvLimitationOfWorkTime.getMinValue();
                mSvLimitationOfWorkTime.setValue(++minValue);
            } else if (v.getId() == R.id.btnMinusLimitationOfWorkTime) {
                int minValue = mSvLimitationOfWorkTime.getMinValue();
                mSvLimitationOfWorkTime.setValue(Math.max(0, --minValue));
            }
            getDeviceModel();
        }
    };

    /**
     * A long press on the correction bar opens a signed-number dialog for typing the correction
     * directly.
     */
    OnLongClickListener onLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Log.d(TAG, "onLongClick");
            CreateAliasDialog dialog = new CreateAliasDialog(getContext());
            dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            dialog.setHint(R.string.hint_corretct_time);
            // The dialog opens on the current signed correction, not on the raw bar position.
            dialog.setText(String.valueOf(mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime()));
            dialog.setOnAddClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty entry gives the required-data error; text that fails to parse gives
                    // the wrong-data error; both keep the dialog open.
                    if (dialog.getText(false).length() > 0) {
                        try {
                            mSvCorrectTime.setValue(Integer.parseInt(dialog.getText(false)), getMaxValueOfCorrectionTime());
                            dialog.dismiss();
                        } catch (Exception e) {
                            dialog.setError(getContext().getString(R.string.wrong_data));
                        }
                    } else {
                        dialog.setError(getContext().getString(R.string.error_required_data));
                    }
                }
            });
            dialog.show();
            // Returning false reports the long press to the framework as not consumed.
            return false;
        }
    };

    private int getMaxValueOfCorrectionTime() {
        // Reads the device id from the shared model at each call, so the answer follows the
        // model's device id at the moment it is called.
        return ((PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) ? 99 : AppSettings.CORRECT_TIME_DIFF);
    }

    private int getMaxValueOfLimitationOfWorkTime() {
        return AppSettings.LIMITATION_OF_WORK_TIME;
    }

    /**
     * Despite its name it returns nothing: it copies the current controls into the shared model,
     * writing only the fields that match the model's device id.
     */
    public void getDeviceModel() {
        // While bindData fills the controls, their listeners land here, and this return keeps
        // partly bound values out of the model.
        if (isBinding)
            return;
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSummer(mSwitchTimeType.isChecked());
        // Subtracting the offset turns bar position 0 into contrast -3 and position 6 into +3.
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setContrast(mSvContrast.getMinValue() - 3);
        boolean manualMode = mSwitchMode.isChecked();
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setManualMode(manualMode);
        // Bar position minus the maximum gives the signed correction: with a maximum of 99,
        // position 0 gives -99 and position 198 gives +99.
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setCorrectionTime(mSvCorrectTime.getMinValue() - getMaxValueOfCorrectionTime());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetContrast(mCbContrast.isChecked());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetCorrectTime(mCbCorrectTime.isChecked());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetMode(mCbMode.isChecked());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetTimeMode(mCbTime.isChecked());
        PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setActullDate(mCbActualTime.isChecked());

        // The second-channel fields are written only for the three dual-channel ids, so other
        // devices keep whatever the model already held.
        if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_522_ID || PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_526_ID || PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetModeSecond(mCbModeSecond.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setManualModeSecond(mSwitchModeSecond.isChecked());
        }

        // For PCZ_527 this also rewrites the weekly flags that the switch listener set directly,
        // from the same switches.
        if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setControlModeWeekly(mSwitchControlMode.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setControlModeWeeklySecond(mSwitchControlModeSecond.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetModeControl(mCbModeControl.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setSetModeControlSecond(mCbModeSecondControl.isChecked());
        }

        // For PCZ_528, each feature writes both its enable checkbox and its bar value, through
        // same-named setters that take a boolean or an int.
        if (PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDeviceId() == CommonUtils.PCZ_528_ID) {
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setPin(mCbPin.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setWorkTimeLimitation(mCbLimitationOfWorkTime.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setWorkTimeLimitation(mSvLimitationOfWorkTime.getMinValue());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setAutomaticTimeMode(mCbDst.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setAutomaticTime(mSwitchDst.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setLightScreenActive(mCbScreenActive.isChecked());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setLightScreenActive(mSvScreenActive.getMinValue());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setLightScreenInactive(mSvScreenInactive.getMinValue());
            PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().setLightScreenInactive(mCbScreenInactive.isChecked());
        }
    }

    /**
     * Callback for a parent that must react when this view changes the shared model outside the
     * usual control-to-model sync, namely when a weekly control-mode switch is toggled on a
     * PCZ_527.
     */
    public interface SettingsDataChangeObserver {
        void onChangeSettings();
    }
}
