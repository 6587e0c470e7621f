/*
 * Callbacks for a write: progress as a percentage, completion, or one error reason.
 */
package pl.com.fenvovex.clockprogramer.shared

interface WriteStatusChangeListener {

    fun onError(errorStatus: WriteErrorStatus)

    fun onProgressChange(percentage: Int)

    fun onWriteFinished()

}
