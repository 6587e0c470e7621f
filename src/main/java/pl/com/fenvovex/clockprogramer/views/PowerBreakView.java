/*
 * Editable row that shows one switching time of a power phase as HH:MM. bindData uses the
 * PowerType to pick one of four Power times, then stores that minute value and its label resource.
 * Tapping the row opens a 24-hour TimePickerDialog seeded from the stored value. The chosen time
 * replaces the value and the label text but is not written into Power; callers read it back
 * through getStartValue.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.Power;

public class PowerBreakView extends LinearLayout {

    private final String TAG = "PowerBreakView";
    private CustomTextView mTvStart;
    private AstronomyChangingPowerView.PowerType mPowerType;
    /**
     * Minutes since midnight, for example 485 stands for 08:05.
     */
    private int mValueStart;
    private PczConfiguratorApp.Channel mChannel;
    private TimePickerDialog mTimePickerDialog;
    /**
     * The label resource of the last rendered text is set only by setOnTextView, so bindData must
     * run before the row is tapped, or the dialog title has no valid resource.
     */
    private int mResID;

    public PowerBreakView(Context context) {
        super(context);
        init(null);
    }

    public PowerBreakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    protected void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_power_break, this, true);
        this.setOrientation(VERTICAL);
        initControls();
        initEvents();
        // Starts at 0 until bindData loads a real value from the phase.
        mValueStart = 0;
    }

    private void initControls() {
        mTvStart = (CustomTextView) findViewById(R.id.breakStart);
    }

    private void initEvents() {
        mTvStart.setOnClickListener(onClickListener);
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            showDialogValue(mValueStart, mResID);

        }
    };

    public void bindData(AstronomyChangingPowerView.PowerType powerType, Power phase, PczConfiguratorApp.Channel channel) {
        mChannel = channel;
        mPowerType = powerType;

        int resId;

        // ON reads getP1On, BREAK_ON reads getP1Off, BREAK_OFF reads getP2On and OFF reads
        // getP2Off, each with its own label resource.
        switch (powerType) {
            case ON:
                mValueStart = phase.getP1On();
                resId = R.string.break_start_on;
                setOnTextView(mTvStart, mValueStart, resId);
                break;
            case BREAK_ON:
                mValueStart = phase.getP1Off();
                resId = R.string.break_stop_on;
                setOnTextView(mTvStart, mValueStart, resId);
                break;
            case BREAK_OFF:
                mValueStart = phase.getP2On();
                resId = R.string.break_stop_off;
                setOnTextView(mTvStart, mValueStart, resId);
                break;
            case OFF:
                mValueStart = phase.getP2Off();
                resId = R.string.break_start_off;
                setOnTextView(mTvStart, mValueStart, resId);
                break;
        }

    }

    /**
     * Splits the minutes into hour and minute and zero-pads both to two digits, for example 485
     * gives 8 and 5, rendered as 08:05 and placed into the label's format argument.
     */
    private void setOnTextView(TextView txtView, int value, int resId) {
        mResID = resId;
        int hour = value / 60;
        int min = value % 60;
        String hourStr = "";
        if (hour < 10) {
            hourStr += ("0" + hour);
        } else {
            hourStr += String.valueOf(hour);
        }
        hourStr += ":";
        if (min < 10) {
            hourStr += ("0" + min);
        } else {
            hourStr += String.valueOf(min);
        }
        txtView.setText(String.format(getContext().getString(resId), hourStr));
    }

    private void showDialogValue(final int time, final int resId) {
        // The picker is seeded from the stored minutes, for example 825 opens at 13 and 45.
        int startHour = time / 60;
        int startMinute = time % 60;
        mTimePickerDialog = new TimePickerDialog(getContext(), onTimeSetListener, startHour, startMinute, true);
        // The label resource contains the %1$s placeholder, and removing it gives a title without
        // the time.
        mTimePickerDialog.setTitle(getResources().getString(resId).replace("%1$s", ""));
        mTimePickerDialog.show();
    }

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The picked time is stored back as minutes, for example 13:45 gives 825, and the
            // label is redrawn with the same resource.
            mValueStart = (hourOfDay * 60) + minute;
            setOnTextView(mTvStart, mValueStart, mResID);
            mTimePickerDialog.dismiss();
        }
    };

    public int getStartValue() {
        return mValueStart;
    }

}
