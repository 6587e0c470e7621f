/*
 * A list row that shows one holiday date, whose title comes from its position, and lets the user
 * edit or delete it. Both constructors inflate the shared row layout into this view and wire the
 * same click listener to the row and its delete icon. A tap on the delete icon sends onDelete
 * straight to the listener given in bindData. A tap anywhere else opens a HolidayDateDialog that
 * reports back through the row's own inner listener. That listener stores the edited date and
 * relays updates and deletes outward. The click handlers read the fields that bindData sets, so
 * bindData has to be called before the row can be tapped.
 */
package pl.com.fenvovex.clockprogramer.pcz528.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.HolidayDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class DateHolidayRowListView extends LinearLayout{

    private final String TAG = "DateHolidayRowListView";
    private ImageView mIvState;
    private ImageView mIvDel;
    private int pos;
    private HolidayDate holidayDate;
    private CustomTextView mTxtTitle;
    private HolidayDateChangeListener holidayDateChangeListener;

    public DateHolidayRowListView(Context context) {
        super(context);
        init();
    }

    public DateHolidayRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this row, so the
     * findViewById calls in initControls find them.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.record_row_layout, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        this.mTxtTitle = findViewById(R.id.tvTitle);
        this.mIvDel = findViewById(R.id.ivDel);
        this.mIvState =  findViewById(R.id.ivState);
        // The state icon is fixed to the date-range drawable tinted dark green; bindData does not
        // change it.
        int resourceID = R.drawable.ic_date_range;
        mIvState.setImageResource(resourceID);
        mIvState.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_green_dark));
    }

    /**
     * One listener serves both the row and the delete icon, and onClick tells them apart by view
     * id.
     */
    private void initEvents(){
        setOnClickListener(onClickListener);
        mIvDel.setOnClickListener(onClickListener);
    }

    /**
     * A null touch listener leaves any earlier one in place. getDimension returns pixels, so the
     * size is applied with COMPLEX_UNIT_PX to avoid scaling it a second time.
     */
    public void bindData(HolidayDate holidayDate, HolidayDateChangeListener holidayDateChangeListener, int pos, View.OnTouchListener onTouchListener) {
        if (onTouchListener != null)
            this.setOnTouchListener(onTouchListener);
        float textSize = getContext().getResources().getDimension(R.dimen.font_small);

        this.pos = pos;
        this.mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.mTxtTitle.setTypeface(null, Typeface.NORMAL);
        this.mTxtTitle.setText(holidayDate.getTitle(pos));

        this.holidayDate = holidayDate;
        this.holidayDateChangeListener = holidayDateChangeListener;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A delete tap skips the dialog and passes the currently bound date and position
            // outward.
            if (v.getId() == R.id.ivDel) {
                DateHolidayRowListView.this.holidayDateChangeListener.onDelete(holidayDate, pos);
            } else {
                Log.d(TAG, holidayDate.toString());

                // The dialog gets the inner listener rather than the outer one, so edits pass
                // through this row first and update its stored date.
                HolidayDateDialog dialog = new HolidayDateDialog(getContext(), listener);
                dialog.bindData(holidayDate, pos);
                dialog.show();
            }
        }
    };

    HolidayDateChangeListener listener = new DateHolidayRowListView.HolidayDateChangeListener() {
        @Override
        public void onUpdate(HolidayDate holidayDate, int pos) {
            // Keeping the edited date means the next tap opens the dialog with the new value, not
            // the one from bindData.
            DateHolidayRowListView.this.holidayDate = holidayDate;
            if (holidayDateChangeListener != null) {
                DateHolidayRowListView.this.holidayDateChangeListener.onUpdate(holidayDate, pos);
            }
        }

        @Override
        public void onNew(HolidayDate holidayDate) {}

        @Override
        public void onDelete(HolidayDate holidayDate, int pos) {
            if (holidayDateChangeListener != null) {
                DateHolidayRowListView.this.holidayDateChangeListener.onDelete(holidayDate, pos);
            }
        }
    };

    /**
     * Callbacks a row raises for one holiday date; pos is the index the row was bound with.
     */
    public interface HolidayDateChangeListener {
        void onUpdate(HolidayDate holiday, int pos);
        void onNew(HolidayDate holiday);
        void onDelete(HolidayDate holiday, int pos);
    }
}
