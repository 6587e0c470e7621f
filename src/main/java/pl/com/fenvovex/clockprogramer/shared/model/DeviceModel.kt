/*
 * Holds the settings and readings of one two-relay device in mutable, serializable fields:
 * identity strings, date and time, mode flags, per-channel power settings, exception records,
 * per-day power maps, date ranges, holiday dates, programs and a statistic. The channel 1 on/off
 * modes, units and values are read-only outside the class, and the channel 2 counterparts and all
 * p1/p2 values are fully private. changePrivateFieldToObject copies these flat values into fresh
 * Power objects for power and powerSecond, so it must run after they are filled and before power
 * or powerSecond is read. setDefaultValue resets only part of the state, and the init block and
 * setDefaultValue both rebuild the same seven date ranges.
 */
package pl.com.fenvovex.clockprogramer.shared.model

import kotlinx.serialization.Serializable
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.DateRange
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.HolidayDate
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.Program
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.Statistic

@Serializable
class DeviceModel {

    var serialNumber: String? = null
    var device: String? = null

    /**
     * Starts at 0x15, and setDefaultValue leaves it unchanged.
     */
    var deviceId = 0x15

    var softVersion: String? = null
    var contrast: Int = 0
    var dateProdution: String? = null

    /**
     * Only records is reached through addRecord and getRecord; recordsSecond is a read-only List
     * that must be replaced as a whole.
     */
    var records: MutableList<RecordModel> = mutableListOf()
    var recordsSecond: List<RecordModel> = listOf()

    var isSummer = false
    var isSetContrast = false
    var isSetCorrectTime = false
    var isSetMode = false
    var isSetModeSecond = false
    var isSetModeControl = false
    var isSetModeControlSecond = false
    var isSetControlModeControl = false
    var isSetControlModeControlSecond = false
    var isSetTimeMode = false
    var isSetActullDate = false

    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var hour: Int = 0
    var minute: Int = 0
    var second: Int = 0
    var isState = false
    var isStateSecond = false
    var isManualMode = false
    var isManualModePrev = false
    var isManualModeSecond = false
    var isManualModeSecondPrev = false
    var isControlModeWeekly = false
    var isControlModeWeeklyPrev = false

    // weekly control mode for the second relay
    var isControlModeWeeklySecond = false
    var isControlModeWeeklySecondPrev = false

    var dst: Int = 0
    var correctionTime: Int = 0

    /**
     * Nullable by type, yet it starts as POL with townCode 41, and setDefaultValue restores
     * exactly that pair.
     */
    var countryEnum: CountryEnum? = CountryEnum.POL
    var townCode: Int = 41

    /**
     * Power settings for relay 1.
     */
    var power = Power()
    /**
     * Power settings for relay 2.
     */
    var powerSecond = Power()

    /**
     * [pl.com.fenvovex.clockprogramer.shared.model.OnMode]
     */
    var onMode: OnMode? = null
        /**
         * No code in this class assigns this or the other privately set mode, unit and value
         * fields; changePrivateFieldToObject only reads them into power.
         */
        private set

    /**
     * [pl.com.fenvovex.clockprogramer.shared.model.OffMode]
     */
    var offMode: OffMode? = null
        private set

    /**
     * [pl.com.fenvovex.clockprogramer.shared.model.OnOffModeUnit]
     */
    var onModeUnit: OnOffModeUnit? = null
        private set

    /**
     * [pl.com.fenvovex.clockprogramer.shared.model.OnOffModeUnit]
     */
    var offModeUnit: OnOffModeUnit? = null
        private set

    var onValue: Int = 0
        private set

    var offValue: Int = 0
        private set

    /**
     * These coordinate defaults apply only to a new instance; setDefaultValue sets all four to 0
     * and leaves utc at whatever it holds.
     */
    var longDeg: Int = 19
    var longMin: Int = 27
    var latDeg: Int = 51
    var latMin: Int = 46
    var utc: Int = 10
    /**
     * Flat channel 1 timing values with no accessor; they leave the object only through
     * changePrivateFieldToObject and toString.
     */
    private var p1On: Int = 0
    private var p1Off: Int = 0
    private var p2On: Int = 0
    private var p2Off: Int = 0

    // channel 2 start
    private var chn2OnMode: OnMode? = null
    private var chn2OnUnit: OnOffModeUnit? = null
    private var chn2OnValue: Int = 0
    private var chn2OffMode: OffMode? = null
    private var chn2OffUnit: OnOffModeUnit? = null
    private var chn2OffValue: Int = 0
    private var chn2P1On: Int = 0
    private var chn2P1Off: Int = 0
    private var chn2P2On: Int = 0
    private var chn2P2Off: Int = 0
    // channel 2 end

    /**
     * Exceptions for relay 1.
     */
    var exceptionChn1: MutableList<RecordModel> = mutableListOf()
        /**
         * setDefaultValue swaps in a new empty list instead of clearing this one, so a caller
         * holding the old reference keeps the old exceptions.
         */
        private set

    /**
     * Exceptions for relay 2.
     */
    var exceptionChn2: MutableList<RecordModel> = mutableListOf()
        private set

    /**
     * Power settings per day for relay 1.
     */
    var daysPower: HashMap<Int, Power> = HashMap()

