package pl.com.fenvovex.clockprogramer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.com.fenvovex.clockprogramer.views.RecordRowListView;

/**
 * Adapter to records view
 */
public class RecordsListAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is kept by reference, so addRecord, removePos and
     * sortByDate change the caller's list too. updateList instead switches to a copy, and after
     * that the caller's list is no longer touched.
     */
    private List<RecordModel> mRecords;
    private Context mContext;
    private RecordChangeListener mRecordChangeListener;
    private View.OnTouchListener mOnTouchListener;
    private boolean showDays, showEndTime;
    /**
     * Constructor of records view
     *
     * @param context           context level
     * @param records   list of model
     * @param recordChangeListener  listener to record change action
     * @param onTouchListener    listener to touch
     */
    public RecordsListAdapter(Context context, List<RecordModel> records, RecordChangeListener recordChangeListener, View.OnTouchListener onTouchListener) {
        // Defaults: day selection shown, end time hidden.
        this(context, records, recordChangeListener, onTouchListener, true, false);
    }

    /**
     * Constructor of records view
     *
     * @param context           context level
     * @param records   list of model
     * @param recordChangeListener  listener to record change action
     * @param onTouchListener    listener to touch
     * @param showDays  flag to show selected day record
     * @param showEndTime  flag to show end time
     */
    public RecordsListAdapter(Context context, List<RecordModel> records, RecordChangeListener recordChangeListener, View.OnTouchListener onTouchListener, boolean showDays, boolean showEndTime) {
        this.showDays = showDays;
        this.showEndTime = showEndTime;
        mContext = context;
        mRecords = records;
        mRecordChangeListener = recordChangeListener;
        mOnTouchListener = onTouchListener;
    }

    /**
     * set days flag visibility and endTime flag visivibility
     * @param showDays
     * @param showEndTime
     */
    public void setShowDays(boolean showDays, boolean showEndTime){
        this.showDays = showDays;
        this.showEndTime = showEndTime;
        notifyDataSetChanged();
    }

    /**
     * add new item to list
     *
     * @param item
     */
    public void addRecord(RecordModel item) {
        // Duplicates are detected with RecordModel.equals. The list is refreshed even when nothing
        // was added.
        if (!mRecords.contains(item)) {
            mRecords.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * update active list to new list
     *
     * @param items new list
     */
    public void updateList(List<RecordModel> items) {
        mRecords = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * remove from list position on list
     *
     * @param pos position of item to rem
     */
    public void removePos(int pos) {
        mRecords.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    /**
     * sort record by date
     */
    public void sortByDate() {
        // Both calendars start from the current moment, so the year comes from now; seconds and
        // milliseconds are cleared, so only month, day, hour and minute differ. getTimeMinutes is
        // minutes since midnight: 754 gives 12:34.
        Collections.sort(mRecords, (lhs, rhs) -> {
            Calendar calT1 = Calendar.getInstance();
            calT1.set(Calendar.MONTH, lhs.getDays().getMonth());
            calT1.set(Calendar.DAY_OF_MONTH, lhs.getDays().getDay());
            calT1.set(Calendar.HOUR_OF_DAY, (lhs.getTimeMinutes() / 60));
            calT1.set(Calendar.MINUTE, (lhs.getTimeMinutes() % 60));
            calT1.set(Calendar.SECOND, 0);
            calT1.set(Calendar.MILLISECOND, 0);
            long t1 = calT1.getTime().getTime();

            Calendar calT2 = Calendar.getInstance();
            calT2.set(Calendar.MONTH, rhs.getDays().getMonth());
            calT2.set(Calendar.DAY_OF_MONTH, rhs.getDays().getDay());
            calT2.set(Calendar.HOUR_OF_DAY, (rhs.getTimeMinutes() / 60));
            calT2.set(Calendar.MINUTE, (rhs.getTimeMinutes() % 60));
            calT2.set(Calendar.SECOND, 0);
            calT2.set(Calendar.MILLISECOND, 0);
            long t2 = calT2.getTime().getTime();

            if (t1 > t2)
                return 1;
            if (t1 == t2)
                return 0;
            return -1;
        });
        notifyDataSetChanged();
    }

    /**
     * update the item in record
     *
     * @param pos not used, records are matched by the position stored in the model
     * @param record    new object of model
     */
    public void update(int pos, RecordModel record) {
        try {
            // Every entry whose stored getPos equals the record's is replaced, not just the first.
            // Errors are logged and the list is still refreshed.
            for (int i = 0; i < mRecords.size(); i++) {
                if (mRecords.get(i).getPos() == record.getPos()) {
                    mRecords.set(i, record);
                }
            }
        } catch (Exception e) {
            Log.e("RcordsListAdapter", "error update", e);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Rows are recycled. bindData must set every field, since convertView may still show
        // another record.
        if (convertView == null) {
            convertView = new RecordRowListView(mContext);
        }
        ((RecordRowListView) convertView).bindData(mRecords.get(pos), mRecordChangeListener, pos, mOnTouchListener, showDays, showEndTime);

        return convertView;
    }

    static class ViewHolder {
        public ImageView mIvState, mIvDel;
        public CustomTextView mTxtTitle;

    }

    @Override
    public RecordModel getItem(int position) {
        return mRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the record's own stored position, not its index in the list, so it changes
        // neither when sorting nor when another row is removed.
        return mRecords.get(position).getPos();
    }
}
