/*
 * Presents a list of Program entries as ProgramRowListView rows. The caller's list is held by
 * reference and changed in place by addRecord, removePos and update, with a redraw requested after
 * each. Every row is bound to its index and the shared listeners, and that index is the position
 * the edit methods take.
 */
package pl.com.fenvovex.clockprogramer.pcz528.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.views.ProgramRowListView;

public class ProgramListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Program> items;
    private ProgramRowListView.ProgramChangeListener programChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public ProgramListAdapter(Context context, List<Program> list, ProgramRowListView.ProgramChangeListener programChangeListener, View.OnTouchListener onTouchListener) {
        this.mContext = context;
        this.items = list;
        this.programChangeListener = programChangeListener;
        this.mOnTouchListener = onTouchListener;
    }

    public void addRecord(Program item) {
        // Program equality decides duplicates; a match is silently dropped, but the redraw below
        // still happens.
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
    public Program getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Index-based ids change whenever an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused after a cast, so the widget must only hand back rows this
        // adapter created.
        if (view == null) {
            view = new ProgramRowListView(mContext);
        }
        ((ProgramRowListView) view).bindData(items.get(i), programChangeListener, i, mOnTouchListener);
        return view;
    }

    public void update(Program item, int position) {
        // No sorting or duplicate check here, so the list order is the order of addition and
        // replacement.
        items.set(position, item);
        notifyDataSetChanged();
    }

}
