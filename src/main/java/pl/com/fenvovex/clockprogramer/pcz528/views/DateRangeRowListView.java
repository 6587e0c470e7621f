/*
 * A list row that shows one date range, whose title comes from its position, and lets the user
 * edit it in a dialog. Both constructors inflate the shared row layout and hide the delete icon.
 * Only the row itself gets a click listener, and a tap opens a RangeDateDialog. The dialog reports
 * back through the row's inner listener, which stores the edited range and passes updates and
 * deletions on to the listener given in bindData. bindData must be called before the row can be
 * tapped, because the click handler and the relayed callbacks read the range, position and
 * listener it stores.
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
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.RangeDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class DateRangeRowListView extends LinearLayout {

    private final String TAG = "DateRangeRowListView";
    private ImageView mIvState;
    private ImageView mIvDel;
    private int pos;
    private DateRange dateRange;
    private CustomTextView mTxtTitle;
    private RangeDateChangeListener rangeDateChangeListener;

    public DateRangeRowListView(Context context) {
        super(context);
        init();
    }

    public DateRangeRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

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
        int resourceID = R.drawable.ic_date_range;
        mIvState.setImageResource(resourceID);
        mIvState.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_green_dark));
        // INVISIBLE rather than GONE keeps the icon's space, so rows of this kind line up with
        // rows that show a delete icon.
        mIvDel.setVisibility(INVISIBLE);
    }

    /**
     * The delete icon gets no click listener here, so every click reaching onClick comes from the
     * row itself.
     */
    private void initEvents(){
        setOnClickListener(onClickListener);
    }

    /**
     * A null touch listener leaves any earlier one in place. The pixel size from getDimension is
     * applied as COMPLEX_UNIT_PX so it is not scaled twice.
     */
    public void bindData(DateRange dateRange, RangeDateChangeListener rangeDateChangeListener, int pos, View.OnTouchListener onTouchListener) {
        if (onTouchListener != null)
            this.setOnTouchListener(onTouchListener);
        float textSize = getContext().getResources().getDimension(R.dimen.font_small);

        this.pos = pos;
        this.mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.mTxtTitle.setTypeface(null, Typeface.NORMAL);
        this.mTxtTitle.setText(dateRange.getTitle(pos));

        this.dateRange = dateRange;
        this.rangeDateChangeListener = rangeDateChangeListener;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivDel) {
                DateRangeRowListView.this.rangeDateChangeListener.onDeleteRecord(dateRange, pos);
            } else {
                Log.d(TAG, dateRange.toString());

                // Passing the inner listener lets the row record an edited range before the outer
                // listener is told.
                RangeDateDialog dialog = new RangeDateDialog(getContext(), listener);
                dialog.bindData(dateRange, pos);
                dialog.show();
            }
        }
    };

    RangeDateChangeListener listener = new DateRangeRowListView.RangeDateChangeListener() {

        @Override
        public void onUpdate(DateRange dateRange, int pos) {
            // Storing the edited range means a later tap, or a deletion raised from the dialog,
            // uses the new value.
            DateRangeRowListView.this.dateRange = dateRange;
            if (rangeDateChangeListener != null) {
                DateRangeRowListView.this.rangeDateChangeListener.onUpdate(dateRange, pos);
            }
        }

        @Override
        public void onNew(DateRange dateRange) {}

        @Override
        public void onDeleteRecord(DateRange dateRange, int pos) {
            // Forwards the range this row holds, not the one the dialog passed, along with the
            // dialog's position.
            if (rangeDateChangeListener != null)
                DateRangeRowListView.this.rangeDateChangeListener.onDeleteRecord(DateRangeRowListView.this.dateRange, pos);
        }
    };

    /**
     * Callbacks a row raises for one date range; deletion is named onDeleteRecord here.
     */
    public interface RangeDateChangeListener {
        void onUpdate(DateRange dateRange, int pos);
        void onNew(DateRange dateRange);
        void onDeleteRecord(DateRange dateRange, int pos);
    }
}
