/*
 * Serializable, mutable month and day pair with no year; values are stored unchecked.
 */
package pl.com.fenvovex.clockprogramer.shared.model.pcz528

import kotlinx.serialization.Serializable

@Serializable
data class HolidayDate(
    var month: Int,
    var day: Int
)
