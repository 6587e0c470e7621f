/*
 * A dialog with one text field, used to enter text such as a PIN. The caller sets the hint, input
 * type and starting text, then supplies the Add action through setOnAddClickListener. It reads the
 * entry with getText and can flag a bad value with setError. Cancel just dismisses.
 */
package pl.com.fenvovex.clockprogramer.pcz528.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class PinDialog extends Dialog {
    private CustomTextView mCancel, mAdd;
    private EditText mEtPin;


    public PinDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pin);
        initControls();
        initEvents();
    }

    private void initControls() {
        mCancel = findViewById(R.id.tvCancel);
        mAdd = findViewById(R.id.tvAdd);
        mEtPin = findViewById(R.id.etAlias);
    }

    private void initEvents() {
        // Only Cancel is wired here; Add does nothing until the caller sets a listener, and that
        // listener must call dismiss itself if the dialog should close.
        mCancel.setOnClickListener(onCancelClickListener);
    }

    public void bindData(String name) {

    }

    public void setHint(int hintId) {
        // Takes a string resource id, not literal text.
        mEtPin.setHint(hintId);
    }

    public void setInputType(int type) {
        mEtPin.setInputType(type);
    }


    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public void setText(String text) {
        mEtPin.setText(text);
    }

    public String getText() {
        // Returns the field's current text at the time of the call.
        return mEtPin.getText().toString();
    }

    public void setError(String error) {
        // Requesting focus makes the field show its error message right away.
        mEtPin.setError(error);
        mEtPin.requestFocus();
    }

    public void setOnAddClickListener(View.OnClickListener listener) {
        mAdd.setOnClickListener(listener);
    }
}
