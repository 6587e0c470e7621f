/*
 * Lets the user choose a start and an end day and month for a date range and hands the result to
 * the change listener. After bindData(DateRange, pos) the pickers show that range, and Update
 * writes the chosen values into that same object before calling onUpdate. After bindData(pos)
 * alone, Add builds a new DateRange and calls onNew. Unlike the program dialog, this one stays
 * cancelable.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateRangeRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomDatePickerView;

public class RangeDateDialog extends Dialog{

    private CustomDatePickerView customDatePickerViewStart;
    private CustomDatePickerView customDatePickerViewEnd;
    private boolean isUpdate = false;
    private int pos;
    private DateRange dateRange;

    private DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener;

    public RangeDateDialog(Context context, DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_range_data);

        initControls();
        initEvents();
        this.rangeDateChangeListener = rangeDateChangeListener;
    }

    private void initControls() {
    }

    /**
     * The two picker views are looked up here, not in initControls, and they must exist before
     * bindData passes values into them.
     */
    private void initEvents() {
        findViewById(R.id.tvCancel).setOnClickListener(onCancelClickListener);
        findViewById(R.id.tvAdd).setOnClickListener(onAddClickListener);
        customDatePickerViewStart = (CustomDatePickerView) findViewById(R.id.datePickerStart);
        customDatePickerViewEnd = (CustomDatePickerView) findViewById(R.id.datePickerEnd);

        customDatePickerViewStart.setLeapYear(true);
        customDatePickerViewEnd.setLeapYear(true);
    }


    private CustomDatePickerView.DateChangeListener startDateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(int month, int day) {

        }
    };

    private CustomDatePickerView.DateChangeListener endDateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(int month, int day) {

        }
    };

    /**
     * Keeps a reference to the caller's object, not a copy. Cancel leaves it unchanged because its
     * fields are written only on Update. Note that the picker's bindData takes the day before the
     * month.
     */
    public void bindData(DateRange dateRange, int pos) {
        this.dateRange = dateRange;
        isUpdate = true;
        this.pos = pos;
        ((TextView) findViewById(R.id.tvAdd)).setText(R.string.update);


        customDatePickerViewStart.bindData(dateRange.startDay, dateRange.startMonth, startDateChangeListener);
        customDatePickerViewEnd.bindData(dateRange.endDay, dateRange.endMonth, endDateChangeListener);
    }

    /**
     * Add mode stores only the position; isUpdate stays false, so Add goes to onNew.
     */
    public void bindData(int pos) {
        this.pos = pos;
    }

    private final View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private final View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a listener the tap does nothing and the dialog stays open.
            if (rangeDateChangeListener != null) {
                // Update changes the bound object in place before notifying. The DateRange built
                // for Add takes the start month and day, then the end month and day.
                if (isUpdate) {
                    dateRange.startMonth = customDatePickerViewStart.getMonth();
                    dateRange.startDay = customDatePickerViewStart.getDayOfMonth();
                    dateRange.endMonth = customDatePickerViewEnd.getMonth();
                    dateRange.endDay = customDatePickerViewEnd.getDayOfMonth();
                    rangeDateChangeListener.onUpdate(dateRange, pos);
                }
                else
                    rangeDateChangeListener.onNew(new DateRange(
                            customDatePickerViewStart.getMonth(),
                            customDatePickerViewStart.getDayOfMonth(),
                            customDatePickerViewEnd.getMonth(),
                            customDatePickerViewEnd.getDayOfMonth()
                        ));
                dismiss();
            }

        }
    };
}
