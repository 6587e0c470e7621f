/*
 * Tag operations for reading blocks, presenting a password, checking device support and getting
 * system info, plus the detected device type.
 */
package pl.com.fenvovex.clockprogramer.shared

interface NFCConnection {
    fun sendReadSingleBlockCommand(startAddress: ByteArray): ByteArray
    fun sendReadMultipleBlockCommand(startAddress: ByteArray, numberOfblock: Byte): ByteArray
    fun sendPresentPasswordCommand(passwordId: Byte, password: ByteArray): ByteArray

    fun checkIsSupportedDevice(): Boolean
    val deviceType: DeviceType
    fun sendGetSystemInfoCommandCustom(): ByteArray?
}
