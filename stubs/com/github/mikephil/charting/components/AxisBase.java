// Stand-in for MPAndroidChart's AxisBase (the chart library is not served by Maven Central):
// where an axis puts its labels and grid lines and how it words them.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase {

    private boolean mDrawGridLines = true;
    private float mGranularity = 0f;
    private int mLabelCount = 6;
    private boolean mForceLabelCount = false;
    private ValueFormatter mValueFormatter = new ValueFormatter() {
    };

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /**
     * The smallest step between two labels.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /**
     * With force, exactly count labels spread evenly from the lowest to the highest value;
     * otherwise about count labels on round steps. 0 draws none.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabelCount = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /**
     * The values between min and max that get a label: for 0..600 and 6 labels, 0, 100 .. 600.
     */
    public List<Float> computeLabelValues(float min, float max) {
        List<Float> values = new ArrayList<>();
        if (mLabelCount <= 0 || max <= min) {
            return values;
        }
        if (mForceLabelCount) {
            float step = mLabelCount == 1 ? 0 : (max - min) / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                values.add(min + i * step);
            }
            return values;
        }
        double step = roundStep((max - min) / mLabelCount);
        if (step < mGranularity) {
            step = mGranularity;
        }
        double first = Math.ceil(min / step) * step;
        for (int i = 0; first + i * step <= max + step * 1e-4; i++) {
            values.add((float) (first + i * step));
        }
        return values;
    }

    /**
     * Rounds a step up to 1, 2 or 5 times a power of ten, e.g. 0.99 to 1 and 130 to 200.
     */
    private static double roundStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double leading = raw / magnitude;
        double nice = leading <= 1 ? 1 : leading <= 2 ? 2 : leading <= 5 ? 5 : 10;
        return nice * magnitude;
    }
}
