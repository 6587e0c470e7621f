/*
 * Callbacks for tag decoding: the result, an error status, a PIN request carrying the read blocks,
 * and read and decode progress.
 */
package pl.com.fenvovex.clockprogramer.shared

import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

interface DecoderTagResultListener {
    fun onResult(deviceModel: DeviceModel?)
    fun onError(status:DecodeErrorStatus)
    fun onPinRequired(deviceModel: DeviceModel, blocks: List<ByteArray>)
    fun onTagDecodeProgressChange(percent: Int)
    fun onTagReadProgressChange(percent: Int)
}
