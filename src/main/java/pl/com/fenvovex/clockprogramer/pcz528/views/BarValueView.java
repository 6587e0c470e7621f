package pl.com.fenvovex.clockprogramer.pcz528.views;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import pl.com.fenvovex.clockprogramer.R;

/**
 * Custom implementation of the MarkerView.
 */
public class BarValueView extends MarkerView {

    private final TextView tvContent;

    public BarValueView(Context context) {
        super(context, R.layout.view_bar_value_bubble);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    /**
     * Shows the entry's Y value, a minute count, as hours:minutes. 135 becomes "2:15", and minutes
     * have two digits, so 125 becomes "2:05".
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String str = (int) e.getY() / 60 + ":" + ((int) e.getY() % 60 < 10 ? "0" : "") + (int) e.getY() % 60;

        tvContent.setText(str);
        super.refreshContent(e, highlight);
    }

    /**
     * Centres the bubble horizontally on the tapped point and puts its bottom edge at that point.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
