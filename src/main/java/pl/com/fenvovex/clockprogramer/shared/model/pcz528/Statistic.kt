/*
 * Holds serializable device statistics: day, all, user and remainingTime start at -1, and months
 * starts as twelve zeros. Equality and hashing cover all five fields, and months are compared by
 * content, so two instances with the same values are equal.
 */
package pl.com.fenvovex.clockprogramer.shared.model.pcz528

import kotlinx.serialization.Serializable

@Serializable
class Statistic {
    var day: Int = -1
    var all: Int = -1
    var user: Int = -1
    var remainingTime: Int = -1
    /**
     * Starts with exactly twelve entries. Because equals compares lists element by element, both
     * the order and the size of the entries matter.
     */
    var months: MutableList<Int> = mutableListOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    override fun toString(): String {
        return "Statistic{day=$day, all=$all, user=$user, remainingTime=$remainingTime, months=$months}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Statistic) return false
        if (day != other.day) return false
        if (all != other.all) return false
        if (user != other.user) return false
        if (remainingTime != other.remainingTime) return false
        if (months != other.months) return false
        return true
    }

    override fun hashCode(): Int {
        return (((day * 31 + all) * 31 + user) * 31 + remainingTime) * 31 + months.hashCode()
    }
}
