/*
 * Stores a serializable schedule as seven weekday flags plus a day and month, all unset by
 * default, and reports whether any of them selects a schedule.
 */
package pl.com.fenvovex.clockprogramer.shared.model

import kotlinx.serialization.Serializable

@Serializable
class RecordDays {
    var isMonday: Boolean = false
    var isTuesday: Boolean = false
    var isWednesday: Boolean = false
    var isThursday: Boolean = false
    var isFriday: Boolean = false
    var isSaturday: Boolean = false
    var isSunday: Boolean = false
    /**
     * The default of -1 marks day and month as unset, so a fresh instance fails the date check in
     * isCheckedSomeDays.
     */
    var day: Int = -1
    var month: Int = -1 // data działania alarmu

    override fun toString(): String {
        return ("RecordDays [monday=" + isMonday + ", tuesday=" + isTuesday + ", wednesday=" + isWednesday
                + ", thursday=" + isThursday + ", friday=" + isFriday + ", saturday=" + isSaturday + ", sunday="
                + isSunday + ", day=" + day + ", month=" + month + "]")
    }


    // True when any weekday is selected, or otherwise when day and month are both within range
    fun isCheckedSomeDays(): Boolean {
        // A single true weekday flag returns true without looking at day or month.
        return if (!this.isMonday && !this.isTuesday && !this.isWednesday && !this.isThursday
            && !this.isFriday && !this.isSaturday && !this.isSunday
        ) {
            // The checks are inclusive, so day 0 to 32 and month 0 to 13 pass; for example, day 32
            // with month 13 returns true.
            if (this.day < 0 || this.day > 32 || this.month < 0 || this.month > 13) {
                false
            } else {
                true
            }
        } else {
            true
        }
    }

    companion object {
        private const val serialVersionUID: Long = 5242345004447222599L
    }

}
