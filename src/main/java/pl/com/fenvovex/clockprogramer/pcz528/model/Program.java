/*
 * Holds one schedule entry: on/off state, its days, position, timing values, a date-range position
 * and a free-day flag, with equality and hashing over every field.
 */
package pl.com.fenvovex.clockprogramer.pcz528.model;

import java.io.Serializable;
import java.util.Objects;

import pl.com.fenvovex.clockprogramer.model.RecordDays;

public class Program implements Serializable {

    /**
     * Stan: true -> ON, false -> OFF
     */
    public boolean stateOn;
    /**
     * Dni harmonogramu
     */
    public RecordDays days;
    /**
     * Pozycja programu
     */
    public int pos;

    /**
     * typ czasu wykonania
     */
    public boolean typeTimeOfExecution;
    /**
     * Czas w minutach
     */
    public int timeMinutes;

    /**
     * Korekta
     */
    public int timeCorrect;

    /**
     * czas programu
     */
    public int timePoint;

    /**
     * Pozycja zakresu dat, domyślnie -1
     */
    public int rangeDatePos;

    /**
     * true == free day
     * **/
    public boolean freeDay;

    /**
     * Days start as a new RecordDays and rangeDatePos as -1, while the other fields keep the Java
     * defaults of false and 0.
     */
    public Program() {
        days = new RecordDays();
        this.timeMinutes = 0;
        this.rangeDatePos = -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Program)) return false;
        Program program = (Program) o;
        // All nine fields must agree; days compare through Objects.equals, so two programs with
        // null days still match.
        return stateOn == program.stateOn && pos == program.pos && typeTimeOfExecution == program.typeTimeOfExecution && timeMinutes == program.timeMinutes && timeCorrect == program.timeCorrect && timePoint == program.timePoint && rangeDatePos == program.rangeDatePos && freeDay == program.freeDay && Objects.equals(days, program.days);
    }

    @Override
    public int hashCode() {
        // Uses the same nine fields as equals, so equal programs hash alike and behave as one key
        // in a map or set.
        return Objects.hash(stateOn, days, pos, typeTimeOfExecution, timeMinutes, timeCorrect, timePoint, rangeDatePos, freeDay);
    }

    @Override
    public String toString() {
        // timePoint is printed under the key timeMode, so look for that name in logged output.
        return "Program{" +
                "stateOn=" + stateOn +
                ", days=" + days +
                ", pos=" + pos +
                ", typeTimeOfExecution=" + typeTimeOfExecution +
                ", timeMinutes=" + timeMinutes +
                ", timeCorrect=" + timeCorrect +
                ", timeMode=" + timePoint +
                ", rangeDatePos=" + rangeDatePos +
                ", freeDay=" + freeDay +
                '}';
    }
}
