package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.com.fenvovex.clockprogramer.R;

/**
 * Plain message dialogs with a single OK button.
 */
public class InfoDialog {

    public static void showInfoDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The instructions are long, so they go into the scrolling text of the termsdialog layout.
     */
    public static void showInstructionDialog(Context context, String title, int messageRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.termsdialog, null);
        ((TextView) view.findViewById(R.id.termsText)).setText(messageRes);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Built but not shown; the caller shows and dismisses it.
     */
    public static AlertDialog getDialog(Activity activity, String title, String message,
                                        DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, listener)
                .create();
    }
}
