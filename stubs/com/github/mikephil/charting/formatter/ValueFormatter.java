// Stand-in for MPAndroidChart's ValueFormatter (the chart library is not served by Maven Central):
// turns an axis or bar value into its label.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    /**
     * Whole numbers without decimals, others with one, e.g. 3 gives "3" and 2.25 gives "2.2".
     */
    public String getFormattedValue(float value) {
        return new DecimalFormat("0.#").format(value);
    }
}
