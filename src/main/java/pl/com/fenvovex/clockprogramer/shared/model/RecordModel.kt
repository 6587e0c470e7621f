/*
 * Holds one serializable schedule record: on/off state, start and end minute values, a RecordDays
 * set, a name, a position and two flags. The constructors either build an empty record with a
 * fresh RecordDays or set every scheduling field at once. checkDay then answers whether a given
 * day number is enabled in that set.
 */
package pl.com.fenvovex.clockprogramer.shared.model

import kotlinx.serialization.Serializable

@Serializable
class RecordModel {
    var isStateOn: Boolean = false
    var timeMinutes: Int = 0
    var timeEndMinutes: Int = 0
    var days: RecordDays
    var recordName: String? = null
    var pos: Int = 0
    var isActual: Boolean = false
    var isActive: Boolean = true
        /**
         * Outside this class, isActive can only be read, so the six-argument constructor is the
         * only way to set it.
         */
        private set
    /**
     * Always 0, since no constructor assigns it.
     */
    val channel: Byte = 0

    constructor() {
        days = RecordDays()
    }

    constructor(recordName: String?) {
        this.recordName = recordName
        days = RecordDays()
    }

    /**
     * Delegates with timeEndMinutes fixed at 0.
     */
    constructor(
        stateOn: Boolean,
        timeMinutes: Int,
        days: RecordDays,
        isActual: Boolean,
        active: Boolean
    ) : this(stateOn, timeMinutes, 0, days, isActual, active)

    constructor(
        stateOn: Boolean,
        timeMinutes: Int,
        timeEndMinutes: Int,
        days: RecordDays,
        isActual: Boolean,
        active: Boolean
    ) {
        isStateOn = stateOn
        this.timeMinutes = timeMinutes
        this.timeEndMinutes = timeEndMinutes
        this.days = days
        this.isActual = isActual
        isActive = active
    }

    override fun toString(): String {
        return "RecordModel{" +
                "stateOn=" + isStateOn +
                ", timeMinutes=" + timeMinutes +
                ", timeEndMinutes=" + timeEndMinutes +
                ", days=" + days +
                ", recordName='" + recordName + '\'' +
                ", pos=" + pos +
                ", isActual=" + isActual +
                ", active=" + isActive +
                ", channel=" + channel +
                '}'
    }

    /**
     * Day 1 is Monday through 7 Sunday, so checkDay(3) reads isWednesday; 0, 8 or negatives return
     * false.
     */
    fun checkDay(day: Int): Boolean {
        when (day) {
            1 -> if (days.isMonday) return true
            2 -> if (days.isTuesday) return true
            3 -> if (days.isWednesday) return true
            4 -> if (days.isThursday) return true
            5 -> if (days.isFriday) return true
            6 -> if (days.isSaturday) return true
            7 -> if (days.isSunday) return true
        }
        return false
    }

    companion object {
        // Serialization version ID
        const val serialversionuid = -4631598862872134799L
    }
}
