/*
 * Reads each field from a new Calendar, so values from separate calls come from separate instants.
 */
package pl.com.fenvovex.clockprogramer.shared

import java.util.Calendar

class DateTimeProviderImpl: DateTimeProvider {
    override fun getYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    /**
     * Calendar.MONTH counts from 0, so January gives 0 and December 11.
     */
    override fun getMonth(): Int {
        return Calendar.getInstance().get(Calendar.MONTH)
    }

    override fun getDay(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    }

    override fun getHour(): Int {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }

    override fun getMinute(): Int {
        return Calendar.getInstance().get(Calendar.MINUTE)
    }

    override fun getSec(): Int {
        return Calendar.getInstance().get(Calendar.SECOND)
    }

}
