/*
 * Supplies the current date and time one field per call.
 */
package pl.com.fenvovex.clockprogramer.shared

interface DateTimeProvider {
    fun getYear(): Int
    fun getMonth(): Int
    fun getDay(): Int
    fun getHour(): Int
    fun getMinute(): Int
    fun getSec(): Int
}
