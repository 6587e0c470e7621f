/*
 * Computes the one-byte check that ends each block written to the clock from six inputs: the
 * device number parsed from the device string, the two address bytes, and three data bytes.
 * addSettingCrc fills byte 3 of a settings block and also stores the block in list under its
 * address. generateRecordCRC rebuilds the record's bits from the model and fills byte 3 of the
 * record. Both finish in the same bitwise CRC loop, written once for Short and once for Char
 * input.
 */
package pl.com.fenvovex.clockprogramer.converter.utils

import pl.com.fenvovex.clockprogramer.model.RecordModel
import pl.com.fenvovex.clockprogramer.utils.CommonUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.SortedMap
import java.util.TreeMap

open class CrcUtils {
    @JvmField
    var list: SortedMap<Int, ByteArray> = TreeMap()

    fun addSettingCrc(data: ByteArray, address: ByteArray, device: String) {
        val b = ByteBuffer
                .wrap(data)
                .order(ByteOrder.BIG_ENDIAN)
                .int
        // b ushr 8 keeps bytes 0-2 as one 24-bit value, so the old byte 3 never enters the CRC.
        data[3] = generateSettingsCRC(b ushr 8, address, device)
        // Address bytes 0x00 0x2A give key 42; a second block for the same address replaces the
        // first.
        val key = ByteBuffer.wrap(byteArrayOf(0, 0, address[0], address[1])).int
        list[key] = data
    }

    open fun generateRecordCRC(model: RecordModel,
                               result: ByteArray,
                               address: ByteArray,
                               device: String) {
        val crcTab = CharArray(6)
        val daysBits = CommonUtils.convertRecordDaysToShort(model)
        val timeBits = CommonUtils.convertRecordTimeToShort(model)
        // Reads the first two address bytes as an unsigned 16-bit char, then splits it into high
        // and low bytes for crcTab[1] and crcTab[2].
        val wordAddress = ByteBuffer.wrap(byteArrayOf(address[0], address[1])).char
        crcTab[0] = convertStringDeviceIdToInt(device).toChar()
        crcTab[1] = (wordAddress.toInt() shr 8).toChar()
        crcTab[2] = (wordAddress.toInt() and 0xFF).toChar()
        val active = convertRecordActiveToByte(model.isActive).toShort()
        val channel = model.channel.toShort()
        val state = convertRecordStateToByte(model.isStateOn).toShort()

        // active flag on bit 7, channel on bits 5-6
        val activeChannel = ((active shl 7).toInt()
                or ((channel.toInt() and 3).toShort() shl 5).toInt()).toShort()

        // Bits come from the model, not from result. This byte puts state on bits 3-4, active and
        // channel above them, and the upper day bits below.
        crcTab[3] = (((state.toInt() and 3).toShort() shl 3).toInt()
                or activeChannel.toInt()
                or (daysBits.toShort() shr 4).toInt())
                .toChar()
        crcTab[4] = (((daysBits.toInt() and 0xF) shl 4)
                or (timeBits.toInt() shr 8))
                .toChar()
        crcTab[5] = (timeBits.toInt() and 0xFF).toChar()
        // Only the low byte of the 16-bit CRC is kept.
        result[3] = i2cSumaCRC(6, crcTab).toByte()
    }

    protected fun convertRecordActiveToByte(active: Boolean): Byte {
        return if (active) 1 else 0
    }

    protected fun convertRecordStateToByte(state: Boolean): Byte {
        return if (state) 1 else 0
    }

    fun generateSettingsCRC(rawData: Int, address: ByteArray, device: String): Byte {
        var data = rawData
        val crcTab = ShortArray(6)
        val wordAddress = ByteBuffer.wrap(byteArrayOf(address[0], address[1])).char
        crcTab[0] = convertStringDeviceIdToInt(device).toShort()
        crcTab[1] = (wordAddress.toInt() shr 8).toShort()
        crcTab[2] = (wordAddress.toInt() and 0xFF).toShort()
        val first = data shr 16
        // rawData comes from ushr 8, so it is at most 0xFFFFFF and crcTab[3] is its top byte. The
        // % 256 steps trim the next two entries to one byte each; 0x000105 gives 00 01 05.
        crcTab[3] = (if (first >= 256) first % 256 else first).toShort()
        val second = data shr 8
        crcTab[4] = (if (second >= 256) second % 256 else second).toShort()
        if (data >= 256) {
            data %= 256
        }
        var message = " third3: " + data + " modulo: " + data % 256
        println(message)
        crcTab[5] = data.toShort()
        message = "crcTab: " + byteArrayToHex(crcTab)
        println(message)
        return i2cSumaCRC(6, crcTab).toByte()
    }

    fun byteArrayToHex(a: ShortArray): String {
        val sb = StringBuilder(a.size * 2)
        for (b in a)
            sb.append(String.format(" %02x", b))
        return sb.toString().uppercase()
    }

    protected fun i2cSumaCRC(howMuch: Int, crcTab: ShortArray): Int {
        // Starts at 0xFFFF and XORs each entry in whole. It then shifts 16 times, XORing 0xB93C
        // after the shift whenever bit 15 was set. The result is 16-bit, and callers keep the low
        // byte.
        var crc: Short = -1
        for (i in 0..howMuch - 1) {
            crc = (crc.toInt() xor crcTab[i].toInt()).toShort()
            for (j in 0..16 - 1) {
                if ((crc.toInt() and 0x8000) > 0) {
                    crc = ((crc shl 1).toInt() xor 0xB93C).toShort()
                } else {
                    crc = crc shl 1
                }
            }
        }
        return crc.toInt()
    }

    protected fun i2cSumaCRC(howMuch: Int, crcTab: CharArray): Short {
        // Same loop as the ShortArray overload; the Short result is returned unchanged.
        var crc: Short = -1
        for (i in 0..howMuch - 1) {
            crc = (crc.toInt() xor crcTab[i].toInt()).toShort()

            for (j in 0..16 - 1) {
                if ((crc.toInt() and 0x8000) > 0) {
                    crc = ((crc shl 1).toInt() xor 0xB93C).toShort()
                } else {
                    crc = crc shl 1
                }
            }
        }

        return crc
    }

    protected fun convertStringDeviceIdToInt(device: String): Int {
        // An empty string yields 0. Otherwise the text after DEVICE_ID_PREFIX must parse as an
        // Int, and a string without the prefix has no values[1] and throws.
        if (device.isEmpty()) return 0
        val values = device.split(Regex(CommonUtils.DEVICE_ID_PREFIX)).toTypedArray()
        return values[1].toInt() - CommonUtils.DEVICE_ID_NUMBER_BASE
    }

    companion object {

        private val TAG = CrcUtils::class.java.name
    }
}

/**
 * Short.shl(n) --> shl(n)
 */
infix fun Short.shl(s: Short): Short {
    // Shifts as an Int and then cuts back to 16 bits, so bits pushed past bit 15 are dropped:
    // 0x8001 shl 1 gives 0x0002. Short has no built-in shl, so the CRC loops' crc shl 1 resolves
    // here.
    return (this.toInt() shl s.toInt()).toShort()
}

infix fun Short.shr(s: Short): Short {
    return (this.toInt() shr s.toInt()).toShort()
}
