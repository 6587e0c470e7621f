/*
 * Builds the four-byte blocks written to the clock: single settings, the phone's current date and
 * time, and schedule records, plus helpers for block counts. Each setting encoder packs the
 * value's low 24 bits big-endian into bytes 0-2. The shared CrcUtils then puts a check byte in
 * byte 3, keyed by the block address. Records are filled bit by bit by the private convert steps
 * before CrcUtils adds their check byte. The CrcUtils instance lives as long as this object, so
 * its map gathers every settings block encoded through it.
 */
package pl.com.fenvovex.clockprogramer.converter.utils

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.RecordModel
import pl.com.fenvovex.clockprogramer.utils.CommonUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import kotlin.experimental.or

internal class CommonWriterUtils {

    /**
     * One CrcUtils per writer, so its address-sorted list collects every settings block encoded
     * here, and a later block for the same address replaces the earlier one.
     */
    private val mCrcUtils = CrcUtils()

    /**
     * Bits above 23 are dropped. Address and device must be non-null, or the !! calls throw
     * NullPointerException before any CRC is added. For example, 0x0102 gives 00 01 02 and then
     * the CRC byte.
     */
    fun decodeDeviceContrast(contrast: Int, address: ByteArray?, device: String?): ByteArray {
        val data = byteArrayOf(
                (contrast ushr 16).toByte(),
                (contrast ushr 8).toByte(),
                contrast.toByte(),
                0
        )
        mCrcUtils.addSettingCrc(data, address!!, device!!)
        return data
    }

    fun decodeDeviceCorrectionTime(correction: Int, address: ByteArray?, device: String?): ByteArray {
        val data = byteArrayOf(
                (correction ushr 16).toByte(),
                (correction ushr 8).toByte(),
                correction.toByte(),
                0
        )
        mCrcUtils.addSettingCrc(data, address!!, device!!)
        return data
    }

    fun decodeDeviceSeason(isSummer: Boolean, address: ByteArray?, device: String?): ByteArray {
        // Only byte 2 carries the flag: 1 for summer, 0 otherwise.
        val data = byteArrayOf(0, 0, if (isSummer) 1 else 0, 0)
        mCrcUtils.addSettingCrc(data, address!!, device!!)
        return data
    }

    fun decodeCurrentDate(address: ByteArray?, device: String?, deviceModel: DeviceModel?): ByteArray {
        // Calendar.getInstance reads the phone's clock in its default time zone at the moment of
        // the call.
        val cal = Calendar.getInstance()
        // The year is stored as an offset from 2000, so 2024 gives 24. The month is 1-12, so
        // Calendar's zero-based value gets one added.
        val data = byteArrayOf(
                (cal[Calendar.YEAR] - 2000).toByte(),
                (cal[Calendar.MONTH] + 1).toByte(),
                cal[Calendar.DAY_OF_MONTH].toByte(),
                0
        )
        mCrcUtils.addSettingCrc(data, address!!, device!!)
        return data
    }

    fun decodeCurrentTime(address: ByteArray?, device: String?, deviceModel: DeviceModel?): ByteArray {
        // HOUR_OF_DAY gives 0-23, not a 12-hour value.
        val cal = Calendar.getInstance()
        val data = byteArrayOf(
                cal[Calendar.HOUR_OF_DAY].toByte(),
                cal[Calendar.MINUTE].toByte(),
                cal[Calendar.SECOND].toByte(),
                0
        )
        mCrcUtils.addSettingCrc(data, address!!, device!!)
        return data
    }

    fun decodeDst(dst: Int, address: ByteArray?, device: String?): ByteArray {
        val data = byteArrayOf((dst ushr 16).toByte(),
                (dst ushr 8).toByte(),
                dst.toByte(), 0)
        mCrcUtils.addSettingCrc(data, address!!, device!!)
        return data
    }

