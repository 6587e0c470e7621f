/*
 * Compound view that edits one switching rule of a clock channel, either ON or OFF, fixed by the
 * PowerType XML attribute. bindData picks the channel's Power and fills the spinner with a mode
 * list that depends on the device. It then restores the selected mode, the offset value and the
 * unit switch, and binds both PowerBreakView children. Spinner position 2 shows the offset editor
 * and position 3 the break editor; clicking the value opens a ChooseValueDialog that reports back
 * through setValue. updateDeviceModel writes edits into the app's shared DeviceModel, while
 * getPowerOn and getPowerOff write them into a Power the caller supplies.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.dialogs.ChooseValueDialog;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.model.Power;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.melraro.utils.UiUtils;

public class AstronomyChangingPowerView extends LinearLayout{

    private final String TAG = AstronomyChangingPowerView.class.getSimpleName();

    private CustomTextView mTvTurnValue;
    private CustomTextView mTvTitle;
    private CustomTextView mTvUserTitle;
    private Switch mSwitchTurnOff;
    private Spinner mSpinnerTurn;
    private View mUSerContainer;

    private ImageView mIvIcon;

    /**
     * Created on the first click on the value and reused afterwards, so its title reflects the
     * power type at the time it was created.
     */
    private ChooseValueDialog mChooseValueDialog;

    /**
     * Break editor bound with PowerType ON or OFF; the spinner listener shows it only while
     * position 3 is selected.
     */
    private PowerBreakView mPowerBreakView;
    /**
     * Second break editor, bound with BREAK_ON or BREAK_OFF and made visible only for the 525, 526
     * and 527 device ids.
     */
    private PowerBreakView mBreak;

    /**
     * Fixed at construction from the PowerType attribute; decides which half of Power (on or off
     * fields) is read and written.
     */
    private PowerType mPowerType;
    /**
     * Set by bindData; updateDeviceModel uses it to choose between the device model's first and
     * second Power.
     */
    private PczConfiguratorApp.Channel mChannel;

    /**
     * Current offset shown in mTvTurnValue; kept in step by setValue, including through the dialog
     * callback, and written back on update.
     */
    private int mValue;


    /**
     * Receives the number picked in the dialog; setValue refreshes both the text and the sun icon
     * from it.
     */
    private ChooseValueDialog.ChooseValueDialogInterface chooseValueDialogInterface = new ChooseValueDialog.ChooseValueDialogInterface() {
        @Override
        public void onChooseValueListener(int value) {
            setValue(value);
        }
    };

    public AstronomyChangingPowerView(final Context context) {
        super(context);
        init(null);
    }

    public AstronomyChangingPowerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Order matters: the layout is inflated before initControls looks up its children, and
     * initControls runs before initEvents attaches listeners to them.
     */
    protected void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astronomy_changing_power,
                this, true);

        this.setOrientation(LinearLayout.VERTICAL);

        setAttrValue(getContext(), attrs);
        initControls();
        initEvents();

    }

    private void setAttrValue(Context context, AttributeSet attrs) {

        TypedArray attrTypedArray = context.obtainStyledAttributes(attrs, R.styleable.AstronomyChangingPowerView);

        // Missing attribute leaves ON; an integer no PowerType code matches, e.g. 7, makes valueOf
        // throw, which is only logged, so ON is kept as well.
        mPowerType = PowerType.ON;
        if (attrTypedArray.hasValue(R.styleable.AstronomyChangingPowerView_PowerType)) {

            int power_type = attrTypedArray.getInt(R.styleable.AstronomyChangingPowerView_PowerType, 0);

            try {
                mPowerType = PowerType.valueOf(power_type);
            } catch (Exception ex) {
                Log.d(TAG, "bad user type enum");
            }
        }

        attrTypedArray.recycle();

    }

    private void initControls() {

        mTvTurnValue = (CustomTextView)findViewById(R.id.astronomyDiffTurn);
        mTvTitle = (CustomTextView)findViewById(R.id.changingTitle);
        mTvUserTitle = (CustomTextView)findViewById(R.id.changingUserTitle);

        mSwitchTurnOff = (Switch)findViewById(R.id.astronomySwUnit);
        mSpinnerTurn = (Spinner)findViewById(R.id.astronomySpinnerTurn);

        mUSerContainer = findViewById(R.id.changingPowerUserContainer);

        mIvIcon = (ImageView)findViewById(R.id.astronomyTurnIcon);

        mPowerBreakView = (PowerBreakView)findViewById(R.id.changingPowerBreak);
        mBreak = (PowerBreakView)findViewById(R.id.changingBreak);

    }

    private void initEvents() {

        mSpinnerTurn.setOnItemSelectedListener(onItemSelectedListener);
        mTvTurnValue.setOnClickListener(onClickListener);

    }

    /**
     * ONE reads getPower and any other channel getPowerSecond; the model's device id drives the
     * spinner list. With a BREAK_ON or BREAK_OFF type neither case matches and nothing is bound.
     */
    public void bindData(final DeviceModel model, PczConfiguratorApp.Channel channel) {

        mChannel = channel;
        switch (mPowerType) {
            case ON:
                setOnMode(mChannel == PczConfiguratorApp.Channel.ONE ? model.getPower() : model.getPowerSecond(), model.getDeviceId());
                break;
            case OFF:
                setOffMode(mChannel == PczConfiguratorApp.Channel.ONE ? model.getPower() : model.getPowerSecond(), model.getDeviceId());
                break;
        }

    }

    /**
     * Variant for a Power supplied by the caller, with the device type passed in place of the
     * model's device id.
     */
    public void bindData(final Power power, PczConfiguratorApp.Channel channel, int deviceType) {

        mChannel = channel;
        switch (mPowerType) {
            case ON:
                setOnMode(power, deviceType);
                break;
            case OFF:
                setOffMode(power, deviceType);
                break;
        }

    }

    /**
     * Fills the ON variant. An unknown device id keeps the 524 list and leaves mBreak unbound.
     */
    private void setOnMode(Power power, int deviceId) {

        mTvTitle.setText(R.string.astronomy_main_info_switching_time);
        mTvUserTitle.setText(R.string.astronomy_main_info_switch_on);

        int id = R.array.turn_on_time_524;

        switch (deviceId) {
            case CommonUtils.PCZ_524_ID:
                id = R.array.turn_on_time_524;
                break;
            case CommonUtils.PCZ_525_ID:
            case CommonUtils.PCZ_526_ID:
            case CommonUtils.PCZ_527_ID:
                id = R.array.turn_on_time_525;
                // For 525, 526 and 527 the extra break editor is shown and bound to the ON-side
                // break values.
                UiUtils.setViewVisible(mBreak);
                mBreak.bindData(PowerType.BREAK_ON, power, mChannel);
                break;
        }

        // The list depends on the device, so the adapter is rebuilt on every bind.
        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(),
                R.layout.spinner_row_layout,
                R.id.tvTitle,
                getResources().getStringArray(id));
        mSpinnerTurn.setAdapter(adapter);

        OnMode onMode = power.getOnMode();
        Log.d(TAG, "setOnMode(), onMode " + onMode);
        if (onMode != null) {
            // The mode's value is used directly as the spinner position, the mapping that the
            // update methods reverse with OnMode.valueOf(position).
            mSpinnerTurn.setSelection(onMode.getValue());
        } else {
            mSpinnerTurn.setSelection(0);
        }

        // setValue also picks the sun icon, so it runs even though mValue was just assigned.
        mValue = power.getOnValue();
        setValue(mValue);

        OnOffModeUnit unit = power.getOnModeUnit();
        // Checked means minutes; any other unit, including null, leaves the switch unchecked.
        mSwitchTurnOff.setChecked(unit == OnOffModeUnit.MINUTES);

        // For 527 the unit switch and the offset container are hidden and position 3 is forced,
        // which the spinner listener turns into showing mPowerBreakView; this overrides the stored
        // mode selected above.
        if (deviceId == CommonUtils.PCZ_527_ID) {
            UiUtils.setViewGone(mSwitchTurnOff);
            mSpinnerTurn.setSelection(3);
            findViewById(R.id.containerAstronomyTurn).setVisibility(GONE);
        }

        // Bound last with the ON type; its start value becomes P1On when position 3 is saved.
        mPowerBreakView.bindData(PowerType.ON, power, mChannel);

    }

    /**
     * Mirror of setOnMode for the OFF half of Power, except that the list follows the app's
     * current device and mBreak is moved to the top.
     */
    private void setOffMode(Power power, int deviceId) {

        mTvTitle.setText(R.string.astronomy_main_info_turn_off);
        mTvUserTitle.setText(R.string.astronomy_main_info_switch_off);

        int id = R.array.turn_off_time_524;

        // the array choice follows the device currently held by the app
        int currentDeviceId = PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId();
        switch (currentDeviceId) {
            case CommonUtils.PCZ_524_ID:
                id = R.array.turn_off_time_524;
                break;
            case CommonUtils.PCZ_525_ID:
            case CommonUtils.PCZ_526_ID:
            case CommonUtils.PCZ_527_ID:
                id = R.array.turn_off_time_525;
                // Makes mBreak this layout's first child; it is removed first because Android
                // rejects adding a view that still has a parent.
                removeView(mBreak);
                addView(mBreak, 0);
                UiUtils.setViewVisible(mBreak);
                mBreak.bindData(PowerType.BREAK_OFF, power, mChannel);
                break;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(),
                R.layout.spinner_row_layout,
                R.id.tvTitle,
                getResources().getStringArray(id));
        mSpinnerTurn.setAdapter(adapter);

        // Same position mapping as in setOnMode, reversed by OffMode.valueOf in the update
        // methods.
        OffMode offMode = power.getOffMode();
        Log.d(TAG, "setOnMode(), offMode " + offMode);
        if (offMode != null) {
            mSpinnerTurn.setSelection(offMode.getValue());
        } else {
            mSpinnerTurn.setSelection(0);
        }

        mValue = power.getOffValue();
        setValue(mValue);

        OnOffModeUnit unit = power.getOffModeUnit();
        mSwitchTurnOff.setChecked(unit == OnOffModeUnit.MINUTES);

        // Same 527 override as in setOnMode, tested against the deviceId argument rather than the
        // app's device.
        if (deviceId == CommonUtils.PCZ_527_ID) {
            UiUtils.setViewGone(mSwitchTurnOff);
            mSpinnerTurn.setSelection(3);
            findViewById(R.id.containerAstronomyTurn).setVisibility(GONE);
        }

        // Its start value becomes P2Off when position 3 is saved.
        mPowerBreakView.bindData(PowerType.OFF, power, mChannel);

    }

    /**
     * Writes into PczConfiguratorApp's device model, not into the model passed to bindData. Any
     * channel other than ONE, including a null one before bindData, goes to the second Power.
     */
    public void updateDeviceModel() {

        if (mChannel == PczConfiguratorApp.Channel.ONE) {
            updateChannel1();
        } else {
            updateChannel2();
        }

    }

    /**
     * For ON and OFF types the mode is stored from the spinner position; unit and value are stored
     * only at position 2 and the break start only at position 3, so the other fields keep their
     * old values. Example: ON at position 2 with the switch checked stores unit code 0 and mValue.
     */
    private void updateChannel1() {
        switch (mPowerType) {
            case ON:
                int onPos = mSpinnerTurn.getSelectedItemPosition();
                PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOnMode(OnMode.valueOf(onPos));
                switch (onPos) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOnModeUnit(OnOffModeUnit.valueOf(mSwitchTurnOff.isChecked() ? 0 : 1)); // swap value
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOnValue(mValue);
                        break;
                    case 3:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setP1On(mPowerBreakView.getStartValue());
                        break;
                }

                // For 525 and 526 the extra break editor is saved too, as P1Off on the ON side.
                switch (PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId()) {
                    case CommonUtils.PCZ_525_ID:
                    case CommonUtils.PCZ_526_ID:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setP1Off(mBreak.getStartValue());
                        break;
                }

                break;
            case OFF:

                int offPos = mSpinnerTurn.getSelectedItemPosition();
                PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOffMode(OffMode.valueOf(offPos));
                switch (offPos) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOffModeUnit(OnOffModeUnit.valueOf(mSwitchTurnOff.isChecked() ? 0 : 1)); // swap value
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setOffValue(mValue);
                        break;
                    case 3:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setP2Off(mPowerBreakView.getStartValue());
                        break;
                }

                // On the OFF side the extra break editor's start value becomes P2On.
                switch (PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId()) {
                    case CommonUtils.PCZ_525_ID:
                    case CommonUtils.PCZ_526_ID:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPower().setP2On(mBreak.getStartValue());
                        break;
                }

                break;
        }
    }

    /**
     * Same steps as updateChannel1, applied to getPowerSecond.
     */
    private void updateChannel2() {
        switch (mPowerType) {
            case ON:
                int onPos = mSpinnerTurn.getSelectedItemPosition();
                PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOnMode(OnMode.valueOf(onPos));
                switch (onPos) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOnModeUnit(OnOffModeUnit.valueOf(mSwitchTurnOff.isChecked() ? 0 : 1));
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOnValue(mValue);
                        break;
                    case 3:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setP1On(mPowerBreakView.getStartValue());
                        break;
                }

                switch (PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId()) {
                    case CommonUtils.PCZ_525_ID:
                    case CommonUtils.PCZ_526_ID:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setP1Off(mBreak.getStartValue());
                        break;
                }
                break;
            case OFF:

                int offPos = mSpinnerTurn.getSelectedItemPosition();
                PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOffMode(OffMode.valueOf(offPos));
                switch (offPos) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOffModeUnit(OnOffModeUnit.valueOf(mSwitchTurnOff.isChecked() ? 0 : 1));
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setOffValue(mValue);
                        break;
                    case 3:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setP2Off(mPowerBreakView.getStartValue());
                        break;
                }

                switch (PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId()) {
                    case CommonUtils.PCZ_525_ID:
                    case CommonUtils.PCZ_526_ID:
                        PczConfiguratorApp.getInstance().getDeviceModel().getPowerSecond().setP2On(mBreak.getStartValue());
                        break;
                }
                break;
        }
    }

    /**
     * Icon follows sign and type, with zero treated like a positive offset: 15 shows
     * sun_below_down for ON and sun_above_up for OFF, while -15 shows sun_above_down for ON and
     * sun_below_up for OFF.
     */
    private void setValue(int value) {
        mValue = value;
        mTvTurnValue.setText(String.valueOf(value));

        if (mValue == 0) {
            if (mPowerType == PowerType.OFF) {
                mIvIcon.setImageResource(R.drawable.sun_above_up);
            } else {
                mIvIcon.setImageResource(R.drawable.sun_below_down);
            }
        } else {
            if (mValue > 0) {

                if (mPowerType == PowerType.OFF) {
                    mIvIcon.setImageResource(R.drawable.sun_above_up);
                } else {
                    mIvIcon.setImageResource(R.drawable.sun_below_down);
                }

            } else {

                if (mPowerType == PowerType.OFF) {
                    mIvIcon.setImageResource(R.drawable.sun_below_up);
                } else {
                    mIvIcon.setImageResource(R.drawable.sun_above_down);
                }

            }
        }
    }

    /**
     * The title is set only when the dialog is first created; unit and value are refreshed before
     * every show.
     */
    private void showDialogValue(OnOffModeUnit unit, int value) {

        if (mChooseValueDialog == null) {

            mChooseValueDialog = new ChooseValueDialog(getContext());

            switch (mPowerType) {
                case ON:
                    mChooseValueDialog.setTitle(R.string.astronomy_main_info_switch_on_offset);
                    break;
                case OFF:
                    mChooseValueDialog.setTitle(R.string.astronomy_main_info_switch_off_offset);
                    break;
            }

            mChooseValueDialog.setChooseValueDialogInterface(chooseValueDialogInterface);
        }

        mChooseValueDialog.setUnit(unit);
        mChooseValueDialog.bindData(value);
        mChooseValueDialog.show();

    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Checks the spinner id, so the listener acts only for astronomySpinnerTurn.
            switch (parent.getId()) {
                case R.id.astronomySpinnerTurn:

                    // Both editors are hidden first so at most one is visible: the offset
                    // container at 2, the break view at 3, neither at 0, 1 or any other position.
                    UiUtils.setViewGone(mUSerContainer);
                    UiUtils.setViewGone(mPowerBreakView);

                    switch (position) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            UiUtils.setViewVisible(mUSerContainer);
                            break;
                        case 3:
                            UiUtils.setViewVisible(mPowerBreakView);
                            break;
                    }

                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A checked switch opens the dialog in minutes and an unchecked one in degrees,
            // starting from the current offset.
            showDialogValue(mSwitchTurnOff.isChecked() ? OnOffModeUnit.MINUTES : OnOffModeUnit.DEGREES, mValue);
        }
    };

    /**
     * Unlike updateDeviceModel, this writes unit, value and both break starts whatever the spinner
     * position, leaves the mode unchanged and returns the same object it was given.
     */
    public Power getPowerOn(Power power) {

        power.setOnModeUnit(OnOffModeUnit.valueOf(mSwitchTurnOff.isChecked() ? 0 : 1));
        power.setOnValue(mValue);
        power.setP1On(mPowerBreakView.getStartValue());
        power.setP1Off(mBreak.getStartValue());

        return power;
    }

    /**
     * OFF counterpart, with the same unconditional writes into the off unit and value, P2Off and
     * P2On.
     */
    public Power getPowerOff(Power power) {

        power.setOffModeUnit(OnOffModeUnit.valueOf(mSwitchTurnOff.isChecked() ? 0 : 1));
        power.setOffValue(mValue);
        power.setP2Off(mPowerBreakView.getStartValue());
        power.setP2On(mBreak.getStartValue());

        return power;

    }

    /**
     * The integer codes are what the PowerType attribute value is matched against in setAttrValue.
     */
    public enum PowerType {
        ON(0), OFF(1), BREAK_ON(2), BREAK_OFF(3);

        private int value;

        private PowerType(int value) {
            this.value = value;
        }

        /**
         * Linear search by code; an unmatched code throws IllegalArgumentException, which
         * setAttrValue catches.
         */
        public static PowerType valueOf(int value) {
            for (PowerType item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
