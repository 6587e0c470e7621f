/*
 * Collects one line of text in an edit field whose hint, input type and starting text the caller
 * sets. Cancel closes the dialog on its own. The caller's add listener reads getText, can call
 * setError to flag bad input, and must dismiss the dialog itself.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class CreateAliasDialog extends Dialog
{
   private View.OnClickListener onCancelClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view) {
         dismiss();
      }
   };

   private CustomTextView mCancel;
   private CustomTextView mAdd;
   private EditText mEtAlias;

   public CreateAliasDialog(Context context)
   {
      super(context);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dialog_create_alias);
      initControls();
      initEvents();
   }

   private void initControls()
   {
      mCancel = ((CustomTextView) findViewById(R.id.tvCancel));
      mAdd = ((CustomTextView) findViewById(R.id.tvAdd));
      mEtAlias = ((EditText) findViewById(R.id.etAlias));
   }

   private void initEvents()
   {
      mCancel.setOnClickListener(onCancelClickListener);
   }

   public void setHint(int hint)
   {
      mEtAlias.setHint(hint);
   }

   public void setInputType(int type){
      mEtAlias.setInputType(type);
   }

   public void setText(String text)
   {
      mEtAlias.setText(text);
   }

   public String getText(boolean inFileName)
   {
      if(inFileName){
         // With inFileName set, this strips backslash, slash, colon, asterisk, question mark,
         // double quote, angle brackets and vertical bar, characters file systems commonly reject.
         // For example, "a/b:c" becomes "abc".
         return mEtAlias.getText().toString().replaceAll("[\\\\/:*?\"<>|]","");
      }
      return mEtAlias.getText().toString();
   }

   public void setError(String error){
      mEtAlias.setError(error);
      // Moves focus to the field so its error popup is shown there.
      mEtAlias.requestFocus();
   }

   public void setOnAddClickListener(View.OnClickListener listener){
      mAdd.setOnClickListener(listener);
   }

   public void bindData(String data)
   {
      mEtAlias.setText(data);
   }
}
