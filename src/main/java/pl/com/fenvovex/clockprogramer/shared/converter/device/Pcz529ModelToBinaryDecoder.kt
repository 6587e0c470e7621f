/*
 * Turns a RecordModel and DeviceModel settings into small byte blocks for the Pcz529 device.
 * decodeRecord starts from a zeroed 4-byte array and has one helper per field OR its bits into
 * place. It then passes the finished array, with address and device, to
 * Pcz529CrcUtils.generateRecordCRC. decodeDeviceMode builds a 4-byte block whose bytes are fixed
 * by the manual-mode flag. Contrast, correction time, season, current date, current time and the
 * saved device id are handed on unchanged to CommonWriterUtils. The channel-2, location, on/off
 * and P1/P2 methods return an empty array, and decodeDeviceModeChannel2 returns null.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.device

import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.utils.Pcz529CrcUtils
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel

class Pcz529ModelToBinaryDecoder: ModelToBinaryDecoder {
    private val mCommonWriterUtils = CommonWriterUtils()
    private val mCrcUtils = Pcz529CrcUtils()
    
    /**
     * Record layout: byte 0 holds active (bit 7), state (bit 5), month (bits 4-1) and bit 4 of the
     * day (bit 0). Byte 1 holds the day's low 4 bits (high nibble) and time bits 11-8 (low
     * nibble), and byte 2 holds time bits 7-0. Example: active, on, month 3, day 17, 750 minutes
     * gives 0xA7, 0x12, 0xEE.
     */
    override fun decodeRecord(device: String?, model: RecordModel, address: ByteArray): ByteArray {
        val result = ByteArray(4)
        // Each helper sets only its own bits, so their order among themselves does not matter, but
        // all must run before the CRC step sees the array.
        convertRecordActive(model, result)
        convertRecordState(model, result)
        convertRecordMonth(model, result)
        convertRecordDayOfMonth(model, result)
        convertRecordTime(model, result)
        mCrcUtils.generateRecordCRC(model, result, address, device)
        return result
    }

    private fun convertRecordActive(
        model: RecordModel,
        result: ByteArray
    ) {
        // When the record is inactive, bit 7 stays 0 because the new array starts zeroed.
        if (model.isActive) {
            result[0] = result[0] or (0b10000000).toByte()
        }
    }

    private fun convertRecordState(
        model: RecordModel,
        result: ByteArray
    ) {
        if (model.isStateOn) {
            result[0] = result[0] or (0b00100000).toByte()
        }
    }

    private fun convertRecordMonth(
        model: RecordModel,
        result: ByteArray
    ) {
        // Only the month's low 4 bits survive the mask after the shift. For example, 12 becomes
        // 0b00011000, and a value of 16 or more loses its high bits.
        val month = (model.days.month shl 1 and 0b00011110).toByte()
        result[0] = result[0] or month
    }

    /**
     * convert day of the month
     */
    private fun convertRecordDayOfMonth(
        model: RecordModel,
        result: ByteArray
    ) {
        // The day needs 5 bits and is split across two bytes: day 31 (0b11111) puts 1 in bit 0 of
        // byte 0 and 0xF0 in byte 1.
        val dayHighByte = (model.days.day shr 4 and 0b00000001).toByte()
        val dayLowByte = (model.days.day shl 4 and 0b11110000).toByte()
        result[0] = result[0] or dayHighByte
        result[1] = result[1] or dayLowByte
    }

    /**
     * convert time
     */
    private fun convertRecordTime(
        model: RecordModel,
        result: ByteArray
    ) {
        //time in minutes is described on 12 bit
        val timeHighInt = (model.timeMinutes shr 8 and 0b00001111)
        // Time has 12 bits, so values up to 4095 fit and larger values lose their top bits. 750
        // (0x2EE) gives 0x02 here.
        val timeHighByte = (timeHighInt.toByte())
        // toByte keeps only the low 8 bits, so 750 gives 0xEE.
        val timeLowByte = (model.timeMinutes.toByte())
        result[1] = result[1] or timeHighByte
        result[2] = result[2] or timeLowByte
    }

    override fun decodeDeviceMode(
        deviceModel: DeviceModel,
        address: ByteArray
    ): ByteArray? {
        // No block is produced unless a mode was chosen, and callers must handle null.
        if (!deviceModel.isSetMode) {
            return null
        }
        // Bytes 0 and 1 are left at zero in the mode block.
        val result = ByteArray(4)
        // 1 for automatic mode, 0 for manual mode
        result[2] = (1 xor if (deviceModel.isManualMode) 1 else 0).toByte()
        // Byte 3 is the block's CRC: 0b01110000 for automatic mode, 0x4C for manual mode.
        if (!deviceModel.isManualMode) {
            result[3] = (0b01110000).toByte()
        } else {
            result[3] = 0x4C
        }
        return result
    }

    /**
     * Always returns null, the same result decodeDeviceMode gives when no mode is set.
     */
    override fun decodeDeviceModeChannel2(
        deviceModel: DeviceModel,
        address: ByteArray
    ): ByteArray? {
        return null
    }

    /**
     * Reading the id from the tag is done entirely by CommonWriterUtils.
     */
    override fun getSavedDeviceId(tag: NFCConnection): Int {
        return mCommonWriterUtils.getSavedDeviceId(tag)
    }

    /**
     * The address and device name are forwarded unchanged, so the block layout comes entirely from
     * CommonWriterUtils. The correction, season, date and time methods below work the same way.
     */
    override fun decodeDeviceContrast(
        contrast: Int,
        address: ByteArray,
        device: String?
    ): ByteArray {
        return mCommonWriterUtils.decodeDeviceContrast(contrast, address, device)
    }

    override fun decodeDeviceCorrectionTime(
        correction: Int,
        address: ByteArray,
        device: String?
    ): ByteArray {
        return mCommonWriterUtils.decodeDeviceCorrectionTime(correction, address, device)
    }

    override fun decodeDeviceSeason(
        isSummer: Boolean,
        address: ByteArray,
        device: String?
    ): ByteArray {
        return mCommonWriterUtils.decodeDeviceSeason(isSummer, address, device)
    }

    override fun decodeCurrentDate(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ): ByteArray {
        return mCommonWriterUtils.decodeCurrentDate(address, device, deviceModel, dateTimeProvider)
    }

    override fun decodeCurrentTime(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ): ByteArray {
        return mCommonWriterUtils.decodeCurrentTime(address, device, deviceModel, dateTimeProvider)
    }

    /**
     * The channel-2 methods from here to decodeChn2P2On all return a zero-length array instead of
     * null.
     */
    override fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    /**
     * Country, latitude, longitude, town and UTC settings all yield an empty array here.
     */
    override fun decodeCountry(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    /**
     * The on/off mode, unit and value methods return a zero-length array and do not read
     * deviceModel.
     */
    override fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    /**
     * P1/P2 on and off settings also produce an empty array and do not read address or model.
     */
    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeTown(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
    override fun decodeUtc(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }
}
