/*
 * Converts a RecordModel or DeviceModel into the small byte arrays that the ModelToBinaryDecoder
 * interface hands back. decodeRecord starts from a fresh four-byte zero array. Each private
 * converter ORs one field into its own bit range, and the filled array then goes to
 * Pcz529CrcUtils. Contrast, correction, season, date, time and the saved device ID are passed
 * straight to CommonWriterUtils. Every other interface method returns null. Each call builds a new
 * array, so calls share no mutable state beyond the two helper instances.
 */
package pl.com.fenvovex.clockprogramer.converter.device

import android.nfc.Tag

import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.converter.utils.Pcz529CrcUtils
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.RecordModel

class Pcz529ModelToBinaryDecoder : ModelToBinaryDecoder {
    /**
     * Shared writer helper that the delegating overrides below forward to unchanged.
     */
    private val mCommonWriterUtils: CommonWriterUtils = CommonWriterUtils()
    /**
     * Checksum helper used only by decodeRecord, after all record fields are packed.
     */
    private val mCrcUtils: Pcz529CrcUtils = Pcz529CrcUtils()

    /**
     * Layout built here: byte 0 has active in bit 7, state in bit 5, month in bits 1-4 and day bit
     * 4 in bit 0. Byte 1 has day bits 0-3 in its high nibble and time bits 8-11 in its low nibble.
     * Byte 2 holds time bits 0-7. The converters touch disjoint bits and only OR, so their order
     * does not change the result. The CRC call comes last, and the method never returns null.
     */
    override fun decodeRecord(device: String, model: RecordModel, address: ByteArray): ByteArray? {
        val data: ByteArray = byteArrayOf(0x00, 0x00, 0x00, 0x00)
        convertRecordActive(model, data)
        convertRecordState(model, data)
        convertRecordMonth(model, data)
        convertRecordDayOfMonth(model, data)
        convertRecordTime(model, data)
        mCrcUtils.generateRecordCRC(model, data, address, device) // CRC inserted here
        return data
    }

    private fun convertRecordActive(model: RecordModel, result: ByteArray) {
        if (model.isActive) {
            // Sets only bit 7; an inactive record leaves it 0.
            result[0] = (result[0].toInt() or 0b10000000.toByte().toInt()).toByte()
        }
    }

    private fun convertRecordState(model: RecordModel, result: ByteArray) {
        if (model.isStateOn) {
            // 1 shl 5 is 0x20, so an on state sets bit 5 and an off state leaves it clear; bit 6
            // is never set.
            result[0] = (result[0].toInt() or (0b00000001 shl 5).toByte().toInt()).toByte()
        }
    }

    private fun convertRecordMonth(model: RecordModel, result: ByteArray) {
        // The month is shifted into bits 1-4 and masked, so only its low four bits survive.
        // Example: month 12 gives 24 (0b11000), which sets bits 3 and 4.
        result[0] = ((result[0].toInt() or (0b00011110 and (model.days.month shl 1)).toByte().toInt()).toByte())
    }

    private fun convertRecordDayOfMonth(model: RecordModel, result: ByteArray) {
        // Kotlin evaluates infix calls left to right, so this is (0x1F and day) shr 4: only day
        // bit 4 lands in byte 0 bit 0. Example: day 25 (0b11001) sets bit 0.
        result[0] = ((result[0].toInt() or ((0b00011111 and model.days.day shr 4).toByte().toInt())).toByte())
        // Parsed as (0x1F and day) shl 4; toByte keeps the low eight bits, so the day's low nibble
        // fills byte 1's high nibble. Example: day 25 gives 0x90.
        result[1] = ((result[1].toInt() or ((0b00011111 and model.days.day shl 4).toByte().toInt())).toByte())
    }

    private fun convertRecordTime(model: RecordModel, result: ByteArray) {
        // Parsed as (0xFFF and timeMinutes) shr 8, giving 0..15 in byte 1's low nibble. Example:
        // 1439 (0x59F) gives 5.
        result[1] = ((result[1].toInt() or ((0b111111111111 and model.timeMinutes shr 8).toByte().toInt())).toByte())
        // toByte keeps bits 0-7 of the masked value. Example: 1439 gives 0x9F.
        result[2] = ((result[2].toInt() or (0b11111111111 and model.timeMinutes).toByte().toInt()).toByte())
    }

    /**
     * Returns null whenever isSetMode is false; address is not read.
     */
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        return if (deviceModel.isSetMode) {
            // Byte 2 is 0 for manual mode and 1 otherwise. Byte 3 is the block's CRC: 0x4C for
            // manual mode, 0x70 otherwise.
            val dataToSave: ByteArray = byteArrayOf(0x00, 0x00, (1 xor if (deviceModel.isManualMode) 1 else 0).toByte(), 0x4C)
            if (!deviceModel.isManualMode) {
                dataToSave[3] = 0x70.toByte()
            }
            dataToSave
        } else {
            null
        }
    }

    /**
     * getSavedDeviceId and the four methods below return whatever CommonWriterUtils produces for
     * the same arguments.
     */
    override fun getSavedDeviceId(tag: Tag): Int {
        return mCommonWriterUtils.getSavedDeviceId(tag)
    }

    override fun decodeDeviceContrast(contrast: Int, address: ByteArray, device: String): ByteArray? {
        return mCommonWriterUtils.decodeDeviceContrast(contrast, address, device)
    }

    override fun decodeDeviceCorrectionTime(correction: Int, address: ByteArray, device: String): ByteArray? {
        return mCommonWriterUtils.decodeDeviceCorrectionTime(correction, address, device)
    }

    override fun decodeDeviceSeason(isSummer: Boolean, address: ByteArray, device: String): ByteArray? {
        return mCommonWriterUtils.decodeDeviceSeason(isSummer, address, device)
    }

    override fun decodeCurrentDate(address: ByteArray, device: String, deviceModel: DeviceModel): ByteArray? {
        return mCommonWriterUtils.decodeCurrentDate(address, device, deviceModel)
    }

    override fun decodeCurrentTime(address: ByteArray, device: String, deviceModel: DeviceModel): ByteArray? {
        return mCommonWriterUtils.decodeCurrentTime(address, device, deviceModel)
    }

    /**
     * This and every remaining override return null without reading their arguments, so this
     * decoder produces no bytes for these values.
     */
    override fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeUtc(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeTown(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeCountry(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        return null
    }

    override fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray? {
        return null
    }

}
