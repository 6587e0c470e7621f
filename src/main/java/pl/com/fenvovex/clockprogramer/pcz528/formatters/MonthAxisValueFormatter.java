/*
 * Turns a chart axis value into an upper-case short month name: 1 gives the first month, and 3
 * gives MAR in English.
 */
package pl.com.fenvovex.clockprogramer.pcz528.formatters;

import android.text.format.DateFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Date;

public class MonthAxisValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return DateFormat.format("MMM", new Date(2000, (int) (value - 1), 1)).toString().toUpperCase();
    }
}
