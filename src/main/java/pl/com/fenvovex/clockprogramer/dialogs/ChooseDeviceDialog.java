/*
 * Lets the user pick a device model from a spinner filled from the devices string array, then
 * turns the chosen row into a device id constant. Cancel closes the dialog by itself. The add
 * action is left to the caller, who reads getSelectedDeviceType from its listener and must dismiss
 * the dialog there.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class ChooseDeviceDialog extends Dialog
{
   private final View.OnClickListener onCancelClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view) {
         dismiss();
      }
   };

   private CustomTextView mCancel;
   private CustomTextView mAdd;
   private Spinner mSpinnerDevices;

   /***
    * Utworzenie dialogu wyboru urządzenia
    *
    * @param context           kontekst rodzica
    */
   public ChooseDeviceDialog(Context context)
   {
      super(context);
      // Must come before setContentView, since the window refuses feature requests once content is
      // set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dialog_choose_device);
      initControls();
      initEvents();
      bindData();
   }

   private void bindData()
   {
      // Each row is inflated from spinner_row_layout with the text placed in its tvTitle view, and
      // the entries come straight from the resource array.
      ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(this.getContext(), R.layout.spinner_row_layout,
              R.id.tvTitle, getContext().getResources().getStringArray(R.array.devices));
      mSpinnerDevices.setAdapter(arrayAdapter);
   }

   /**
    * Inicjalizacja kontroli dialogu wyboru urządzenia
    */
   private void initControls()
   {
      mCancel = ((CustomTextView) findViewById(R.id.tvCancel));
      mAdd = ((CustomTextView) findViewById(R.id.tvAdd));
      mSpinnerDevices = (Spinner) findViewById(R.id.spinnerDevice);
   }

   /**
    * Inicjalizacja akcji wyboru urządzenia
    */
   private void initEvents()
   {
      mCancel.setOnClickListener(onCancelClickListener);
   }

   /**
    * Dodanie metody obsługi zdarzenia OnAdd
    *
    * @param listener  metoda obsługi
    */
   public void setOnAddClickListener(View.OnClickListener listener)
   {
      mAdd.setOnClickListener(listener);
   }

   /**
    * Maps the spinner position to a device id, so the order of the devices array must match these
    * cases: position 0 gives PCZ_521_ID and position 7 gives PCZ_529_ID. Any other position,
    * including -1 when nothing is selected, returns 0.
    */
   public int getSelectedDeviceType(){
      switch (mSpinnerDevices.getSelectedItemPosition()){
         case 0: return CommonUtils.PCZ_521_ID;
         case 1: return CommonUtils.PCZ_522_ID;
         case 2: return CommonUtils.PCZ_524_ID;
         case 3: return CommonUtils.PCZ_525_ID;
         case 4: return CommonUtils.PCZ_526_ID;
         case 5: return CommonUtils.PCZ_527_ID;
         case 6: return CommonUtils.PCZ_528_ID;
         case 7: return CommonUtils.PCZ_529_ID;
         default: return 0;
      }
   }
}
