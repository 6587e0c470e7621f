/*
 * Stand-in for AbstractWheelTextAdapter of the android-spinnerwheel library, which no Maven
 * registry serves: it makes the text row that an AbstractWheel shows for each item.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    protected final Context context;
    private final int mItemResource;
    private final int mItemTextResource;
    private int mTextColor = Color.BLACK;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    /**
     * Rows are inflated from itemResource with their text in itemTextResource; with 0 they are
     * plain centred TextViews.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        mItemResource = itemResource;
        mItemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    /**
     * The row of item index; an index outside the items gives an empty row.
     */
    public View getItem(int index, ViewGroup parent) {
        View view;
        TextView textView;
        if (mItemResource == 0) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            view = textView;
        } else {
            view = LayoutInflater.from(context).inflate(mItemResource, parent, false);
            textView = view.findViewById(mItemTextResource);
        }
        textView.setTextColor(mTextColor);
        textView.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
        return view;
    }
}
