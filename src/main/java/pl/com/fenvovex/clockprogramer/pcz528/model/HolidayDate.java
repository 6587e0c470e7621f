/*
 * Holds one day and month, equal to another only when both match, and builds a numbered label from
 * them.
 */
package pl.com.fenvovex.clockprogramer.pcz528.model;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Objects;

public class HolidayDate implements Serializable {

    public int month;
    public int day;

    public HolidayDate(int month, int day) {
        this.month = month;
        this.day = day;
    }

    /**
     * With pos 1, day 24 and month 12, this gives "2. 24.December" in English.
     */
    public String getTitle(int pos) {
        String txt = (pos + 1) + ". ";
        txt += day + "." + getMonth(month);
        return txt;
    }

    /**
     * Month is one-based, and values below 1 count as 1.
     */
    public String getMonth(int month) {
        if (month < 1) month = 1;
        return new DateFormatSymbols().getMonths()[month-1];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HolidayDate)) return false;
        HolidayDate that = (HolidayDate) o;
        return month == that.month &&
                day == that.day;
    }

    @Override
    public int hashCode() {
        return Objects.hash(month, day);
    }
}
