/*
 * Contract for a block writer that is set up for one DeviceType and writes a single block,
 * returning success as a Boolean.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

import pl.com.fenvovex.clockprogramer.shared.DeviceType

interface BlockWriter {
    fun init(deviceType: DeviceType)
    fun saveBlock(_WriteSingleBlockAnswer: ByteArray?, _addressStart: ByteArray, _dataToWrite: ByteArray): Boolean
}
