// Stand-in for MPAndroidChart's IndexAxisValueFormatter (the chart library is not served by Maven
// Central): labels the axis position i with the i-th given label, and with empty text where there
// is none.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {

    private final String[] mValues;

    public IndexAxisValueFormatter(String... values) {
        mValues = values;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < mValues.length ? mValues[index] : "";
    }
}
