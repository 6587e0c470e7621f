/*
 * Models one scheduled record. It holds an on/off state, start and end times in minutes, a
 * RecordDays selection, a name, a list position, and the actual and active flags. The class is
 * serializable by Java and by Gson, which uses the isStateOn and isActive keys. Two comparators
 * order records by time or by position. checkDay turns a day number into the matching RecordDays
 * flag. The no-arg and name constructors create an empty RecordDays, while the full constructors
 * keep whatever reference the caller passes, including null.
 */
package pl.com.fenvovex.clockprogramer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

public class RecordModel implements Serializable {

    private static final long serialVersionUID = -4631598862872134799L;

    /**
     * Subtraction gives ascending order. Example: times 60 and 120 compare as -60, so 60 sorts
     * first.
     */
    public static final Comparator<RecordModel> DESCENDING_TIME_COMPARATOR = new Comparator<RecordModel>() {
        @Override
        public int compare(RecordModel first, RecordModel second) {
            return first.timeMinutes - second.timeMinutes;
        }
    };

    /**
     * This also sorts ascending: pos 2 before pos 5, because 2 - 5 is negative.
     */
    public static final Comparator<RecordModel> DESCENDING_POS_COMPARATOR = new Comparator<RecordModel>() {
        @Override
        public int compare(RecordModel first, RecordModel second) {
            return first.pos - second.pos;
        }
    };

    /**
     * Gson reads and writes this field under the JSON key isStateOn.
     */
    @SerializedName("isStateOn")
    private boolean stateOn;
    private int timeMinutes;
    private int timeEndMinutes;
    private RecordDays days;

    private String recordName;
    private int pos;
    private boolean isActual;
    /**
     * Gson uses the key isActive, and the field is package-private. It starts as true, so JSON
     * that lacks this key leaves the record active when Gson builds it through the no-arg
     * constructor.
     */
    @SerializedName("isActive")
    boolean active = true;
    /**
     * This field is final and set to 0 by every constructor, either directly or through
     * delegation.
     */
    private final byte channel;

    /**
     * The empty RecordDays gives checkDay a non-null selection to read.
     */
    public RecordModel() {
        super();
        channel = 0;
        days = new RecordDays();
    }


    public RecordModel(String recordName) {
        super();
        channel = 0;
        this.recordName = recordName;
        days = new RecordDays();
    }

    /**
     * The days argument is stored as the same reference, so changes made to it later through the
     * caller show up in this record.
     */
    public RecordModel(boolean stateOn, int timeMinutes, int timeEndMinutes, RecordDays days, boolean isActual,
                       boolean active) {
        super();
        channel = 0;
        this.stateOn = stateOn;
        this.timeMinutes = timeMinutes;
        this.timeEndMinutes = timeEndMinutes;
        this.days = days;
        this.isActual = isActual;
        this.active = active;
    }

    public RecordModel(boolean stateOn, int timeMinutes, RecordDays days, boolean isActual, boolean active) {
        // Delegates with an end time of 0.
        this(stateOn, timeMinutes, 0, days, isActual, active);
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public RecordDays getDays() {
        return days;
    }


    public void setDays(RecordDays days) {
        this.days = days;
    }

    public boolean isStateOn() {
        return stateOn;
    }

    public void setStateOn(boolean stateOn) {
        this.stateOn = stateOn;
    }

    public int getTimeMinutes() {
        return timeMinutes;
    }

    public void setTimeMinutes(int timeMinutes) {
        this.timeMinutes = timeMinutes;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isActual() {
        return isActual;
    }

    public void setActual(boolean isActual) {
        this.isActual = isActual;
    }

    public int getTimeEndMinutes() {
        return timeEndMinutes;
    }

    public void setTimeEndMinutes(int timeEndMinutes) {
        this.timeEndMinutes = timeEndMinutes;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    @Override
    public String toString() {
        return "RecordModel{" +
                "stateOn=" + stateOn +
                ", timeMinutes=" + timeMinutes +
                ", timeEndMinutes=" + timeEndMinutes +
                ", days=" + days +
                ", recordName='" + recordName + '\'' +
                ", pos=" + pos +
                ", isActual=" + isActual +
                ", active=" + active +
                ", channel=" + channel +
                '}';
    }

    // Day numbering: 1 = Monday ... 7 = Sunday
    public boolean checkDay(int day) {
        // With no day selection at all, no day matches.
        if (days == null)
            return false;

        // Numbers outside 1..7, such as 0 or 8, match no case and fall through to false. Example:
        // checkDay(3) returns true only when days.isWednesday() is true.
        switch (day) {

            case 1:
                if (days.isMonday())
                    return true;
                break;
            case 2:
                if (days.isTuesday())
                    return true;
                break;
            case 3:
                if (days.isWednesday())
                    return true;
                break;
            case 4:
                if (days.isThursday())
                    return true;
                break;
            case 5:
                if (days.isFriday())
                    return true;
                break;
            case 6:
                if (days.isSaturday())
                    return true;
                break;
            case 7:
                if (days.isSunday())
                    return true;
                break;
        }


        return false;
    }


    public boolean isActive() {
        return active;
    }

    /**
     * Gives static access to the serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Returns the literal 0 rather than the field; both are always 0.
     */
    public byte getChannel() {
        return 0;
    }


}
