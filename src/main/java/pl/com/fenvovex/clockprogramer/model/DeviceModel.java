/*
 * Mutable holder for one device's settings and state that is both Java-serialisable and mapped by
 * Gson. The @SerializedName annotations keep JSON keys that start with "is" while the Java field
 * names drop that prefix. Most members are plain getters and setters over fields that come in
 * pairs, with the second of each pair ending in Second or starting with chn2. getRecords,
 * getRecordsSecond and addRecord create their list when it is null. setDefaultValue resets a
 * chosen subset of fields, and changePrivateFieldToObject builds the per-channel Power objects
 * from flat fields when those objects are null.
 */
package pl.com.fenvovex.clockprogramer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;

public class DeviceModel implements Serializable {
    /**
     * Fixed so that Java deserialisation matches stored instances by this id; changing it makes
     * previously serialised objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = -8120930314527654673L;
    private String serialNumber;
    private String device;
    /**
     * Starts at 21 until setDeviceId or deserialised input replaces it; setDefaultValue leaves it
     * unchanged.
     */
    private int deviceId = 21;
    private String softVersion;
    private int contrast;
    private String dateProdution;
    /**
     * Created eagerly, whereas recordsSecond starts null and is only created on the first
     * getRecordsSecond call.
     */
    private List<RecordModel> records = new ArrayList<>();
    private List<RecordModel> recordsSecond;
    private boolean isSummer;
    /**
     * The isSet* flags start false and change only through their setters; no method in this class
     * reads them apart from their getters and toString.
     */
    private boolean isSetContrast = false;
    private boolean isSetCorrectTime = false;
    private boolean isSetMode = false;
    private boolean isSetModeSecond = false;
    private boolean isSetModeControl = false;
    private boolean isSetModeControlSecond = false;
    private boolean isSetControlModeControl = false;
    private boolean isSetControlModeControlSecond = false;
    private boolean isSetTimeMode = false;
    private boolean isSetActullDate = false;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * Gson reads and writes this and the following annotated fields under the "is"-prefixed keys,
     * so renaming a key here stops existing JSON from filling the field.
     */
    @SerializedName("isState")
    private boolean state;
    @SerializedName("isStateSecond")
    private boolean stateSecond;
    @SerializedName("isManualMode")
    private boolean manualMode;
    @SerializedName("isManualModePrev")
    private boolean manualModePrev;
    @SerializedName("isManualModeSecond")
    private boolean manualModeSecond;
    @SerializedName("isManualModeSecondPrev")
    private boolean manualModeSecondPrev;
    @SerializedName("isControlModeWeekly")
    private boolean controlModeWeekly;
    @SerializedName("isControlModeWeeklyPrev")
    private boolean controlModeWeeklyPrev;
    @SerializedName("isControlModeWeeklySecond")
    private boolean controlModeWeeklySecond;
    @SerializedName("isControlModeWeeklySecondPrev")
    private boolean controlModeWeeklySecondPrev;
    /**
     * Plain stored values; nothing in this class derives or checks them, and setDefaultValue does
     * not reset them.
     */
    private int dst;
    private int correctionTime;
    /**
     * Same defaults that setDefaultValue restores, so a new instance and a reset instance agree on
     * country and town code.
     */
    private CountryEnum countryEnum = CountryEnum.POL;
    private int townCode = 41;
    /**
     * Non-null from the start, so changePrivateFieldToObject rebuilds a channel's Power only after
     * setPower(null) or input that carried null for it.
     */
    private Power power = new Power();
    private Power powerSecond = new Power();
    /**
     * These flat channel-one fields have no getters or setters here, so they get values only
     * through deserialisation; changePrivateFieldToObject and toString are the only readers.
     */
    private OnMode onMode;
    private OffMode offMode;
    private OnOffModeUnit onModeUnit;
    private OnOffModeUnit offModeUnit;
    private int onValue;
    private int offValue;
    /**
     * Field defaults for the coordinates and utc; setDefaultValue sets the four coordinate fields
     * to 0 rather than back to these values, and leaves utc as it is.
     */
    private int longDeg = 19;
    private int longMin = 27;
    private int latDeg = 51;
    private int latMin = 46;
    private int utc = 10;
    private int p1On;
    private int p1Off;
    private int p2On;
    private int p2Off;
    /**
     * Channel-two counterparts of the flat fields above, read only by the second branch of
     * changePrivateFieldToObject and by toString.
     */
    private OnMode chn2OnMode;
    private OnOffModeUnit chn2OnUnit;
    private int chn2OnValue;
    private OffMode chn2OffMode;
    private OnOffModeUnit chn2OffUnit;
    private int chn2OffValue;
    private int chn2P1On;
    private int chn2P1Off;
    private int chn2P2On;
    private int chn2P2Off;
    /**
     * There are getters but no setters, so callers change these lists in place; setDefaultValue
     * swaps them for new empty lists, and references taken earlier no longer reach the model.
     */
    private List<RecordModel> exceptionChn1 = new ArrayList<>();
    private List<RecordModel> exceptionChn2 = new ArrayList<>();
    /**
     * Power per Integer key for each channel, empty until filled through the returned map or
     * replaced by its setter.
     */
    private HashMap<Integer,Power> daysPower = new HashMap();
    private HashMap<Integer,Power> daysPowerSecond = new HashMap();

