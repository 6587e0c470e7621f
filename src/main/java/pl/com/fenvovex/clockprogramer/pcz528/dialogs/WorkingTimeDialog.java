/*
 * Shows a one-field text input dialog built on the PIN layout, and uses its etAlias field for a
 * working-time value. The caller sets the hint, input type and text, attaches its own Add handler,
 * and reads the value back with getText(); Cancel only dismisses.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class WorkingTimeDialog extends Dialog {

    private EditText mEtWorkingTime;
    private CustomTextView mCancel;
    private CustomTextView mAdd;

    public WorkingTimeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pin);

        initControls();
        initEvents();
    }

    private void initControls() {
        mCancel = (CustomTextView) findViewById(R.id.tvCancel);
        mAdd = (CustomTextView) findViewById(R.id.tvAdd);
        mEtWorkingTime = (EditText) findViewById(R.id.etAlias);
        // setFilters replaces any filters set in the layout, so the field accepts at most five
        // characters.
        mEtWorkingTime.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        mEtWorkingTime.setHint("");


    }

    private void initEvents() {
        mCancel.setOnClickListener(onCancelClickListener);
    }

    public void setHint(int resId) {
        mEtWorkingTime.setHint(resId);
    }
    public void setInputType(int type) {
        mEtWorkingTime.setInputType(type);
    }
    public void setText(String text) {
        mEtWorkingTime.setText(text);
    }
    public String getText() {
        return mEtWorkingTime.getText().toString();
    }

    /**
     * Shows the message on the field and moves focus there, so the user can correct the value
     * while the dialog stays open.
     */
    public void setError(String message) {
        mEtWorkingTime.setError(message);
        mEtWorkingTime.requestFocus();
    }

    /**
     * Add has no handler until this is called, and it does not dismiss on its own, so the given
     * listener must call dismiss() once the input is accepted.
     */
    public void setOnAddClickListener(View.OnClickListener onAddClickListener) {
        mAdd.setOnClickListener(onAddClickListener);
    }
    public void bindData(String pin) {

    }

    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
}
