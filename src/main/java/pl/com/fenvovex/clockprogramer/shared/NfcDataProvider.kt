/*
 * Per-chip read, write and password operations plus the system-info frame, and a byte-to-hex
 * helper.
 */
package pl.com.fenvovex.clockprogramer.shared

interface NfcDataProvider {
    fun presentPassword(passwordId:Byte): ByteArray
    fun write(startAddress: ByteArray, data: ByteArray):ByteArray
    fun readBlocks(startAddress: ByteArray, numberOfblock: Byte): ByteArray
    fun readBlock(startAddress: ByteArray): ByteArray
    fun sendGetSystemInfoCommandFrame(): ByteArray
}

/**
 * Negative bytes format as their unsigned value, so -1 gives "ff".
 */
fun ByteArray.toHex(): String = joinToString(separator = "") { "%02x".format(it) }
private fun Byte.toHex(): String = toString(16).padStart(2, '0')
