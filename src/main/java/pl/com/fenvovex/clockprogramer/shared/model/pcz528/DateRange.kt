/*
 * Serializable, mutable span from a start month and day to an end month and day, with no year and
 * no checks.
 */
package pl.com.fenvovex.clockprogramer.shared.model.pcz528

import kotlinx.serialization.Serializable

@Serializable
data class DateRange(
    var startMonth: Int,
    var startDay: Int,
    var endMonth: Int,
    var endDay: Int
)
