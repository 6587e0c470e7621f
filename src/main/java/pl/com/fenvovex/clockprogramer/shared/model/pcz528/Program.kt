/*
 * Holds one program's settings as mutable fields and is marked for kotlinx serialization. Equality
 * and hashing both use all nine fields, so two instances with the same settings are treated as the
 * same value. toString prints every field in declaration order.
 */
package pl.com.fenvovex.clockprogramer.shared.model.pcz528

import kotlinx.serialization.Serializable
import pl.com.fenvovex.clockprogramer.shared.model.RecordDays

@Serializable
class Program {

    var stateOn: Boolean = false
    var days: RecordDays = RecordDays()
    var pos: Int = 0
    var typeTimeOfExecution: Boolean = false
    var timeMinutes: Int = 0
    var timeCorrect: Int = 0
    var timePoint: Int = 0
    /**
     * Defaults to -1, not 0 like the other Int fields, so a new instance differs from one whose
     * rangeDatePos is set to 0.
     */
    var rangeDatePos: Int = -1
    var freeDay: Boolean = false

    override fun toString(): String {

        // The timePoint value appears in this output under the label timeMode.
        return "Program{" +
            "stateOn=$stateOn" +
            ", days=$days" +
            ", pos=$pos" +
            ", typeTimeOfExecution=$typeTimeOfExecution" +
            ", timeMinutes=$timeMinutes" +
            ", timeCorrect=$timeCorrect" +
            ", timeMode=$timePoint" +
            ", rangeDatePos=$rangeDatePos" +
            ", freeDay=$freeDay" +
            '}'
    }

    /**
     * Compares every field, using RecordDays.equals for days. Any field added here must also be
     * added to hashCode to keep equal objects hashing alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Program) return false
        if (stateOn != other.stateOn) return false
        if (days != other.days) return false
        if (pos != other.pos) return false
        if (typeTimeOfExecution != other.typeTimeOfExecution) return false
        if (timeMinutes != other.timeMinutes) return false
        if (timeCorrect != other.timeCorrect) return false
        if (timePoint != other.timePoint) return false
        if (rangeDatePos != other.rangeDatePos) return false
        return freeDay == other.freeDay
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals, multiplying by 31 before adding each one.
        var result = stateOn.hashCode()
        result = 31 * result + days.hashCode()
        result = 31 * result + pos
        result = 31 * result + typeTimeOfExecution.hashCode()
        result = 31 * result + timeMinutes
        result = 31 * result + timeCorrect
        result = 31 * result + timePoint
        result = 31 * result + rangeDatePos
        result = 31 * result + freeDay.hashCode()
        return result
    }

}
