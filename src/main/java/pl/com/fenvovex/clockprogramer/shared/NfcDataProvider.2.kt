package pl.com.fenvovex.clockprogramer.shared

/**
 * All methods except sendGetSystemInfoCommandFrame, which only builds a frame, return raw tag
 * responses.
 */
interface NfcDataProvider {
    fun presentPassword(password: Byte): ByteArray

    fun readBlocks(startAddress: ByteArray, numberOfblock: Byte): ByteArray

    fun readBlock(startAddress: ByteArray): ByteArray
    fun write(startAddress: ByteArray, data: ByteArray): ByteArray

    fun sendGetSystemInfoCommandFrame(): ByteArray

}

/**
 * For example, bytes 0x00, 0xFF give "00ff".
 */
fun ByteArray.toHex(): String = joinToString(separator = "") { "%02x".format(it) }
private fun Byte.toHex(): String = toString(16).padStart(2, '0')
