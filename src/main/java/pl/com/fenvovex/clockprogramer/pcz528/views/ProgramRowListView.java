/*
 * Row view for one program in a list: it inflates its layout into itself, shows a numbered title
 * and an on/off icon, and passes user actions on to a ProgramChangeListener. bindData must run
 * before any click, because it sets the program, position and outer listener that the click
 * handler reads. Tapping the delete icon reports onDelete straight away. Tapping anywhere else
 * opens a ProgramDialog. The dialog's results come back through the inner listener, which stores
 * an updated program and relays updates and deletions to the outer listener.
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

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.ProgramDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class ProgramRowListView extends LinearLayout {

    public interface ProgramChangeListener {
        void onNew(Program program);

        void onUpdate(Program program, int position);

        void onDelete(Program program, int position);
    }

    private CustomTextView mTxtTitle;
    private ImageView mIvState;
    private ImageView mIvDel;
    private Program program;
    private ProgramChangeListener programChangeListener;
    /**
     * Zero-based row position; the title shows pos + 1, and the raw value is passed back in delete
     * callbacks and to the dialog.
     */
    private int pos;
    private final String TAG = ProgramRowListView.class.getSimpleName();

    public ProgramRowListView(Context context) {
        super(context);
        init();
    }

    public ProgramRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflation attaches the layout's children to this view first, so initControls can find them
     * with findViewById; initEvents needs mIvDel to be set already.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.record_row_layout, this, true);

        initControls();
        initEvents();

    }

    private void initControls() {
        mTxtTitle = (CustomTextView) findViewById(R.id.tvTitle);
        mIvDel = (ImageView) findViewById(R.id.ivDel);
        mIvState = (ImageView) findViewById(R.id.ivState);
    }

    private void initEvents() {
        // The whole row and the delete icon share one listener, which tells them apart by view id.
        setOnClickListener(onClickListener);
        mIvDel.setOnClickListener(onClickListener);
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // Only the delete icon has this id; a click on the row itself, whose id differs, opens
            // the edit dialog instead.
            if (view.getId() == R.id.ivDel) {

                programChangeListener.onDelete(program, pos);

            } else {
                Log.d(TAG, program.toString());
                // The dialog gets the inner listener rather than the outer one, so an update first
                // replaces this row's program before being relayed.
                ProgramDialog dialog = new ProgramDialog(getContext(), listener);
                dialog.bindData(program, pos);
                dialog.show();
            }
        }
    };

    public void bindData(Program program, ProgramChangeListener programChangeListener, int pos, OnTouchListener onTouchListener) {

        // A null touch listener leaves any listener set by an earlier bind in place.
        if (onTouchListener != null) {
            setOnTouchListener(onTouchListener);
        }

        this.pos = pos;

        // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling
        // it a second time; size and typeface are reset on every bind.
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_small));
        mTxtTitle.setTypeface(null, Typeface.NORMAL);

        // The display number fills the record string's format argument, so position 0 is shown as
        // "1" and position 4 as "5".
        String title = String.format(getContext().getString(R.string.record), String.valueOf(pos + 1));

        mTxtTitle.setText(title);

        // The icon reflects stateOn at bind time only.
        if(program.stateOn){
            mIvState.setImageResource(R.drawable.ic_on);
        } else {
            mIvState.setImageResource(R.drawable.ic_off);
        }

        // Stored last; the click handler and the inner listener both read these fields.
        this.program = program;
        this.programChangeListener = programChangeListener;
    }

    private String getTimeFromInt(int progrValue){

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" " + (progrValue) / 60 + ":");
        if (progrValue % 60 < 10) {
            stringBuilder.append("0" + progrValue % 60);
        } else {
            stringBuilder.append(progrValue % 60);
        }

        return stringBuilder.toString();
    }

    ProgramChangeListener listener = new ProgramChangeListener() {
        @Override
        public void onNew(Program program) {

        }

        @Override
        public void onUpdate(Program program, int pos) {
            // Only the stored program changes here; the title and icon are redrawn the next time
            // bindData runs.
            ProgramRowListView.this.program = program;
            if (programChangeListener != null) {
                programChangeListener.onUpdate(ProgramRowListView.this.program, pos);
            }
        }

        @Override
        public void onDelete(Program program, int pos) {
            // Deletion requested from inside the dialog is relayed with the dialog's position.
            if (programChangeListener != null) {
                programChangeListener.onDelete(program, pos);
            }
        }
    };


}
