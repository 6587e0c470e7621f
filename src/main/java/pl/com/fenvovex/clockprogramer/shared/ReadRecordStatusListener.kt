/*
 * Callback that receives read progress as a count against a total.
 */
package pl.com.fenvovex.clockprogramer.shared

interface ReadRecordStatusListener {

    fun onRead(progress: Int, total: Int)

}
