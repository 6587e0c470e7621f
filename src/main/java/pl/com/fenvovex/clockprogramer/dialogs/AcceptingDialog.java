/*
 * Shows a confirmation dialog with its own title line and two text buttons, built in the
 * constructor from dialog_accepting. Neither button has a default handler, so the caller must
 * attach listeners to both and dismiss the dialog from them. The overloads that take a resource id
 * also relabel the button.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class AcceptingDialog extends Dialog
{
   private CustomTextView mCancel;
   private CustomTextView mAdd;
   private CustomTextView mTvTitle;

   public AcceptingDialog(Context context)
   {
      super(context);
      // Window features must be requested before setContentView, or the platform refuses the
      // request.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dialog_accepting);
      initControls();
   }

   private void initControls()
   {
      mCancel = ((CustomTextView) findViewById(R.id.tvCancel));
      mAdd = ((CustomTextView) findViewById(R.id.tvAdd));
      mTvTitle = ((CustomTextView) findViewById(R.id.tvTitle));
   }

   /**
    * Overridden because the window title bar is removed, so the text goes into the layout's own
    * title view.
    */
   @Override
   public void setTitle(int title){
      mTvTitle.setText(title);
   }

   public void setOnAddClickListener(View.OnClickListener listener){
      mAdd.setOnClickListener(listener);
   }

   public void setOnAddClickListener(View.OnClickListener listener, int addBtnText){
      mAdd.setText(addBtnText);
      mAdd.setOnClickListener(listener);
   }

   public void onCancelClickListener(View.OnClickListener listener){
      mCancel.setOnClickListener(listener);
   }

   public void onCancelClickListener(View.OnClickListener listener, int cancelBtnText){
      mCancel.setText(cancelBtnText);
      mCancel.setOnClickListener(listener);
   }

   public void bindData(String data)
   {
      mTvTitle.setText(data);
   }
}
