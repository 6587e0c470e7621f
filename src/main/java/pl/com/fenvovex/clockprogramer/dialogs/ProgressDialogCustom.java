/*
 * Shows a cancelable horizontal progress bar that stays indeterminate until the first setProgress
 * call, then shows the value out of 100.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Customowa wersja ProgressDialog
 */
public class ProgressDialogCustom extends ProgressDialog {

   public ProgressDialogCustom(Context context, String message) {
      super(context);
      this.setMessage(message);
      this.setIndeterminate(true);
      this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      this.setCancelable(true);
      this.setMax(100);
   }

   @Override
   public void setProgress(int value) {
      // Turning off indeterminate mode here makes the bar show the real value.
      setIndeterminate(false);
      super.setProgress(value);
   }
}