    fun getSavedDeviceId(tag: Tag): Int {
        // Takes the first entry read from block 10 and reads its first four bytes as one
        // big-endian Int, which ReaderUtils.getDeviceId then interprets. Fewer than four bytes
        // makes getInt throw BufferUnderflowException.
        val blockContent = ByteBuffer.wrap(ReaderUtils.readBlock(10, tag)[0])
                .order(ByteOrder.BIG_ENDIAN)
                .getInt()
        return ReaderUtils.getDeviceId(blockContent)
    }

    fun convertRecord(device: String?, address: ByteArray?, model: RecordModel): ByteArray {
        // Starts from zeros so each step below only has to OR its bits in. convertRecordTime ORs
        // into byte 1, keeping bits already there, but overwrites byte 2 outright. The CRC step
        // runs last and fills byte 3.
        val data = byteArrayOf(0, 0, 0, 0)
        convertRecordActive(model, data)
        convertRecordChannel(model, data)
        convertRecordState(model, data)
        CommonUtils.convertRecordDays(model, data)
        convertRecordTime(model, data)
        mCrcUtils.generateRecordCRC(model, data, address!!, device!!)
        return data
    }

    private fun convertRecordActive(model: RecordModel, result: ByteArray) {
        if (model.isActive) {
            result[0] = (result[0] or 0x80.toByte())
        }
    }

    private fun convertRecordChannel(model: RecordModel, result: ByteArray) {
        // Only channel 1 sets bit 5; any other channel value leaves it clear.
        if (model.channel.toInt() == 1) {
            result[0] = (result[0] or 0x20.toByte())
        }
    }

    private fun convertRecordState(model: RecordModel, result: ByteArray) {
        if (model.isStateOn) {
            result[0] = (result[0] or 0x08.toByte())
        }
    }

    private fun convertRecordTime(model: RecordModel, result: ByteArray) {
        val minutes = model.timeMinutes
        // Minutes use 12 bits: bits 8-11 go to byte 1's low nibble and the low 8 bits to byte 2.
        // For example, 750 (0x2EE) ORs 2 into byte 1 and sets byte 2 to 0xEE; bits above 11 are
        // lost.
        result[1] = ((minutes and 0xF00 shr 8).toByte() or result[1])
        result[2] = (minutes and 0xFF).toByte()
    }

    companion object {
        /**
         * This is a getter, so each read builds a fresh all-0xFF array that callers may change
         * freely.
         */
        val emptyBlock: ByteArray
            get() = byteArrayOf(0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte())

        @JvmStatic
        fun ConvertIntTo2bytesHexaFormat(numberToConvert: Int): ByteArray {
            // Keeps the low 16 bits, high byte first: 300 (0x012C) gives 01 2C.
            return byteArrayOf((numberToConvert shr 8).toByte(), numberToConvert.toByte())
        }

        @JvmStatic
        fun convertSavedBlocksCount(channel1BlocksCount: Int, channel2BlocksCount: Int, deviceId: Int): ByteArray {
            // PCZ_521 and PCZ_529 put the channel 1 count big-endian in bytes 1-2, so 300 gives 00
            // 01 2C 00. PCZ_522 keeps only the low byte of the channel 1 count in byte 0 and puts
            // the channel 2 count in bytes 1-2. Any other id returns four zeros.
            val b_tab = byteArrayOf(0, 0, 0, 0)
            if (CommonUtils.PCZ_521_ID == deviceId || CommonUtils.PCZ_529_ID == deviceId) {
                b_tab[1] = (channel1BlocksCount shr 8).toByte()
                b_tab[2] = channel1BlocksCount.toByte()
            } else if (CommonUtils.PCZ_522_ID == deviceId) {
                b_tab[0] = channel1BlocksCount.toByte()
                b_tab[1] = (channel2BlocksCount shr 8).toByte()
                b_tab[2] = channel2BlocksCount.toByte()
            }
            return b_tab
        }
    }
}
