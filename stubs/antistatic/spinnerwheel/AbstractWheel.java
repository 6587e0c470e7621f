/*
 * Stand-in for AbstractWheel of the android-spinnerwheel library, which no Maven registry serves:
 * a column of the adapter's rows with the current item in the middle, turned by dragging it up
 * or down, one item for each row height dragged.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

public abstract class AbstractWheel extends LinearLayout {

    private static final int VISIBLE_ITEMS = 3;

    private AbstractWheelTextAdapter mViewAdapter;
    private boolean mCyclic;
    private int mCurrentItem;
    private float mLastY;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        setCurrentItem(mCurrentItem);
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        showItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * A cyclic wheel takes any index and wraps it (-1 is the last item); any other wheel keeps it
     * within its items.
     */
    public void setCurrentItem(int index) {
        int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
        if (mCyclic && count > 0) {
            index = (index % count + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        showItems();
        if (old != index) {
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        if (mViewAdapter == null) {
            return;
        }
        int count = mViewAdapter.getItemsCount();
        for (int i = mCurrentItem - VISIBLE_ITEMS / 2; i <= mCurrentItem + VISIBLE_ITEMS / 2; i++) {
            int index = (mCyclic && count > 0) ? (i % count + count) % count : i;
            View item = mViewAdapter.getItem(index, this);
            // the rows around the current one are dimmed
            item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float itemHeight = (float) getHeight() / VISIBLE_ITEMS;
                if (itemHeight > 0) {
                    // dragging up brings the following items in
                    int steps = (int) ((mLastY - event.getY()) / itemHeight);
                    if (steps != 0) {
                        mLastY -= steps * itemHeight;
                        setCurrentItem(mCurrentItem + steps);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
