/*
 * Backs a list widget with DateHolidayRowListView rows for a list of HolidayDate entries that
 * stays sorted by calendar position. addRecord and update sort the caller's list in place before
 * notifying the widget, so an entry's index can change after either call. Rows receive their
 * current index, and that index is what removePos and update expect back.
 */
package pl.com.fenvovex.clockprogramer.pcz528.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateHolidayRowListView;

public class HolidayListAdapter extends BaseAdapter {
    private Context mContext;
    private List<HolidayDate> items;
    private DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public HolidayListAdapter(Context context, List<HolidayDate> list, DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener, View.OnTouchListener onTouchListener) {
        this.mContext = context;
        this.items = list;
        this.holidayDateChangeListener = holidayDateChangeListener;
        this.mOnTouchListener = onTouchListener;
    }

    public void addRecord(HolidayDate item) {
        if (!items.contains(item)) {
            this.items.add(item);
            // The list is sorted only when an item was really added; a duplicate, judged by
            // HolidayDate equality, leaves the order untouched.
            Collections.sort(items, new Comparator<HolidayDate>() {
                @Override
                public int compare(HolidayDate t0, HolidayDate t1) {
                    // The key is month*31+day, which puts dates in calendar order within a year.
                    // For example, month 1 day 31 gives 62 and month 2 day 1 gives 63, so the
                    // first sorts ahead of the second.
                    return (t0.month * 31 + t0.day) - (t1.month * 31 + t1.day);
                }
            });
        }
        // Runs even for a skipped duplicate, which only forces a redraw.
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
    public HolidayDate getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever sorting or removal moves entries.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new DateHolidayRowListView(mContext);
        }
        ((DateHolidayRowListView) view).bindData(items.get(i), holidayDateChangeListener, i, mOnTouchListener);
        return view;
    }

    public void update(HolidayDate item, int position) {
        // Sets first and then re-sorts, so the edited entry may end up at a different index than
        // the position given.
        items.set(position, item);
        Collections.sort(items, new Comparator<HolidayDate>() {
            @Override
            public int compare(HolidayDate t0, HolidayDate t1) {
                return (t0.month * 31 + t0.day) - (t1.month * 31 + t1.day);
            }
        });
        notifyDataSetChanged();
    }

}