    /**
     * Each of these boolean and int pairs shares one setter name through overloading, so
     * setPin(false) writes isPin while setPin(0) writes pin; the same holds for
     * setWorkTimeLimitation, setLightScreenActive and setLightScreenInactive.
     */
    private boolean isPin;
    private int pin;
    private int workTimeLimitation;
    private boolean isWorkTimeLimitation;
    private boolean isAutomaticTimeMode;
    private boolean isAutomaticTime;
    private boolean isLightScreenActive;
    private int lightScreenActive;
    private boolean isLightScreenInactive;
    private int lightScreenInactive;

    /**
     * Initialised through getDefault, which reads no instance fields, so calling it during field
     * initialisation is unaffected by the order of the declarations.
     */
    private ArrayList<DateRange> dateRanges = getDefault();
    private ArrayList<HolidayDate> holidayDates = new ArrayList<>();
    private ArrayList<Program> programs = new ArrayList<>();
    /**
     * Stays null until setStatistic or setDefaultValue runs, so getStatistic can return null on a
     * new instance.
     */
    private Statistic statistic;

    private int battery;

    /**
     * Builds a new list on every call, so each instance or reset gets its own seven entries, each
     * made with the arguments 1, 1, 12, 31; for example, a new model reports
     * getDateRanges().size() == 7.
     */
    private ArrayList<DateRange> getDefault() {
        ArrayList<DateRange> empty = new ArrayList<>();
        for (int i = 0; i < 7; i++)
            empty.add(new DateRange(1, 1, 12, 31));
        return empty;
    }

    /**
     * Reads the field that Gson maps to the key isState.
     */
    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public String getDateProdution() {
        return dateProdution;
    }

    /**
     * The setter is spelled setDateProduction, while the getter and the field use dateProdution.
     */
    public void setDateProduction(String dateProdution) {
        this.dateProdution = dateProdution;
    }

    /**
     * Never returns null, because a null list is replaced by an empty one first; the returned list
     * is the live field, so adding to it changes the model.
     */
    public List<RecordModel> getRecords() {
        if (records == null) records = new ArrayList<>();
        return records;
    }

    /**
     * Accepts null; the next getRecords or addRecord then installs an empty list in its place.
     */
    public void setRecords(List<RecordModel> records) {
        this.records = records;
    }

    /**
     * Carries the same null guard as getRecords and appends at the end, so indexes follow
     * insertion order.
     */
    public void addRecord(RecordModel recordModel) {
        if (records == null) records = new ArrayList<>();
        records.add(recordModel);
    }

    /**
     * Goes through getRecords, so a null list becomes empty instead of causing a
     * NullPointerException; any index on an empty list, for example 0, throws
     * IndexOutOfBoundsException.
     */
    public RecordModel getRecord(int index) throws IndexOutOfBoundsException {
        return getRecords().get(index);
    }

    public boolean isSummer() {
        return isSummer;
    }