    /**
     * Power settings per day for relay 2.
     */
    var daysPowerSecond: HashMap<Int, Power> = HashMap()

    // pin
    var isPin = false
    /**
     * Stored as an Int, but toString wraps it in quotes like the string fields.
     */
    var pin: Int = 0

    var workTimeLimitation = 0

    var isWorkTimeLimitation = false
    var isAutomaticTimeMode = false
    var isAutomaticTime = false
    var isLightScreenActive = false

    var lightScreenActive = 0
    var isLightScreenInactive = false

    var lightScreenInactive = 0
    /**
     * Neither setDefaultValue nor toString touches battery.
     */
    var battery = 0x00

    var dateRanges: MutableList<DateRange> = mutableListOf()
    var holidayDates: ArrayList<HolidayDate> = ArrayList()
    var programs: ArrayList<Program> = ArrayList()
    var statistic: Statistic? = null

    /**
     * The range 0..6 is inclusive, so seven DateRange(1, 1, 12, 31) entries are added;
     * setDefaultValue repeats this loop, and the two must stay in step if the count or bounds
     * change.
     */
    init {
        dateRanges = mutableListOf()
        for (i in 0..6) {
            dateRanges.add(DateRange(1, 1, 12, 31))
        }
    }

    /**
     * Appends without checking for duplicates, so adding the same RecordModel twice stores it
     * twice.
     */
    fun addRecord(recordModel: RecordModel) {
        records.add(recordModel)
    }

    /**
     * Index must be in 0 until records.size; with three records, index 3 or -1 throws
     * IndexOutOfBoundsException.
     */
    @Throws(IndexOutOfBoundsException::class)
    fun getRecord(index: Int): RecordModel {
        return records[index]
    }

    /**
     * Leaves identity, date and time, state, manual-mode and Prev flags, records, the mode fields,
     * utc and every private p1/p2 and channel 2 value untouched. A later
     * changePrivateFieldToObject therefore rebuilds power and powerSecond from those kept flat
     * values rather than leaving them empty.
     */
    fun setDefaultValue() {
        countryEnum = CountryEnum.POL
        townCode = 41
        latDeg = 0
        latMin = 0
        longDeg = 0
        longMin = 0
        power = Power()
        powerSecond = Power()
        // Only the current weekly flags become true; isControlModeWeeklyPrev and
        // isControlModeWeeklySecondPrev keep their old values.
        isControlModeWeekly = true
        isControlModeWeeklySecond = true
        exceptionChn1 = mutableListOf()
        exceptionChn2 = mutableListOf()
        daysPower = HashMap()
        daysPowerSecond = HashMap()
        isPin = false
        pin = 0
        workTimeLimitation = 0
        isWorkTimeLimitation = false
        isAutomaticTimeMode = false
        isAutomaticTime = false
        isLightScreenActive = false
        lightScreenActive = 0
        isLightScreenInactive = false
        lightScreenInactive = 0
        // Rebuilt here just as in init, so the seven default ranges replace any edited ones.
        dateRanges = mutableListOf()
        for (i in 0..6) {
            dateRanges.add(DateRange(1, 1, 12, 31))
        }
        holidayDates = ArrayList()
        programs = ArrayList()
        // Unlike a new instance, where statistic is null, a reset object always has a non-null
        // Statistic.
        statistic = Statistic()
    }

    /**
     * Builds the power settings of both channels from the flat private fields.
     */
    fun changePrivateFieldToObject() {
        // Builds a new Power instead of mutating the current one, so any reference to the previous
        // power object keeps its old values.
        val power = Power()
        power.p1On = p1On
        power.p2On = p2On
        power.p1Off = p1Off
        power.p2Off = p2Off
        power.onValue = onValue
        power.offValue = offValue
        power.onMode = onMode
        power.offMode = offMode
        power.onModeUnit = onModeUnit
        power.offModeUnit = offModeUnit
        this.power = power

        // Same copy for channel 2; each chn2 field goes to the matching Power property, for
        // example chn2P1Off to p1Off.
        val secondPower = Power()
        secondPower.p1On = chn2P1On
        secondPower.p2On = chn2P2On
        secondPower.p1Off = chn2P1Off
        secondPower.p2Off = chn2P2Off
        secondPower.onValue = chn2OnValue
        secondPower.offValue = chn2OffValue
        secondPower.onMode = chn2OnMode
        secondPower.offMode = chn2OffMode
        secondPower.onModeUnit = chn2OnUnit
        secondPower.offModeUnit = chn2OffUnit
        powerSecond = secondPower
    }

    /**
     * Lists almost every field, the private ones included, but leaves out battery and statistic.
     */
    override fun toString(): String {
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
            ", state=" + isState +
            ", stateSecond=" + isStateSecond +
            ", manualMode=" + isManualMode +
            ", manualModePrev=" + isManualModePrev +
            ", manualModeSecond=" + isManualModeSecond +
            ", manualModeSecondPrev=" + isManualModeSecondPrev +
            ", controlModeWeekly=" + isControlModeWeekly +
            ", controlModeWeeklyPrev=" + isControlModeWeeklyPrev +
            ", controlModeWeeklySecond=" + isControlModeWeeklySecond +
            ", controlModeWeeklySecondPrev=" + isControlModeWeeklySecondPrev +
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
            '}'
    }
}
