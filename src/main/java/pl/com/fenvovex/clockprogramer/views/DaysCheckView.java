/*
 * Inflates view_days_check, reads the textColor attribute for unchosen labels, and wires one click
 * listener to all seven labels. Taps, nextDay and prevDay all go through setDay, which stores the
 * day, repaints through showDay and then notifies the listener. The starting day from acctualDay
 * is assigned directly, so it is never reported.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import pl.com.fenvovex.clockprogramer.R;

/**
 * Row of the seven day labels with one day chosen, 1 = Monday ... 7 = Sunday as in RecordModel.
 * It starts at today; a tap on a label, nextDay or prevDay chooses another day, and the row is
 * updated before the listener is called.
 */
public class DaysCheckView extends LinearLayout {

    private CustomTextView[] mTvDays;
    private int mDay;
    /**
     * Text colour of the unchosen labels. The chosen label is always white on azure.
     */
    private int mTextColor;
    private OnChangeDayInterface mOnChangeDayInterface;

    private final View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position of the tapped label plus one is the day, so the third label gives 3.
            for (int i = 0; i < mTvDays.length; i++) {
                if (mTvDays[i] == v) {
                    setDay(i + 1);
                }
            }
        }
    };

    public DaysCheckView(Context context) {
        super(context);
        init(null);
    }

    public DaysCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_days_check, this, true);

        TypedArray attrTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DaysCheck);
        // Falls back to color_text when the layout gives no textColor.
        mTextColor = attrTypedArray.getColor(R.styleable.DaysCheck_textColor, ContextCompat.getColor(getContext(), R.color.color_text));
        attrTypedArray.recycle();

        // The order of this array fixes the day numbers: index 0 is day 1 (Monday) and index 6 is
        // day 7 (Sunday).
        mTvDays = new CustomTextView[]{findViewById(R.id.tvPn), findViewById(R.id.tvWt), findViewById(R.id.tvSr),
                findViewById(R.id.tvCzw), findViewById(R.id.tvPt), findViewById(R.id.tvSo), findViewById(R.id.tvNd)};
        for (CustomTextView tvDay : mTvDays) {
            tvDay.setOnClickListener(onClickListener);
        }
        // Assigned without setDay, so the first day is shown but never reported.
        mDay = acctualDay();
        showDay();
    }

    public int getDay() {
        return mDay;
    }

    /**
     * Today, 1 = Monday ... 7 = Sunday (Calendar counts Sunday 1 ... Saturday 7).
     */
    public int acctualDay() {
        // Sunday (1) gives (1 + 5) % 7 + 1 = 7, Monday (2) gives 1, and Saturday (7) gives 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    public void nextDay() {
        // Wraps after the last day: 7 % 7 + 1 = 1, so Sunday is followed by Monday.
        setDay(mDay % 7 + 1);
    }

    public void prevDay() {
        // Wraps before the first day: Monday (1) goes back to Sunday (7).
        setDay(mDay == 1 ? 7 : mDay - 1);
    }

    public void setOnChangeDayInterface(OnChangeDayInterface onChangeDayInterface) {
        mOnChangeDayInterface = onChangeDayInterface;
    }

    /**
     * Notifies the listener even when the day equals the current one, as when the chosen label is
     * tapped again.
     */
    private void setDay(int day) {
        mDay = day;
        showDay();
        if (mOnChangeDayInterface != null) {
            mOnChangeDayInterface.onChangeDay(day);
        }
    }

    private void showDay() {
        for (int i = 0; i < mTvDays.length; i++) {
            boolean chosen = i + 1 == mDay;
            // Every label is repainted, so the previously chosen one goes back to a transparent
            // background and mTextColor.
            mTvDays[i].setBackgroundColor(chosen ? ContextCompat.getColor(getContext(), R.color.color_azure) : Color.TRANSPARENT);
            mTvDays[i].setTextColor(chosen ? ContextCompat.getColor(getContext(), R.color.color_white) : mTextColor);
        }
    }

    public interface OnChangeDayInterface {
        void onChangeDay(int day);
    }
}
