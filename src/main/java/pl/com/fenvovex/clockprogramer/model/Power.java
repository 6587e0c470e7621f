/*
 * Holds serializable, mutable power settings. These are four integer slots (p1On, p1Off, p2On,
 * p2Off) and two on/off rules, each made of a mode, a unit and an integer value. Every accessor
 * stores or returns its field as is, without range checks, and toString prints all ten fields.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.io.Serializable;

public class Power implements Serializable {
    /**
     * The four p-slots start at zero, so a fresh instance reads as all zero until the setters are
     * called.
     */
    private int p1On = 0;
    private int p1Off = 0;
    private int p2On = 0;
    private int p2Off = 0;
    /**
     * A new instance starts with the USER mode for both the on and off rules.
     */
    private OnMode onMode = OnMode.USER;
    private OffMode offMode = OffMode.USER;
    /**
     * Both rules start with MINUTES as the unit for onValue and offValue.
     */
    private OnOffModeUnit onModeUnit = OnOffModeUnit.MINUTES;
    private OnOffModeUnit offModeUnit = OnOffModeUnit.MINUTES;
    /**
     * These are the numeric amounts for the on and off rules, read together with the matching mode
     * and unit.
     */
    private int onValue = 0;
    private int offValue = 0;

    public int getP1On() {
        return p1On;
    }

    public void setP1On(int p1On) {
        this.p1On = p1On;
    }

    public int getP1Off() {
        return p1Off;
    }

    public void setP1Off(int p1Off) {
        this.p1Off = p1Off;
    }

    public int getP2On() {
        return p2On;
    }

    public void setP2On(int p2On) {
        this.p2On = p2On;
    }

    public int getP2Off() {
        return p2Off;
    }

    public void setP2Off(int p2Off) {
        this.p2Off = p2Off;
    }

    public OnMode getOnMode() {
        return onMode;
    }

    /**
     * No null check is made here, so a null mode is stored and later printed by toString as
     * "null".
     */
    public void setOnMode(OnMode onMode) {
        this.onMode = onMode;
    }

    public OffMode getOffMode() {
        return offMode;
    }

    public void setOffMode(OffMode offMode) {
        this.offMode = offMode;
    }

    public OnOffModeUnit getOnModeUnit() {
        return onModeUnit;
    }

    public void setOnModeUnit(OnOffModeUnit onModeUnit) {
        this.onModeUnit = onModeUnit;
    }

    public OnOffModeUnit getOffModeUnit() {
        return offModeUnit;
    }

    public void setOffModeUnit(OnOffModeUnit offModeUnit) {
        this.offModeUnit = offModeUnit;
    }

    public int getOnValue() {
        return onValue;
    }

    public void setOnValue(int onValue) {
        this.onValue = onValue;
    }

    public int getOffValue() {
        return offValue;
    }

    public void setOffValue(int offValue) {
        this.offValue = offValue;
    }

    @Override
    public String toString() {
        return "Power{" +
                "p1On=" + p1On +
                ", p1Off=" + p1Off +
                ", p2On=" + p2On +
                ", p2Off=" + p2Off +
                ", onMode=" + onMode +
                ", offMode=" + offMode +
                ", onModeUnit=" + onModeUnit +
                ", offModeUnit=" + offModeUnit +
                ", onValue=" + onValue +
                ", offValue=" + offValue +
                '}';
    }
}