    public void setSummer(boolean summer) {
        isSummer = summer;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public boolean isManualMode() {
        return manualMode;
    }

    public boolean isManualModePrev() {
        return manualModePrev;
    }

    public void setManualMode(boolean manualMode) {
        this.manualMode = manualMode;
    }

    public void setManualModePrev(boolean manualModePrev) {
        this.manualModePrev = manualModePrev;
    }

    public boolean isSetContrast() {
        return isSetContrast;
    }

    public void setSetContrast(boolean setContrast) {
        isSetContrast = setContrast;
    }

    public boolean isSetCorrectTime() {
        return isSetCorrectTime;
    }

    public void setSetCorrectTime(boolean setCorrectTime) {
        isSetCorrectTime = setCorrectTime;
    }

    public boolean isSetMode() {
        return isSetMode;
    }

    public void setSetMode(boolean setMode) {
        isSetMode = setMode;
    }

    public boolean isSetTimeMode() {
        return isSetTimeMode;
    }

    public void setSetTimeMode(boolean setTimeMode) {
        isSetTimeMode = setTimeMode;
    }

    public int getCorrectionTime() {
        return correctionTime;
    }

    public void setCorrectionTime(int correctionTime) {
        this.correctionTime = correctionTime;
    }

    public int getDst() {
        return dst;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public boolean isSetActullDate() {
        return isSetActullDate;
    }

    /**
     * Unlike the other flag setters, this one is named without the extra "Set"; it still writes
     * isSetActullDate.
     */
    public void setActullDate(boolean setActullDate) {
        isSetActullDate = setActullDate;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Same lazy creation as getRecords, which matters most here because recordsSecond has no
     * initialiser.
     */
    public List<RecordModel> getRecordsSecond() {
        if (this.recordsSecond == null)
            this.recordsSecond = new ArrayList<>();
        return this.recordsSecond;
    }

    /**
     * Accepts null; getRecordsSecond recreates an empty list on its next call.
     */
    public void setRecordsSecond(List<RecordModel> recordsSecond) {
        this.recordsSecond = recordsSecond;
    }

    public boolean isStateSecond() {
        return stateSecond;
    }

    public void setStateSecond(boolean stateSecond) {
        this.stateSecond = stateSecond;
    }

    public boolean isManualModeSecond() {
        return manualModeSecond;
    }

    public boolean isManualModeSecondPrev() {
        return manualModeSecondPrev;
    }

    public void setManualModeSecond(boolean manualModeSecond) {
        this.manualModeSecond = manualModeSecond;
    }

    public void setManualModeSecondPrev(boolean manualModeSecondPrev) {
        this.manualModeSecondPrev = manualModeSecondPrev;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isSetModeSecond() {
        return isSetModeSecond;
    }

    public void setSetModeSecond(boolean setModeSecond) {
        isSetModeSecond = setModeSecond;
    }

    public CountryEnum getCountryEnum() {
        return countryEnum;
    }

    public void setCountryEnum(CountryEnum countryEnum) {
        this.countryEnum = countryEnum;
    }

    public int getTownCode() {
        return townCode;
    }

    public void setTownCode(int townCode) {
        this.townCode = townCode;
    }

    public int getLatMin() {
        return latMin;
    }

    public void setLatMin(int latMin) {
        this.latMin = latMin;
    }

    public int getLatDeg() {
        return latDeg;
    }

    public void setLatDeg(int latDeg) {
        this.latDeg = latDeg;
    }

    public int getLongMin() {
        return longMin;
    }

    public void setLongMin(int longMin) {
        this.longMin = longMin;
    }

    public int getLongDeg() {
        return longDeg;
    }

    public void setLongDeg(int longDeg) {
        this.longDeg = longDeg;
    }

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public boolean isControlModeWeekly() {
        return controlModeWeekly;
    }

    public void setControlModeWeekly(boolean controlModeWeekly) {
        this.controlModeWeekly = controlModeWeekly;
    }

    public boolean isControlModeWeeklySecond() {
        return controlModeWeeklySecond;
    }

    public void setControlModeWeeklySecond(boolean controlModeWeeklySecond) {
        this.controlModeWeeklySecond = controlModeWeeklySecond;
    }

    public boolean isControlModeWeeklyPrev() {
        return controlModeWeeklyPrev;
    }

    public void setControlModeWeeklyPrev(boolean controlModeWeeklyPrev) {
        this.controlModeWeeklyPrev = controlModeWeeklyPrev;
    }

    public boolean isControlModeWeeklySecondPrev() {
        return controlModeWeeklySecondPrev;
    }

    public void setControlModeWeeklySecondPrev(boolean controlModeWeeklySecondPrev) {
        this.controlModeWeeklySecondPrev = controlModeWeeklySecondPrev;
    }

    public boolean isSetModeControl() {
        return isSetModeControl;
    }

    public void setSetModeControl(boolean setModeControl) {
        isSetModeControl = setModeControl;
    }

    public boolean isSetModeControlSecond() {
        return isSetModeControlSecond;
    }

    public void setSetModeControlSecond(boolean setModeControlSecond) {
        isSetModeControlSecond = setModeControlSecond;
    }

    public boolean isSetControlModeControl() {
        return isSetControlModeControl;
    }

    public void setSetControlModeControl(boolean setControlModeControl) {
        isSetControlModeControl = setControlModeControl;
    }

    public boolean isSetControlModeControlSecond() {
        return isSetControlModeControlSecond;
    }

    public void setSetControlModeControlSecond(boolean setControlModeControlSecond) {
        isSetControlModeControlSecond = setControlModeControlSecond;
    }

    /**
     * Returns the live list; with no setter, mutating it is the only way to change its contents
     * from outside.
     */
    public List<RecordModel> getExceptionChn1() {
        return exceptionChn1;
    }

    public List<RecordModel> getExceptionChn2() {
        return exceptionChn2;
    }

    public Power getPower() {
        return power;
    }

    public void setPower(Power power) {
        this.power = power;
    }

    public Power getPowerSecond() {
        return powerSecond;
    }

    public void setPowerSecond(Power powerSecond) {
        this.powerSecond = powerSecond;
    }

    /**
     * Returns the live map, so callers put entries directly; setDefaultValue swaps in a new empty
     * map.
     */
    public HashMap<Integer, Power> getDaysPower() {
        return daysPower;
    }

    public void setDaysPower(HashMap<Integer, Power> daysPower) {
        this.daysPower = daysPower;
    }

    public HashMap<Integer, Power> getDaysPowerSecond() {
        return daysPowerSecond;
    }

    public void setDaysPowerSecond(HashMap<Integer, Power> daysPowerSecond) {
        this.daysPowerSecond = daysPowerSecond;
    }

    /**
     * Boolean half of the overloaded pin pair, writing isPin.
     */
    public boolean isPin() {
        return isPin;
    }

    public void setPin(boolean pin) {
        isPin = pin;
    }

    public int getPin() {
        return pin;
    }

    /**
     * Int half of the overloaded pin pair, writing pin; Java picks the overload from the argument
     * type.
     */
    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getWorkTimeLimitation() {
        return workTimeLimitation;
    }

    public void setWorkTimeLimitation(int workTimeLimitation) {
        this.workTimeLimitation = workTimeLimitation;
    }

    public boolean isWorkTimeLimitation() {
        return isWorkTimeLimitation;
    }

    public void setWorkTimeLimitation(boolean workTimeLimitation) {
        isWorkTimeLimitation = workTimeLimitation;
    }

    public boolean isAutomaticTimeMode() {
        return isAutomaticTimeMode;
    }

    public void setAutomaticTimeMode(boolean automaticTimeMode) {
        isAutomaticTimeMode = automaticTimeMode;
    }

    public boolean isAutomaticTime() {
        return isAutomaticTime;
    }

    public void setAutomaticTime(boolean automaticTime) {
        isAutomaticTime = automaticTime;
    }

    public boolean isLightScreenActive() {
        return isLightScreenActive;
    }

    public void setLightScreenActive(boolean lightScreenActive) {
        isLightScreenActive = lightScreenActive;
    }

    public int getLightScreenActive() {
        return lightScreenActive;
    }

    public void setLightScreenActive(int lightScreenActive) {
        this.lightScreenActive = lightScreenActive;
    }

    public boolean isLightScreenInactive() {
        return isLightScreenInactive;
    }

    public void setLightScreenInactive(boolean lightScreenInactive) {
        isLightScreenInactive = lightScreenInactive;
    }

    public int getLightScreenInactive() {
        return lightScreenInactive;
    }

    public void setLightScreenInactive(int lightScreenInactive) {
        this.lightScreenInactive = lightScreenInactive;
    }

    /**
     * Returns the live list, which holds seven default entries unless it has been replaced.
     */
    public ArrayList<DateRange> getDateRanges() {
        return dateRanges;
    }

    public void setDateRanges(ArrayList<DateRange> dateRanges) {
        this.dateRanges = dateRanges;
    }

    public ArrayList<HolidayDate> getHolidayDates() {
        return holidayDates;
    }

    public void setHolidayDates(ArrayList<HolidayDate> holidayDates) {
        this.holidayDates = holidayDates;
    }

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(ArrayList<Program> programs) {
        this.programs = programs;
    }

    /**
     * May return null before setStatistic or setDefaultValue has run.
     */
    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Resets the location, power, per-key power, exception, pin, work-time, automatic-time,
     * screen, date-range, holiday, program and statistic state to fresh defaults. Serial number,
     * device, deviceId, records, the state and manual-mode flags, the clock fields, dst,
     * correctionTime, utc, battery and the flat fields are left unchanged. Every collection and
     * Power is replaced with a new object rather than cleared, so references that callers took
     * earlier stop reflecting the model.
     */
    public void setDefaultValue(){
        this.countryEnum = CountryEnum.POL;
        this.townCode = 41;
        this.latDeg = 0;
        this.latMin = 0;
        this.longDeg = 0;
        this.longMin = 0;
        this.power = new Power();
        this.powerSecond = new Power();
        // Both channels come out of a reset with weekly control mode on, although the fields start
        // false on a new instance.
        this.controlModeWeekly = true;
        this.controlModeWeeklySecond = true;
        this.exceptionChn1 = new ArrayList<>();
        this.exceptionChn2 = new ArrayList<>();
        this.daysPower = new HashMap<>();
        this.daysPowerSecond = new HashMap<>();
        this.isPin = false;
        this.pin = 0;
        this.workTimeLimitation = 0;
        this.isWorkTimeLimitation = false;
        this.isAutomaticTimeMode = false;
        this.isAutomaticTime = false;
        this.isLightScreenActive = false;
        this.lightScreenActive = 0;
        this.isLightScreenInactive = false;
        this.lightScreenInactive = 0;
        // Seven new default entries, the same as on a new instance.
        this.dateRanges = getDefault();
        this.holidayDates = new ArrayList<>();
        this.programs = new ArrayList<>();
        // A new Statistic here means getStatistic returns a non-null value after a reset.
        this.statistic = new Statistic();
    }

    /**
     * Works on each channel on its own and only when that channel's Power is null; an existing
     * Power is never overwritten, even when the flat fields hold different values. The flat fields
     * are copied, never cleared, and the enum ones pass through as they are, so a mode missing
     * from the input gives a Power with a null mode. For example, with power null and p1On 5,
     * onValue 30 and onMode USER, the new Power gets P1On 5, OnValue 30 and OnMode USER.
     */
    public void changePrivateFieldToObject() {
        if(this.power == null){
            Power power = new Power();
            power.setP1On(this.p1On);
            power.setP2On(this.p2On);
            power.setP1Off(this.p1Off);
            power.setP2Off(this.p2Off);

            power.setOnValue(this.onValue);
            power.setOffValue(this.offValue);

            power.setOnMode(this.onMode);
            power.setOffMode(this.offMode);
            power.setOnModeUnit(this.onModeUnit);
            power.setOffModeUnit(this.offModeUnit);

            this.power = power;
        }

        // Same mapping for the second channel, taking its values from the chn2* fields; chn2OnUnit
        // and chn2OffUnit feed setOnModeUnit and setOffModeUnit.
        if(this.powerSecond == null){
            Power power = new Power();
            power.setP1On(this.chn2P1On);
            power.setP2On(this.chn2P2On);
            power.setP1Off(this.chn2P1Off);
            power.setP2Off(this.chn2P2Off);

            power.setOnValue(this.chn2OnValue);
            power.setOffValue(this.chn2OffValue);

            power.setOnMode(this.chn2OnMode);
            power.setOffMode(this.chn2OffMode);
            power.setOnModeUnit(this.chn2OnUnit);
            power.setOffModeUnit(this.chn2OffUnit);

            this.powerSecond = power;
        }
    }

    /**
     * Concatenates nearly every field, including nested lists, maps and Power through their own
     * toString, so the output grows with the number of records. statistic and battery are not
     * included, and pin is wrapped in quotes even though it is an int.
     */
    @Override
    public String toString() {
        return "DeviceModel{" +
                "serialNumber='" + serialNumber + '\'' +
                ", device='" + device + '\'' +
                ", deviceId=" + deviceId +
                ", softVersion='" + softVersion + '\'' +
                ", contrast=" + contrast +
                ", dateProdution='" + dateProdution + '\'' +
                ", records=" + records +
                ", recordsSecond=" + recordsSecond +
                ", isSummer=" + isSummer +
                ", isSetContrast=" + isSetContrast +
                ", isSetCorrectTime=" + isSetCorrectTime +
                ", isSetMode=" + isSetMode +
                ", isSetModeSecond=" + isSetModeSecond +
                ", isSetModeControl=" + isSetModeControl +
                ", isSetModeControlSecond=" + isSetModeControlSecond +
                ", isSetControlModeControl=" + isSetControlModeControl +
                ", isSetControlModeControlSecond=" + isSetControlModeControlSecond +
                ", isSetTimeMode=" + isSetTimeMode +
                ", isSetActullDate=" + isSetActullDate +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", minute=" + minute +
                ", second=" + second +
                ", state=" + state +
                ", stateSecond=" + stateSecond +
                ", manualMode=" + manualMode +
                ", manualModePrev=" + manualModePrev +
                ", manualModeSecond=" + manualModeSecond +
                ", manualModeSecondPrev=" + manualModeSecondPrev +
                ", controlModeWeekly=" + controlModeWeekly +
                ", controlModeWeeklyPrev=" + controlModeWeeklyPrev +
                ", controlModeWeeklySecond=" + controlModeWeeklySecond +
                ", controlModeWeeklySecondPrev=" + controlModeWeeklySecondPrev +
                ", dst=" + dst +
                ", correctionTime=" + correctionTime +
                ", countryEnum=" + countryEnum +
                ", townCode=" + townCode +
                ", power=" + power +
                ", powerSecond=" + powerSecond +
                ", onMode=" + onMode +
                ", offMode=" + offMode +
                ", onModeUnit=" + onModeUnit +
                ", offModeUnit=" + offModeUnit +
                ", onValue=" + onValue +
                ", offValue=" + offValue +
                ", longDeg=" + longDeg +
                ", longMin=" + longMin +
                ", latDeg=" + latDeg +
                ", latMin=" + latMin +
                ", utc=" + utc +
                ", p1On=" + p1On +
                ", p1Off=" + p1Off +
                ", p2On=" + p2On +
                ", p2Off=" + p2Off +
                ", chn2OnMode=" + chn2OnMode +
                ", chn2OnUnit=" + chn2OnUnit +
                ", chn2OnValue=" + chn2OnValue +
                ", chn2OffMode=" + chn2OffMode +
                ", chn2OffUnit=" + chn2OffUnit +
                ", chn2OffValue=" + chn2OffValue +
                ", chn2P1On=" + chn2P1On +
                ", chn2P1Off=" + chn2P1Off +
                ", chn2P2On=" + chn2P2On +
                ", chn2P2Off=" + chn2P2Off +
                ", exceptionChn1=" + exceptionChn1 +
                ", exceptionChn2=" + exceptionChn2 +
                ", daysPower=" + daysPower +
                ", daysPowerSecond=" + daysPowerSecond +
                ", isPin=" + isPin +
                ", pin='" + pin + '\'' +
                ", workTimeLimitation=" + workTimeLimitation +
                ", isWorkTimeLimitation=" + isWorkTimeLimitation +
                ", isAutomaticTimeMode=" + isAutomaticTimeMode +
                ", isAutomaticTime=" + isAutomaticTime +
                ", isLightScreenActive=" + isLightScreenActive +
                ", lightScreenActive=" + lightScreenActive +
                ", isLightScreenInactive=" + isLightScreenInactive +
                ", lightScreenInactive=" + lightScreenInactive +
                ", dateRanges=" + dateRanges +
                ", holidayDates=" + holidayDates +
                ", programs=" + programs +
                '}';
    }
}
