/*
 * Edits the switch-on and switch-off powers for one day at a time in astronomical mode, for
 * channel 1 or channel 2. The day picker and the two power containers are wired so that leaving a
 * day writes the shown values into the shared DeviceModel, and the newly chosen day is then read
 * back into the containers. isChannel1 decides whether daysPower or daysPowerSecond is read and
 * written, and prevDay tracks which day the containers are showing.
 */
package pl.com.fenvovex.clockprogramer.views.pcz527;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.Power;
import pl.com.fenvovex.clockprogramer.views.AstronomyChangingPowerView;
import pl.com.fenvovex.clockprogramer.views.DaysCheckView;

/**
 * GŁÓWNY WIDOK DNI W TRYBIE ASTRONOMICZNYM
 */
public class AstroDataDaysView extends ConstraintLayout {

    private final String TAG = AstroDataDaysView.class.getSimpleName();
    private AstronomyChangingPowerView mTurnOffContainer;
    private AstronomyChangingPowerView mTurnOnContainer;
    private DaysCheckView mDaysCheckView;
    /**
     * Selects the map used by every read and write: true uses daysPower, false uses
     * daysPowerSecond.
     */
    private boolean isChannel1 = true;

    public AstroDataDaysView(Context context) {
        super(context);
        init();
    }

    public AstroDataDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AstroDataDaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AstroDataDaysView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inicjalizuje widok
     */
    protected void init() {
        // Controls must exist before bindData and initEvents use them, and the day listener is
        // attached only after the first binding.
        LayoutInflater.from(getContext()).inflate(R.layout.view_astro_data_days, this, true);
        initControls();
        bindData();
        initEvents();
    }


    /**
     * Inicjuje kontrolki widoku
     */
    private void initControls() {
        mTurnOnContainer = findViewById(R.id.astronomyTurnOn);
        mTurnOffContainer = findViewById(R.id.astronomyTurnOff);
        mDaysCheckView = findViewById(R.id.llDays);

    }

    /**
     * Saves the containers under the day they were showing before rebinding; going from day 1 to
     * day 3 stores the values under key 1, then prevDay becomes 3.
     */
    private final DaysCheckView.OnChangeDayInterface onChangeDayInterface = day -> {
        updateDeviceModel(this.prevDay);
        bindDataByChannel();
        prevDay = day;
    };

    /**
     * The day the containers currently show; it holds 1 only until bindData reads the picker's
     * day.
     */
    private int prevDay = 1;

    /**
     * Inicjuje eventy widoku
     */
    private void initEvents() {
        mDaysCheckView.setOnChangeDayInterface(onChangeDayInterface);
    }

    /**
     * Wyświetla dane na widoku
     */
    private void bindData() {
        prevDay = mDaysCheckView.getDay();
        bindDataByChannel();
    }

    /**
     * Stores the containers' values under the day selected in the picker.
     */
    public void updateDeviceModel() {
        updateDeviceModel(mDaysCheckView.getDay());
    }

    public void updateDeviceModel(int day) {

        // A new Power is filled on each save, so the map entry for the day is replaced rather than
        // edited in place.
        Power power = new Power();

        // The turn-on container is given the Power first and the turn-off container second, and
        // whatever each returns is kept.
        if (mTurnOnContainer != null)
            power = mTurnOnContainer.getPowerOn(power);

        if (mTurnOffContainer != null) {
            power = mTurnOffContainer.getPowerOff(power);
        }

        if (isChannel1) {
            PczConfiguratorApp.getInstance().getDeviceModel().getDaysPower().put(day, power);
        } else {
            PczConfiguratorApp.getInstance().getDeviceModel().getDaysPowerSecond().put(day, power);
        }

    }

    public void updateChannel(boolean isChannel1) {
        // Saves before the flag changes, so the current day's edits go to the old channel's map
        // before the other channel is loaded.
        updateDeviceModel();
        this.isChannel1 = isChannel1;
        bindDataByChannel();
    }


    private void bindDataByChannel() {
        DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();

        if (isChannel1) {
            // Each bindData call does its own lookup; when the day has no entry, each container
            // gets a separate empty Power.
            mTurnOnContainer.bindData(getPowerPerDay(), PczConfiguratorApp.Channel.ONE, deviceModel.getDeviceId());
            mTurnOffContainer.bindData(getPowerPerDay(), PczConfiguratorApp.Channel.ONE, deviceModel.getDeviceId());
        } else {
            mTurnOnContainer.bindData(getPowerPerDay(), PczConfiguratorApp.Channel.TWO, deviceModel.getDeviceId());
            mTurnOffContainer.bindData(getPowerPerDay(), PczConfiguratorApp.Channel.TWO, deviceModel.getDeviceId());
        }
    }

    /**
     * Pobiera moce dla wybranego dnia
     */
    private Power getPowerPerDay() {
        int day = mDaysCheckView.getDay();
        HashMap<Integer, Power> daysPower;

        if (isChannel1) {
            daysPower = PczConfiguratorApp.getInstance().getDeviceModel().getDaysPower();
        } else {
            daysPower = PczConfiguratorApp.getInstance().getDeviceModel().getDaysPowerSecond();
        }

        // A missing day gets a blank Power that is not put into the map; it is stored only when
        // updateDeviceModel runs.
        if (daysPower.containsKey(day)) {
            return daysPower.get(day);
        } else {
            return new Power();
        }
    }


}
