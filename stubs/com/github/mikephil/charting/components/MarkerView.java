// Stand-in for MPAndroidChart's MarkerView (the chart library is not served by Maven Central):
// a view built from a layout that the chart shows at the selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    private BarChart mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /**
     * With a chart set, the marker is kept inside that chart's bounds.
     */
    public void setChartView(BarChart chart) {
        mChart = chart;
    }

    /**
     * Where the marker's top-left corner goes, relative to the selected point.
     */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        if (mChart != null) {
            offset.x = Math.max(-posX, Math.min(offset.x, mChart.getWidth() - posX - getWidth()));
            offset.y = Math.max(-posY, Math.min(offset.y, mChart.getHeight() - posY - getHeight()));
        }
        return offset;
    }

    /**
     * Subclasses fill the layout from the entry first; this then sizes the marker to its content.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
