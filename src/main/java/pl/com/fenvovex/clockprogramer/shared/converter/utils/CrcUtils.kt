/*
 * Builds one-byte checksums for settings and record frames. Each builder packs six entries (a
 * device number parsed from the id string, the two address bytes and three payload bytes) and runs
 * them through i2cSumaCRC from a 0xFFFF start. Only the low byte of the result is written, at
 * index 3 of the frame. addSettingCrc also keeps each finished settings frame in list by address,
 * and the class is open so subclasses can repack record payloads.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

import kotlin.experimental.and
import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel
import pl.com.fenvovex.clockprogramer.shared.toInt
import pl.com.fenvovex.clockprogramer.shared.toShort

open class CrcUtils {
    private val hexArray: String = "0123456789ABCDEF"
    /**
     * Keyed by the two address bytes read as an int; a later frame for the same address replaces
     * the earlier one.
     */
    var list: MutableMap<Int, ByteArray> = HashMap()

    fun addSettingCrc(data: ByteArray, address: ByteArray, device: String?) {
        // The checksum covers data's int value shifted right by 8 bits; data needs at least four
        // entries because index 3 receives the result.
        val crc = generateSettingsCRC(data.toInt() ushr 8, address, device)
        data[3] = crc
        list[byteArrayOf(0, 0, address[0], address[1]).toInt()] = data
    }

    open fun generateRecordCRC(
        model: RecordModel,
        result: ByteArray,
        address: ByteArray,
        device: String?
    ) {
        val crc: Short
        var crcTab = CharArray(6)
        // Going through Int to Char keeps the 16 address bits, so code is 0..65535 and splits
        // cleanly into high and low bytes below.
        val address = byteArrayOf(address[0], address[1]).toShort().toInt().toChar()

        val tempDays = CommonUtils.convertRecordDaysToShort(model)
        val tempTime = CommonUtils.convertRecordTimeToShort(model)
        crcTab[0] = convertStringDeviceIdToInt(device).toChar()
        crcTab[1] = (address.code shr 8).toChar()
        crcTab[2] = (address.code and 0xFF).toChar()
        val active = convertRecordActiveToByte(model.isActive).toShort()
        val channel = model.channel.toShort()
        val state = convertRecordStateToByte(model.isStateOn).toShort()
        // Active goes to bit 7, channel to bits 5-6 and state to bits 3-4; e.g. active, channel 2
        // and state on give 128 + 64 + 8 = 200.
        val order =
            (active.shl(7) or (channel and 3.toShort()).shl(5) or (state and 3.toShort()).shl(3)).toShort()
        crcTab[3] = (order or tempDays.code.toShort().shr(4)).toInt().toChar()
        crcTab[4] = ((tempDays.code and 0x0F) shl 4 or (tempTime.code shr 8)).toChar()
        crcTab[5] = (tempTime.code and 0xff).toChar()

        println("crcTab: " + byteArrayToHex(crcTab))
        crc = i2cSumaCRC(crcTab.size, crcTab).toShort()
        result[3] = crc.toByte()
    }


    fun generateSettingsCRC(data: Int, address: ByteArray, device: String?): Byte {
        val crc: Short
        val crcTab = ShortArray(6)
        val devId = convertStringDeviceIdToInt(device)
        val address = byteArrayOf(address[0], address[1]).toShort().toInt().toChar()

        // Each helper keeps one byte-sized slice: data 0x123456 gives 0x12, 0x34 and 0x56, since
        // 0x1234 % 256 is 0x34; values below 256, negatives included, pass unchanged.
        fun getFirstThird(data: Int) = (data shr 16).let { if (it >= 256) it % 256 else it }.toShort()
        fun getSecondThird(data: Int) = (data shr 8).let { if (it >= 256) it % 256 else it }.toShort()
        fun getThirdThird(data: Int) = data.let { if (it >= 256) it % 256 else it }.toShort()

        crcTab[0] = devId.toShort()
        crcTab[1] = (address.code shr 8).toShort()
        crcTab[2] = (address.code and 0xFF).toShort()
        crcTab[3] = getFirstThird(data)
        crcTab[4] = getSecondThird(data)
        println(" third3: ${getThirdThird(data)} modulo: ${data % 256}")
        crcTab[5] = getThirdThird(data)
        println("crcTab: " + byteArrayToHex(crcTab))
        crc = i2cSumaCRC(crcTab.size, crcTab).toShort()
        return crc.toByte()
    }

    fun byteArrayToHex(bytes: ShortArray): String {
        val hexChars = CharArray(bytes.size * 2)
        for (index in bytes.indices) {
            val v: Int = bytes[index].toInt() and 0xFF
            hexChars[index * 2] = hexArray[v ushr 4]
            hexChars[index * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    fun byteArrayToHex(bytes: CharArray): String {
        val hexChars = CharArray(bytes.size * 2)
        for (index in bytes.indices) {
            val v: Int = bytes[index].code and 0xFF
            hexChars[index * 2] = hexArray[v ushr 4]
            hexChars[index * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * Each entry is XORed into the register, then shifted left sixteen times with the fixed
     * constant XORed in whenever bit 15 was set, so all 16 bits of the entry count; the
     * sign-extended return is negative when bit 15 ends up set.
     */
    protected fun i2cSumaCRC(howMuch: Int, crcTab: ShortArray): Int {
        var crc: Short = 0xFFFF.toShort()
        var i = 0.toByte()
        while (i < howMuch) {
            crc = (crc.toInt() xor crcTab[i.toInt()].toInt()).toShort()
            for (j in 0..15) {
                crc = if ((crc.toInt() and 0x8000) > 0) {
                    (crc.shl(1).toInt() xor 0xFFFFB93C.toInt()).toShort()
                } else {
                    crc.shl(1)
                }
            }
            ++i
        }
        return crc.toInt()
    }

    protected fun i2cSumaCRC(howMuch: Int, crcTab: CharArray): Short {
        var crc: Short = 0xFFFF.toShort()
        var i: Byte = 0
        while (i < howMuch) {
            crc = (crc.toInt() xor crcTab[i.toInt()].code).toShort()
            for (j in 0..15) {
                crc = if ((crc.toInt() and 0x8000) > 0) {
                    (crc.shl(1).toInt() xor 0xFFFFB93C.toInt()).toShort()
                } else {
                    crc.shl(1)
                }
            }
            ++i
        }
        return crc
    }

    /**
     * Null or empty ids give 0; otherwise the piece after the first DEVICE_ID_PREFIX regex match
     * is parsed and DEVICE_ID_NUMBER_BASE subtracted, which throws if the prefix is missing or
     * non-digits follow.
     */
    protected fun convertStringDeviceIdToInt(device: String?): Int {
        if (device.isNullOrEmpty()) {
            println("device id not found. returning 0")
            return 0
        }
        return Regex(CommonUtils.DEVICE_ID_PREFIX).split(device, 0)[1].toInt() - CommonUtils.DEVICE_ID_NUMBER_BASE
    }

    protected fun convertRecordActiveToByte(active: Boolean): Byte {
        return (if (active) 1 else 0).toByte()
    }

    protected fun convertRecordStateToByte(stateOn: Boolean): Byte {
        return (if (stateOn) 1 else 0).toByte()
    }

}

fun Short.shl(bits: Short): Short {
    return (this.toInt() shl bits.toInt()).toShort()
}

fun Short.shr(bits: Short): Short {
    return (this.toInt() shr bits.toInt()).toShort()
}
