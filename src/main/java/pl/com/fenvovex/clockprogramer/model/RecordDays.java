/*
 * Describes when a record applies: seven boxed weekday flags plus a single day/month pair that
 * defaults to -1. Gson reads and writes each flag under an "isX" JSON key. An explicit JSON null
 * can leave a flag null, so every weekday getter maps null to false. isCheckedSomeDays tells
 * whether any weekday flag is set or whether both day and month fall inside its accepted bounds.
 */
package pl.com.fenvovex.clockprogramer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordDays implements Serializable {

    private static final long serialVersionUID = 5242345004447222599L;

    /**
     * The JSON key differs from the field name, so changing it stops stored JSON from reading back
     * into this field. The field is a boxed Boolean because a JSON null is stored as null.
     */
    @SerializedName("isMonday")
    private Boolean monday = false;

    @SerializedName("isTuesday")
    private Boolean tuesday = false;

    @SerializedName("isWednesday")
    private Boolean wednesday = false;

    @SerializedName("isThursday")
    private Boolean thursday = false;

    @SerializedName("isFriday")
    private Boolean friday = false;

    @SerializedName("isSaturday")
    private Boolean saturday = false;

    @SerializedName("isSunday")
    private Boolean sunday = false;

    /**
     * A value of -1 marks the date as unset; isCheckedSomeDays only counts the date when both day
     * and month are at least 0.
     */
    private int day = -1;
    private int month = -1;


    /**
     * Returns false when the flag is null, for example after Gson reads "isMonday": null. Without
     * this check, unboxing would throw NullPointerException.
     */
    public boolean isMonday() {
        if (monday == null)
            return false;
        return monday;
    }

    /**
     * The primitive parameter means a setter can never put null back into the field.
     */
    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        if (tuesday == null)
            return false;
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        if (wednesday == null)
            return false;
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        if (thursday == null)
            return false;
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        if (friday == null)
            return false;
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        if (saturday == null)
            return false;
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public boolean isSunday() {
        if (sunday == null)
            return false;
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Prints the raw boxed fields, so a null flag shows as "null" here even though its getter
     * returns false.
     */
    @Override
    public String toString() {
        return "RecordDays [monday=" + monday + ", tuesday=" + tuesday + ", wednesday=" + wednesday + ", thursday="
                + thursday + ", friday=" + friday + ", saturday=" + saturday + ", sunday=" + sunday + ", day=" + day
                + ", month=" + month + "]";
    }

    /**
     * Checks the weekday getters first, then a date with inclusive bounds of 0..32 for day and
     * 0..13 for month. Example: with no flags set, day=15 and month=3 give true, while day=15 and
     * month=-1 give false.
     */
    public boolean isCheckedSomeDays() {
        if (isMonday() || isTuesday() || isWednesday() || isThursday()
                || isFriday() || isSaturday() || isSunday())
            return true;
        else if (day >= 0 && day <= 32 && month >= 0 && month <= 13)
            return true;

        return false;
    }


}
