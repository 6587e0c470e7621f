/*
 * Hosts a RecordShowDataView for adding or editing a record and reports the result through a
 * RecordChangeListener. One bindData overload loads an existing record with its list position, and
 * the other prepares a new one. The showEndTime and showDays flags from the constructor are passed
 * on to the view. On Add, an accepted record goes to onUpdateRecordModel or onNewRecordModel,
 * depending on the view's isUpdate, and the dialog closes.
 */
package pl.com.fenvovex.clockprogramer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.views.RecordShowDataView;

public class RecordDataDialog extends Dialog
{
   private final View.OnClickListener onCancelClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view)
      {
         dismiss();
      }
   };

   private final View.OnClickListener onAddClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view)
      {
         // The record is accepted when a day is checked, when the current device is PCZ_529_ID, or
         // when it is PCZ_527_ID and the end time is shown. Otherwise a toast reports that no day
         // is checked and the dialog stays open. The non-short-circuit | evaluates every part.
         if ( mRecordShowView.checkDayIsCheked() | (PczConfiguratorApp.getPczConfiguratorApp(mContext)
            .getDeviceModel().getDeviceId() == CommonUtils.PCZ_529_ID |
            (PczConfiguratorApp.getPczConfiguratorApp(mContext).getDeviceModel().getDeviceId() == CommonUtils.PCZ_527_ID
            && showEndTime)))
         {
            if(mRecordShowView.isUpdate())
            {
               // mPos is set only by the record-loading bindData, so this passes the position
               // given there.
               mRecordChangeListener.onUpdateRecordModel(mRecordShowView.getRecordModel(), mPos);
            }
            else
            {
               mRecordChangeListener.onNewRecordModel(mRecordShowView.getRecordModel());
            }
            dismiss();
         }
         else
         {
            Toast.makeText(getContext(), R.string.error_no_day_checked, Toast.LENGTH_LONG).show();
         }
      }
   };
   private final RecordChangeListener mRecordChangeListener;

   private RecordShowDataView mRecordShowView;
   private boolean showEndTime = false;
   private boolean showDays = false;
   private int mPos;
   private final Context mContext;

   public RecordDataDialog(Context context, RecordChangeListener recordChangeListener, boolean showEndTime, boolean showDays)
   {
      super(context);
      this.showEndTime = showEndTime;
      this.showDays = showDays;
      mContext = context;
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dialog_records_data);
      initControls();
      initEvents();
      // Assigning this after initEvents works because the listener is read only when Add is
      // clicked.
      mRecordChangeListener = recordChangeListener;
   }

   private void initControls()
   {
      mRecordShowView = (RecordShowDataView) findViewById(R.id.recordShowDataView1);
   }

   private void initEvents()
   {
      mRecordShowView.setOnCancelClickListener(onCancelClickListener);
      mRecordShowView.setOnAddClickListener(onAddClickListener);
   }

   public void bindData(RecordModel recordModel, int pos, boolean editable)
   {
      mRecordShowView.bindData(mContext, recordModel, editable, showEndTime, showDays);
      mPos = pos;
   }

   public void bindData(String name, int pos, boolean checkedDays, boolean endTimeVisible)
   {
      mRecordShowView.bindNewModel(mContext, name, pos, checkedDays, endTimeVisible, showDays);
   }
}
