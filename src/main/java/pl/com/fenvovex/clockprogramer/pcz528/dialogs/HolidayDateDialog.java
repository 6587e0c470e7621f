/*
 * Dialog for choosing a holiday day and month. It either creates a new HolidayDate or edits an
 * existing one at a given list position. The constructor builds the view and wires Cancel and Add.
 * Calling bindData(HolidayDate, int) switches it into update mode on a private copy. Add reports
 * through the HolidayDateChangeListener as onNew or onUpdate, then closes.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateHolidayRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomDatePickerView;

public class HolidayDateDialog extends Dialog {
    private CustomDatePickerView customDatePickerView;
    private DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener;
    private HolidayDate holidayDate;
    /**
     * List index reported with onUpdate; bindData(int) stores it too, but onNew never uses it.
     */
    private int pos;
    /**
     * Stays false unless bindData(HolidayDate, int) is called, and then Add creates a new date.
     */
    private boolean isUpdate = false;
    /**
     * Picker changes go into the dialog's copy of the date as they happen, before Add is pressed.
     */
    private CustomDatePickerView.DateChangeListener startDateChangeListener = new CustomDatePickerView.DateChangeListener() {
        @Override
        public void onDateChangeListener(int day, int month) {
            holidayDate.day = day;
            holidayDate.month = month;
        }
    };

    private final View.OnClickListener onCancelClickListener = view -> {
        dismiss();
    };

    private final View.OnClickListener onAddClickListener = view -> {
        // With no listener, Add does nothing and the dialog stays open.
        if (holidayDateChangeListener != null) {
            // In update mode the copy is edited and passed back with its position;
            // otherwise a new date is built from the picker's month and day.
            if (isUpdate) {
                // Reading the picker again here means the final values come from the picker
                // itself, even if its change callback never fired.
                holidayDate.month = customDatePickerView.getMonth();
                holidayDate.day = customDatePickerView.getDayOfMonth();
                holidayDateChangeListener.onUpdate(holidayDate, pos);
            } else
                holidayDateChangeListener.onNew(new HolidayDate(customDatePickerView.getMonth(), customDatePickerView.getDayOfMonth()));
            dismiss();
        }
    };

    public HolidayDateDialog(Context context, DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener) {
        super(context);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_holiday_data);
        initControls();
        initEvents();
        // Assigned after the click handlers are wired; this is safe in practice because they only
        // read the field when clicked.
        this.holidayDateChangeListener = holidayDateChangeListener;
    }

    private void initControls() {
        customDatePickerView = findViewById(R.id.datePicker);
        customDatePickerView.setLeapYear(true);
    }

    private void initEvents() {
        findViewById(R.id.tvCancel).setOnClickListener(onCancelClickListener);
        findViewById(R.id.tvAdd).setOnClickListener(onAddClickListener);
    }

    public void bindData(HolidayDate holidayDate, int pos) {
        // A copy, so picker changes don't touch the list's object until onUpdate hands the copy
        // back.
        this.holidayDate = new HolidayDate(holidayDate.month, holidayDate.day);
        isUpdate = true;
        this.pos = pos;
        ((TextView) findViewById(R.id.tvAdd)).setText(R.string.update);
        // The picker starts from the caller's date and pushes each change into the copy through
        // startDateChangeListener.
        customDatePickerView.bindData(holidayDate.day, holidayDate.month, startDateChangeListener);
    }

    /**
     * Leaves isUpdate false, so Add still builds a new HolidayDate.
     */
    public void bindData(int pos) {
        this.pos = pos;
    }
}
