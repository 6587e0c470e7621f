/*
 * Shows a cyclic number wheel for picking a signed offset in degrees or minutes and returns the
 * pick through a callback. The caller must call setUnit first, because it creates the adapter that
 * bindData and the Add click both read. bindData then positions the wheel. A click on Add passes
 * the value under the wheel to the registered interface before the dialog closes, while Cancel
 * only closes it.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

/**
 * Dialog wyboru wartości z przewijanej listy
 */
public class ChooseValueDialog extends Dialog
{

   /**
    * Interface do komunikacji miedzy dialogiem a rodzicem w momencie wyboru wartości
    */
   public interface ChooseValueDialogInterface{
      void onChooseValueListener(int value);
   }

   /**
    * Adapter odpowiedzialny za listę wartości
    */
   private final class ValuesAdapter extends AbstractWheelTextAdapter
   {
      private int mMinValue;
      private int mMaxValue;
      private int mStep;

      public ValuesAdapter(Context context, int minValue, int maxValue, int step)
      {
         super(context);
         mMinValue = minValue;
         mMaxValue = maxValue;
         mStep = step;
      }

      @Override
      protected CharSequence getItemText(int index)
      {
         return Integer.toString(getValueForIndex(index));
      }

      @Override
      public int getItemsCount()
      {
         // Divides the range by the step using integer division. With min -15, max 16 and step 1
         // this gives 31 items, so max itself is never shown and the last value is 15.
         return (mMaxValue - mMinValue) / mStep;
      }

      /**
       * @return Wartośc dla danego indeksu
       */
      public int getValueForIndex(int index){
         // Index 0 gives the minimum. For minutes, index 360 gives -180 + 1 * 360 = 180.
         return mMinValue + mStep * index;
      }

      /**
       * @return Index dla danej wartości (ujemny wynik zawija cykliczna lista)
       */
      public int getIndexForValue(int value){
         return value / mStep + mMinValue - 1;
      }
   }

   /**
    * Metoda obsługi dla akcji wyboru wartości
    */
   private ChooseValueDialogInterface mChooseValueDialogInterface;

   private CustomTextView mCancel;
   private CustomTextView mAdd;
   private CustomTextView mTvTitle;
   private CustomTextView mTvUnit;

   private AbstractWheel mValueWheel;

   private ValuesAdapter mValueAdapter;

   /**
    * One listener serves both buttons and tells them apart by view id. The callback is skipped
    * when none has been set, but the dialog closes either way.
    */
   private View.OnClickListener onClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view) {
         if(view.getId() == R.id.tvAdd && mChooseValueDialogInterface != null){
            mChooseValueDialogInterface.onChooseValueListener(mValueAdapter.getValueForIndex(mValueWheel.getCurrentItem()));
         }
         dismiss();
      }
   };

   /***
    * Utworzenie dialogu wyboru wartości
    *
    * @param context           kontekst rodzica
    */
   public ChooseValueDialog(Context context)
   {
      super(context);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dialog_choose_value);
      initControls();
      initEvents();
   }

   @Override
   public void setTitle(int title)
   {
      mTvTitle.setText(title);
   }

   /**
    * Inicjalizacja kontroli dialogu wyboru wartości
    */
   private void initControls()
   {
      mCancel = ((CustomTextView) findViewById(R.id.tvCancel));
      mAdd = ((CustomTextView) findViewById(R.id.tvAdd));
      mTvTitle = ((CustomTextView) findViewById(R.id.dialogValueTitle));
      mTvUnit = ((CustomTextView) findViewById(R.id.dialogValueUnit));
      mValueWheel = ((AbstractWheel) findViewById(R.id.valuePicker));
   }

   /**
    * Inicjalizacja metod obsługi dla dialogu
    */
   private void initEvents()
   {
      mCancel.setOnClickListener(onClickListener);
      mAdd.setOnClickListener(onClickListener);
   }

   /**
    * Ustawienie jednostki prezentowanej wartości.
    */
   public void setUnit(OnOffModeUnit unit)
   {
      // Only these two units are handled, so any other unit leaves mValueAdapter as it was, which
      // may be null.
      switch (unit)
      {
         case DEGREES:
         {
            // Degrees span -15 to 15 in steps of one.
            mValueAdapter = new ValuesAdapter(getContext(), -15,16,1);
            mTvUnit.setText(R.string.astronomy_main_info_unit_deg);
            break;
         }
         case MINUTES:
         {
            // Minutes span -180 to 180 in steps of one. As the last case it needs no break.
            mValueAdapter = new ValuesAdapter(getContext(), -180,181,1);
            mTvUnit.setText(R.string.astronomy_main_info_unit_min);
         }
      }
      mValueWheel.setViewAdapter(mValueAdapter);
      // Cyclic mode lets the wheel wrap from the last value back to the first.
      mValueWheel.setCyclic(true);
      mValueAdapter.setTextColor(ContextCompat.getColor(getContext(),R.color.color_blue_dark));
   }

   /**
    * Dodanie danych do dialogu
    * @param value - bieżąca wartość do ustawienia na liście
    */
   public void bindData(int value)
   {
      // Requires setUnit to have run, otherwise mValueAdapter is still null.
      int index = mValueAdapter.getIndexForValue(value);
      mValueWheel.setCurrentItem(index);
   }

   /**
    * Dodanie obsługi akcji dodania wybranej wartości
    */
   public void setChooseValueDialogInterface(ChooseValueDialogInterface chooseValueDialogInterface)
   {
      mChooseValueDialogInterface = chooseValueDialogInterface;
   }
}
