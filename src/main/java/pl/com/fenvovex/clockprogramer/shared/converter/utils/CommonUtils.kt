/*
 * Maps device ids to the matching model-to-binary decoder and packs a record's weekday flags and
 * minute value into two-byte buffers. convertRecordDays is the shared step: it ORs day bits into a
 * buffer the caller owns, so convertRecordDaysToShort here and CommonWriterUtils.convertRecord
 * both build on it. The two ...ToShort helpers turn their buffer into an int through the ByteArray
 * toInt extension and return it as a Char, which acts as an unsigned 16-bit value.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.shared.converter.device.PCZ524ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.device.PCZ525ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.device.PCZ526ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.device.Pcz521_522ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.device.Pcz527ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.device.Pcz528ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.device.Pcz529ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel
import pl.com.fenvovex.clockprogramer.shared.toInt

object CommonUtils {
    /**
     * These are the device ids that getDataWriter accepts and that
     * CommonWriterUtils.convertSavedBlocksCount compares against.
     */
    const val PCZ_521_ID = 21
    const val PCZ_522_ID = 22
    const val PCZ_524_ID = 24
    const val PCZ_525_ID = 25
    const val PCZ_526_ID = 26
    const val PCZ_527_ID = 27
    const val PCZ_528_ID = 28
    const val PCZ_529_ID = 29
    const val DEVICE_ID_PREFIX = "PCZ-"
    const val DEVICE_ID_NUMBER_BASE = 500
    /**
     * 0xC is 12 and 0x106 is 262, so the two channel start indexes are 250 apart.
     */
    const val RECORD_CHANNEL1_START_INDEX = 0xC
    const val RECORD_CHANNEL2_START_INDEX = 0x106
    const val BLOCKS_COUNT = 512

    /**
     * Builds a new decoder on every call. Ids 21 and 22 share Pcz521_522ModelToBinaryDecoder, and
     * any other id, such as 23, throws IllegalArgumentException.
     */
    fun getDataWriter(deviceId: Int): ModelToBinaryDecoder {
        return when (deviceId) {
            PCZ_521_ID,
            PCZ_522_ID ->
                Pcz521_522ModelToBinaryDecoder()
            PCZ_524_ID ->
                PCZ524ModelToBinaryDecoder()
            PCZ_525_ID ->
                PCZ525ModelToBinaryDecoder()
            PCZ_526_ID ->
                PCZ526ModelToBinaryDecoder()
            PCZ_527_ID ->
                Pcz527ModelToBinaryDecoder()
            PCZ_528_ID ->
                Pcz528ModelToBinaryDecoder()
            PCZ_529_ID ->
                Pcz529ModelToBinaryDecoder()
            else -> throw IllegalArgumentException("Device not suported")
        }
    }

    fun byteArrayToInt(bytes: ByteArray): Int {
        return bytes.toInt()
    }

    /**
     * The days never set the low nibble of byte 1, so shifting the int from toInt right by 4 drops
     * four bits that are always zero.
     */
    fun convertRecordDaysToShort(model: RecordModel): Char {
        val result = ByteArray(2)
        convertRecordDays(model, result)
        return (byteArrayToInt(result) shr 4).toChar()
    }

    /**
     * Puts bits 8-11 of timeMinutes in byte 0 and the low 8 bits in byte 1, so 1439 (0x59F) gives
     * 0x05 and 0x9F. Any bits above bit 11 are dropped.
     */
    fun convertRecordTimeToShort(model: RecordModel): Char {
        val result = ByteArray(2)
        result[0] = result[0] or ((model.timeMinutes and 0xF00) shr 8).toByte()
        result[1] = (model.timeMinutes and 0x0FF).toByte()
        var resultInt = byteArrayToInt(result)
        println("result ${result[0]} ${result[1]} resultInt $resultInt")
        return resultInt.toChar()
    }

    /**
     * ORs into the caller's buffer and keeps the bits already set there. Friday to Sunday take
     * 0x01-0x04 of byte 0, and Monday to Thursday take 0x10-0x80 of byte 1, which leaves byte 1's
     * low nibble free for the time bits.
     */
    fun convertRecordDays(model: RecordModel, result: ByteArray) {
        val days = model.days
        if (days.isSunday) {
            result[0] = result[0] or 0x04
        }
        if (days.isSaturday) {
            result[0] = result[0] or 0x02
        }
        if (days.isFriday) {
            result[0] = result[0] or 0x01
        }

        if (days.isThursday) {
            result[1] = result[1] or 0x80.toByte()
        }
        if (days.isWednesday) {
            result[1] = result[1] or 0x40
        }
        if (days.isTuesday) {
            result[1] = result[1] or 0x20
        }
        if (days.isMonday) {
            result[1] = result[1] or 0x10
        }
    }
}
