/*
 * Feeds a list widget with one DateRangeRowListView row per DateRange. The adapter keeps a
 * reference to the caller's list and edits it in place through addRecord, removePos and update.
 * Each edit ends with notifyDataSetChanged so the widget redraws. getView hands each row its item,
 * its index and the shared change and touch listeners, so a row can report edits back by position.
 */
package pl.com.fenvovex.clockprogramer.pcz528.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateRangeRowListView;

public class DateListAdapter extends BaseAdapter {
    private Context mContext;
    private List<DateRange> items;
    private DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public DateListAdapter(Context context, List<DateRange> list, DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener, View.OnTouchListener onTouchListener) {
        this.mContext = context;
        this.items = list;
        this.rangeDateChangeListener = rangeDateChangeListener;
        this.mOnTouchListener = onTouchListener;
    }

    public void addRecord(DateRange item) {
        // contains relies on DateRange equality, so an equal range is skipped;
        // notifyDataSetChanged still runs even when nothing was added.
        if (!items.contains(item))
            this.items.add(item);
        notifyDataSetChanged();
    }

    public void removePos(int pos) {
        this.items.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DateRange getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so after removePos every later row takes a new id.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a null view gets a new row; a recycled view is assumed to be a DateRangeRowListView
        // and is rebound below.
        if (view == null) {
            view = new DateRangeRowListView(mContext);
        }
        ((DateRangeRowListView) view).bindData(items.get(i), rangeDateChangeListener, i, mOnTouchListener);
        return view;
    }

    public void update(DateRange item, int position) {
        // Replaces the entry in place with no duplicate check; an index outside the list throws
        // from List.set.
        items.set(position, item);
        notifyDataSetChanged();
    }

}
