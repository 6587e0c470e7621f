/*
 * Builds the four-byte blocks written to the clock: device settings, the current date and time,
 * and weekly records. Each block is finished by a CrcUtils call that takes the block address and
 * the device string. The setting encoders pack a value into bytes 0-2 and leave byte 3 zero before
 * addSettingCrc. convertRecord instead ORs flag, day and time fields into a zeroed buffer through
 * private helpers whose bits don't overlap. The companion holds stateless helpers for 16-bit
 * values, for saved block counts per device and for the all-0xFF block, and getSavedDeviceId reads
 * the stored id back from the tag.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel
import pl.com.fenvovex.clockprogramer.shared.toInt

class CommonWriterUtils {
    /**
     * One CrcUtils per instance is shared by every encoder below.
     */
    private val mCrcUtils = CrcUtils()

    companion object{
        @JvmStatic
        fun ConvertIntTo2bytesHexaFormat(numberToConvert: Int): ByteArray {
            val result = ByteArray(2)
            result[0] = (numberToConvert shr 8).toByte()
            result[1] = numberToConvert.toByte()
            return result
        }

        // For 521 and 529, channel 1's count goes big-endian into bytes 1-2. For 522, byte 0 takes
        // channel 1's low byte and bytes 1-2 take channel 2's count. Any other id returns four
        // zeros. For example, 300 (0x12C) on 521 gives 00 01 2C 00.
        @JvmStatic
        fun convertSavedBlocksCount(
            channel1BlocksCount: Int,
            channel2BlocksCount: Int,
            deviceId: Int
        ): ByteArray {
            val result = ByteArray(4)

            if (CommonUtils.PCZ_521_ID == deviceId || CommonUtils.PCZ_529_ID == deviceId) {
                result[1] = (channel1BlocksCount shr 8).toByte()
                result[2] = channel1BlocksCount.toByte()
            } else if (CommonUtils.PCZ_522_ID == deviceId) {
                result[0] = channel1BlocksCount.toByte()
                result[1] = (channel2BlocksCount shr 8).toByte()
                result[2] = channel2BlocksCount.toByte()
            }

            return result
        }

        // Returns a new four-byte block of 0xFF on each call.
        fun getEmptyBlock(): ByteArray {
            return byteArrayOf(0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte())
        }

    }
    /**
     * Packs the low 24 bits of contrast big-endian into bytes 0-2, so 0x000105 gives 00 01 05, and
     * leaves byte 3 zero. A null address or device throws NullPointerException at the !! calls.
     */
    fun decodeDeviceContrast(
        contrast: Int,
        address: ByteArray?,
        device: String?
    ): ByteArray {
        val result = byteArrayOf(
            (contrast ushr 16).toByte(),
            (contrast ushr 8).toByte(),
            (contrast).toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(result, address!!, device!!)
        return result
    }

    /**
     * Uses the same 24-bit packing as decodeDeviceContrast. A negative correction keeps its
     * two's-complement low bits, so -1 gives FF FF FF.
     */
    fun decodeDeviceCorrectionTime(
        correction: Int,
        address: ByteArray?,
        device: String?
    ): ByteArray {
        val result = byteArrayOf(
            (correction ushr 16).toByte(),
            (correction ushr 8).toByte(),
            (correction).toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(result, address!!, device!!)
        return result
    }

    /**
     * Only byte 2 carries data: 1 for summer, 0 otherwise.
     */
    fun decodeDeviceSeason(
        isSummer: Boolean,
        address: ByteArray?,
        device: String?
    ): ByteArray {
        val result = byteArrayOf(
            0x00,
            0x00,
            (if (isSummer) 1 else 0).toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(result, address!!, device!!)
        return result
    }

    /**
     * Writes the model's date, month 1-12, as SettingsDataView sets it. The year is stored as an
     * offset from 2000, so 2024 becomes 24. toByte keeps only 8 bits, so only 2000 to 2255 map
     * without wrapping.
     */
    fun decodeCurrentDate(
        address: ByteArray?,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ): ByteArray {
        val result = byteArrayOf(
            (deviceModel.year - 2000).toByte(),
            deviceModel.month.toByte(),
            deviceModel.day.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(result, address!!, device!!)
        return result
    }

    /**
     * Hour, minute and second take one byte each, so 13:05:30 gives 0D 05 1E followed by a zero
     * byte.
     */
    fun decodeCurrentTime(
        address: ByteArray?,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ): ByteArray {
        val result = byteArrayOf(
            deviceModel.hour.toByte(),
            deviceModel.minute.toByte(),
            deviceModel.second.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(result, address!!, device!!)
        return result
    }

    /**
     * Packs dst into bytes 0-2 in the same way as the other 24-bit settings before the CRC step.
     */
    fun decodeDst(dst: Int, address: ByteArray?, device: String?): ByteArray {
        val result = byteArrayOf(
            (dst ushr 16).toByte(),
            (dst ushr 8).toByte(),
            (dst).toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(result, address!!, device!!)
        return result

    }

    fun getSavedDeviceId(tag: NFCConnection): Int {
        // Block 10 holds the stored device id
        val result = ReaderUtils.readBlock(
            10,
            tag
        )
        // Byte.toInt sign-extends, so a stored byte of 0x80 or above reaches getDeviceId as a
        // negative number.
        val customerId = result[0].toInt()
        return ReaderUtils.getDeviceId(customerId)
    }

    /**
     * Each helper writes separate bits, and only convertRecordTime assigns byte 2, so reordering
     * the calls gives the same bytes. For example, an active channel 1 record that is on, set for
     * Monday, with time 0x59F gives A8 15 9F 00 before generateRecordCRC.
     */
    fun convertRecord(
        device: String?,
        address: ByteArray?,
        model: RecordModel
    ): ByteArray {
        val result = byteArrayOf(0x00, 0x00, 0x00, 0x00)
        convertRecordActive(model, result)
        convertRecordChannel(model, result)
        convertRecordState(model, result)
        CommonUtils.convertRecordDays(model, result)
        convertRecordTime(model, result)

        mCrcUtils.generateRecordCRC(model, result, address!!, device!!)
        return result;
    }

    private fun convertRecordActive(
        model: RecordModel,
        result: ByteArray
    ) {
        if(model.isActive){
            result[0] = result[0] or 0x80.toByte()
        }
    }

    /**
     * Only channel 1 sets 0x20. Any other channel value leaves the bit clear.
     */
    private fun convertRecordChannel(
        model: RecordModel,
        result: ByteArray
    ) {
        if(model.channel == 1.toByte()){
            result[0] = result[0] or 0x20
        }
    }

    private fun convertRecordState(
        model: RecordModel,
        result: ByteArray
    ) {
        if(model.isStateOn){
            result[0] = result[0] or 0x08
        }
    }

    /**
     * ORs time bits 8-11 into the low nibble of byte 1, keeping the day flags in its high nibble,
     * and assigns the low 8 bits to byte 2.
     */
    private fun convertRecordTime(
        model: RecordModel,
        result: ByteArray
    ) {
        result[1] = result[1] or ((model.timeMinutes and 0xF00) shr 8).toByte()
        result[2] = (model.timeMinutes and 0x0FF).toByte()
    }

}
