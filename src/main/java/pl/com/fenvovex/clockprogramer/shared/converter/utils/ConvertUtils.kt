/*
 * Helpers that read a big-endian int from exactly four bytes, a sign-magnitude value, single bits
 * and one-byte flags.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

import kotlin.experimental.and

object ConvertUtils {

    fun getIntFromFourBytes(b: ByteArray): Int {
        // Any length other than four throws.
        return if (b.size == 4) {
            var value = (b[0].toInt() and 0xFF) shl 24
            value = value or ((b[1].toInt() and 0xFF) shl 16)
            value = value or ((b[2].toInt() and 0xFF) shl 8)
            value = value or (b[3].toInt() and 0xFF)
            value
        } else {
            throw RuntimeException("Bad length for 24-byte array ")
        }
    }

    fun getValueWithSignModule(data: ByteArray): Int {
        val sign = getBit(data[0], 7)
        // Clears the sign bit in the caller's array itself; e.g. 80 00 00 05 returns -5 and leaves
        // 00 00 00 05 behind.
        data[0] = data[0] and 0x7F
        val value = getIntFromFourBytes(data)
        return if (sign != 1) value else value * -1
    }

    fun getBit(data: Byte, position: Int): Int {
        return (data.toInt() shr position) and 1
    }

    fun getBoolean(b:Byte): Boolean  {
        return b == 1.toByte()
    }

    fun getInt(b: Byte):Int  {
        return b.toInt()
    }

}
