/*
 * Declares the read and write entry points for a device over an NFCConnection. Each has a matching
 * stop call and reports through a listener that may be null.
 */
package pl.com.fenvovex.clockprogramer.shared

import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

interface PczService{

    fun read(decoderListener: DecoderTagResultListener?, nfcConnection: NFCConnection, pinSession: Int)

    fun stopRead()

    fun write(deviceModel: DeviceModel, writeListener: WriteStatusChangeListener?, nfcConnection: NFCConnection, blockWriter: BlockWriter, pinSession: Int, startFromLastSuccessIndex: Boolean)

    fun stopWrite()
}
