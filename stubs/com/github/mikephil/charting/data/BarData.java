// Stand-in for MPAndroidChart's BarData (the chart library is not served by Maven Central):
// the bar sets of a chart, their bar width, value text style and the range of their entries.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {

    private final List<IBarDataSet> mDataSets;
    private float mBarWidth = 0.85f;
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;
    private float mXMin, mXMax, mYMin, mYMax;

    public BarData(List<IBarDataSet> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    /**
     * Recomputes the x and y range of all entries; all four are 0 while there is none.
     */
    public void notifyDataChanged() {
        boolean first = true;
        mXMin = mXMax = mYMin = mYMax = 0;
        for (IBarDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                mXMin = first ? e.getX() : Math.min(mXMin, e.getX());
                mXMax = first ? e.getX() : Math.max(mXMax, e.getX());
                mYMin = first ? e.getY() : Math.min(mYMin, e.getY());
                mYMax = first ? e.getY() : Math.max(mYMax, e.getY());
                first = false;
            }
        }
    }

    /**
     * In dp.
     */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    /**
     * In x units: 1 leaves no gap between bars one x apart.
     */
    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public List<IBarDataSet> getDataSets() {
        return mDataSets;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
