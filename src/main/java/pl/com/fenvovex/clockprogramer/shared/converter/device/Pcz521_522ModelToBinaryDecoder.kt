/*
 * Turns a DeviceModel or RecordModel into the byte blocks written to these clocks over an
 * NFCConnection. decodeDeviceMode is the only method that builds bytes itself: it packs the
 * automatic flags of up to two channels into one four-byte block and has CrcUtils finish it. Date
 * and time take a DateTimeProvider and pass it on, so the written values come from whatever
 * provider the caller supplies. Unsupported settings give zero-length arrays, while
 * decodeDeviceMode gives null when no mode is set.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.device

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel

/**
 * Encodes settings for the PCZ-521 and PCZ-522 clocks. Records, contrast, correction, season, date,
 * time and the device id go through CommonWriterUtils; the mode block is built here. These clocks
 * have no location or astronomical settings, so those return empty arrays.
 */
class Pcz521_522ModelToBinaryDecoder : ModelToBinaryDecoder {
    /**
     * One helper instance, reused by every delegating override.
     */
    private val mCommonWriterUtils = CommonWriterUtils()
    /**
     * Used only by decodeDeviceMode, to add the checksum to the finished mode block.
     */
    private val mCrcUtils = CrcUtils()

    /**
     * Reads the id stored on the connected tag through the shared helper.
     */
    override fun getSavedDeviceId(tag: NFCConnection) = mCommonWriterUtils.getSavedDeviceId(tag)

    /**
     * device may be null and is passed on as it is. The helper takes the address before the model.
     */
    override fun decodeRecord(device: String?, model: RecordModel, address: ByteArray) =
        mCommonWriterUtils.convertRecord(device, address, model)

    /**
     * Returns null when isSetMode is false. Block 4 is [0, 0, auto, CRC] on the 521 and
     * [auto channel 1, 0, auto channel 2, CRC] on the 522, with 1 for automatic and 0 for manual.
     */
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        // Only isSetMode is checked. isSetModeSecond is not read here, so on the 522 a block is
        // built only when isSetMode is true.
        if (!deviceModel.isSetMode) return null
        // The if yields an Int, so toByte is needed for byteArrayOf.
        val auto = (if (deviceModel.isManualMode) 0 else 1).toByte()
        // Any id other than PCZ_522_ID gets the one-channel layout.
        val result = if (deviceModel.deviceId == CommonUtils.PCZ_522_ID) {
            // Example: channel 1 manual and channel 2 automatic gives [0, 0, 1, CRC].
            byteArrayOf(auto, 0, (if (deviceModel.isManualModeSecond) 0 else 1).toByte(), 0)
        } else {
            // A single channel goes to byte 2, and bytes 0 and 1 stay zero. A manual 521 gives [0,
            // 0, 0, CRC].
            byteArrayOf(0, 0, auto, 0)
        }
        // Runs after the data bytes are final. The array is changed in place and then returned.
        mCrcUtils.addSettingCrc(result, address, deviceModel.device)
        return result
    }

    // The 522 keeps both channels' modes in block 4, written by decodeDeviceMode.
    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray? = null

    /**
     * Contrast, correction and season pass their arguments straight on, including a null device.
     */
    override fun decodeDeviceContrast(contrast: Int, address: ByteArray, device: String?) =
        mCommonWriterUtils.decodeDeviceContrast(contrast, address, device)

    override fun decodeDeviceCorrectionTime(correction: Int, address: ByteArray, device: String?) =
        mCommonWriterUtils.decodeDeviceCorrectionTime(correction, address, device)

    override fun decodeDeviceSeason(isSummer: Boolean, address: ByteArray, device: String?) =
        mCommonWriterUtils.decodeDeviceSeason(isSummer, address, device)

    /**
     * The date comes from the supplied dateTimeProvider inside the helper, not from anything read
     * here.
     */
    override fun decodeCurrentDate(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ) = mCommonWriterUtils.decodeCurrentDate(address, device, deviceModel, dateTimeProvider)

    /**
     * As with the date, the time comes from the supplied dateTimeProvider.
     */
    override fun decodeCurrentTime(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ) = mCommonWriterUtils.decodeCurrentTime(address, device, deviceModel, dateTimeProvider)

    /**
     * Each of these 29 overrides returns a new zero-length array, never null, for a setting these
     * clocks lack.
     */
    override fun decodeCountry(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeTown(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeUtc(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeP1On(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeP1Off(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeP2On(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeP2Off(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel) = byteArrayOf()
}
