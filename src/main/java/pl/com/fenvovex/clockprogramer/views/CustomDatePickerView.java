/*
 * A compound view inflated from view_custom_date_picker. init fills the month wheel with the
 * locale's month names, fills the day wheel through showDays, and then registers one shared
 * listener on both wheels. A month change rebuilds the day list, and every change on either wheel
 * is reported as a 1-based day and month. There is no year, so a 29 February can be chosen only
 * after setLeapYear(true).
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.text.DateFormatSymbols;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import pl.com.fenvovex.clockprogramer.R;

/**
 * Day and month on two wheels, months 1..12. The day wheel holds the days of the chosen month,
 * February's 29th only in a leap year. Until bindData it shows the 1st of January.
 */
public class CustomDatePickerView extends LinearLayout {

    private AbstractWheel mDayWheel;
    private AbstractWheel mMonthWheel;
    /**
     * Changed only by setLeapYear. False gives February 28 days.
     */
    private boolean mLeapYear = false;
    /**
     * Cleared for the length of bindData, so wheel moves made there are not reported.
     */
    private DateChangeListener mDateChangeListener;

    private final OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // The day list is rebuilt before the listener reads getDayOfMonth, so the reported day
            // is read from the new month's list.
            if (wheel == mMonthWheel) {
                showDays();
            }
            if (mDateChangeListener != null) {
                mDateChangeListener.onDateChangeListener(getDayOfMonth(), getMonth());
            }
        }
    };

    public CustomDatePickerView(Context context) {
        super(context);
        init();
    }

    public CustomDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_date_picker, this, true);
        mDayWheel = findViewById(R.id.day);
        mMonthWheel = findViewById(R.id.month);

        String[] months = new String[12];
        // getMonths returns 13 entries, the last of them empty for the Gregorian calendar, so only
        // the first 12 are copied.
        System.arraycopy(new DateFormatSymbols().getMonths(), 0, months, 0, 12);
        mMonthWheel.setViewAdapter(new TextAdapter(getContext(), R.layout.row_month_item, R.id.tvMonthName, months));
        // The month wheel is still at item 0 here, so the day wheel starts with January's 31 days.
        showDays();

        mDayWheel.addChangingListener(onWheelChangedListener);
        mMonthWheel.addChangingListener(onWheelChangedListener);
    }

    /**
     * Shows the date (month 1..12) without calling back; the listener hears the user's changes.
     */
    public void bindData(int day, int month, DateChangeListener dateChangeListener) {
        mDateChangeListener = null;
        // The month is set before the day so the day list fits the month. With bindData(31, 3, l),
        // March's 31 days exist before item 30 is chosen.
        mMonthWheel.setCurrentItem(month - 1);
        // Rebuilt here as well, so the days match the month even if setCurrentItem reported no
        // change.
        showDays();
        mDayWheel.setCurrentItem(day - 1);
        mDateChangeListener = dateChangeListener;
    }

    public int getDayOfMonth() {
        // Wheel items are 0-based, so item 0 is day 1.
        return mDayWheel.getCurrentItem() + 1;
    }

    public int getMonth() {
        // Item 0 is January, returned as 1.
        return mMonthWheel.getCurrentItem() + 1;
    }

    public void setLeapYear(boolean leapYear) {
        mLeapYear = leapYear;
        // Rebuilds the day list for the month now shown, so switching to a leap year while
        // February is shown adds day 29.
        showDays();
    }

    /**
     * Fills the day wheel for the chosen month; a day past its end becomes its last day.
     */
    private void showDays() {
        int month = getMonth();
        // Examples: month 4 gives 30 days, month 2 gives 29 in a leap year and 28 otherwise, and
        // month 7 gives 31.
        int days = (month == 2) ? (mLeapYear ? 29 : 28) : ((month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31);
        String[] items = new String[days];
        for (int i = 0; i < days; i++) {
            items[i] = String.valueOf(i + 1);
        }
        // A new adapter each time, so the number of items on the wheel follows the chosen month.
        mDayWheel.setViewAdapter(new TextAdapter(getContext(), 0, 0, items));
    }

    /**
     * Wheel adapter over a fixed array of labels, all drawn in color_blue_dark.
     */
    private static class TextAdapter extends AbstractWheelTextAdapter {
        private final String[] mItems;

        TextAdapter(Context context, int itemResource, int itemTextResource, String[] items) {
            super(context, itemResource, itemTextResource);
            mItems = items;
            setTextColor(ContextCompat.getColor(context, R.color.color_blue_dark));
        }

        @Override
        public int getItemsCount() {
            return mItems.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mItems[index];
        }
    }

    public interface DateChangeListener {
        /**
         * Day and month are both 1-based, the same as the getters.
         */
        void onDateChangeListener(int day, int month);
    }
}
