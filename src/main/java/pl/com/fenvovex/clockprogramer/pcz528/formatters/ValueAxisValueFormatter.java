/*
 * Labels an axis only at multiples of 60, showing the value divided by 60, so 180 reads 3 and 90
 * stays blank.
 */
package pl.com.fenvovex.clockprogramer.pcz528.formatters;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class ValueAxisValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        if (value % 60 == 0) {
            return String.valueOf((int) (value / 60));
        }
        return "";
    }
}
