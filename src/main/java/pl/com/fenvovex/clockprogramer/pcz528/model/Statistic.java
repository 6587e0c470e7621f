/*
 * Holds statistic numbers: day, all, user and remaining time start at -1, and twelve monthly
 * counters start at 0, with equality over all of them.
 */
package pl.com.fenvovex.clockprogramer.pcz528.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Statistic implements Serializable {

    /**
     * Ustawienie dnia
     */
    public int day = -1;

    public int all = -1;
    /**
     * Uzytkownik
     */
    public int user = -1;
    /**
     * Zostawiony czas
     */
    public int remainingTime = -1;

    /**
     * Each new object gets its own twelve-slot list; Arrays.asList makes it fixed-size, so set
     * works but add or remove throws UnsupportedOperationException.
     */
    public List<Integer> months = Arrays.asList(0,0,0,0,0,0,0,0,0,0,0,0);

    public Statistic(){
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Statistic)) return false;
        Statistic statistic = (Statistic) o;
        // Months compare element by element, so two new objects are equal.
        return day == statistic.day &&
                all == statistic.all &&
                user == statistic.user &&
                remainingTime == statistic.remainingTime &&
                Objects.equals(months, statistic.months);
    }

    @Override
    public int hashCode() {
        return Objects.hash(day, all, user, remainingTime, months);
    }

    @Override
    public String toString() {
        return "Statistic{" +
                "day=" + day +
                ", all=" + all +
                ", user=" + user +
                ", remainingTime=" + remainingTime +
                ", months=" + months +
                '}';
    }
}
