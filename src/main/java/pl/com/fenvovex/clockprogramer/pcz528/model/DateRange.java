/*
 * Holds a start and end day and month, equal only when all four numbers match, and builds a
 * numbered list label from them.
 */
package pl.com.fenvovex.clockprogramer.pcz528.model;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Objects;

public class DateRange implements Serializable {

    public int startMonth;
    public int startDay;
    public int endMonth;
    public int endDay;

    public DateRange(int startMonth, int startDay, int endMonth, int endDay) {
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.endMonth = endMonth;
        this.endDay = endDay;
    }

    /**
     * Numbering is one-based and months are full default-locale names, so pos 0 with 5 March to 20
     * April gives "1. 5.March -> 20.April" in English.
     */
    public String getTitle(int pos) {
        String txt = (pos + 1) + ". ";
        txt += startDay + "." + getMonth(startMonth);
        txt += " -> ";
        txt += endDay + "." + getMonth(endMonth);
        return txt;
    }

    /**
     * Takes a one-based month and treats anything below 1 as 1, so 0 and 1 both give the first
     * month's name.
     */
    public String getMonth(int month) {
        if (month < 1) month = 1;
        return new DateFormatSymbols().getMonths()[month-1];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateRange)) return false;
        DateRange dateRange = (DateRange) o;
        return startMonth == dateRange.startMonth &&
                startDay == dateRange.startDay &&
                endMonth == dateRange.endMonth &&
                endDay == dateRange.endDay;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startMonth, startDay, endMonth, endDay);
    }
}
