/*
 * Turns a DeviceModel or RecordModel into the byte blocks for these clocks through the
 * ModelToBinaryDecoder interface. Records, contrast, correction, season, current date and time,
 * and the device id read from an NFC Tag are all forwarded to one CommonWriterUtils instance. Only
 * the mode block is built here: it is assembled from the manual-mode flags of one or two channels,
 * and CrcUtils then adds its checksum. All other overrides return null, as decodeDeviceMode also
 * can, so a caller must handle null from any of them.
 */
package pl.com.fenvovex.clockprogramer.converter.device

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.RecordModel
import pl.com.fenvovex.clockprogramer.utils.CommonUtils

/**
 * Encoder of the PCZ-521 (one channel) and PCZ-522 (two channels): weekly records, the mode at
 * block 4 and the common settings. These models have no astronomical or location settings, so
 * those members produce no bytes.
 */
class Pcz521_522ModelToBinaryDecoder : ModelToBinaryDecoder {
    /**
     * One helper instance, reused by every delegating override below.
     */
    private val mCommonWriterUtils = CommonWriterUtils()
    /**
     * Used only by decodeDeviceMode, to add the checksum to the finished mode block.
     */
    private val mCrcUtils = CrcUtils()

    override fun decodeRecord(device: String, model: RecordModel, address: ByteArray): ByteArray? {
        // The helper takes the address before the model, the reverse of this override's order.
        return mCommonWriterUtils.convertRecord(device, address, model)
    }

    /**
     * [0, 0, auto, CRC] on the PCZ-521 and [auto channel 1, 0, auto channel 2, CRC] on the
     * PCZ-522, where auto is 1 when the channel is not in manual mode. Null when no mode is set.
     */
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        // The id alone decides the layout, so any id other than PCZ_522_ID gets the one-channel
        // layout of the 521.
        val twoChannels = deviceModel.deviceId == CommonUtils.PCZ_522_ID
        // On the 521 only isSetMode counts, and isSetModeSecond is ignored. On the 522 either flag
        // is enough: isSetMode false with isSetModeSecond true still builds the block.
        if (!deviceModel.isSetMode && !(twoChannels && deviceModel.isSetModeSecond)) {
            return null
        }
        // Channel 1's flag: 1 for automatic, 0 for manual. On the 522 it goes to byte 0, and on
        // the 521 to byte 2.
        val auto: Byte = if (deviceModel.isManualMode) 0 else 1
        val result = if (twoChannels) {
            // Both channels are always written together, so byte 0 comes from isManualMode even
            // when only the second channel's mode was set. Example: channel 1 manual and channel 2
            // automatic gives [0, 0, 1, CRC].
            byteArrayOf(auto, 0, if (deviceModel.isManualModeSecond) 0 else 1, 0)
        } else {
            // The single channel sits at byte 2, where the 522 keeps channel 2. A 521 in automatic
            // mode gives [0, 0, 1, CRC].
            byteArrayOf(0, 0, auto, 0)
        }
        // Runs after every data byte is final. The array is changed in place, which is why the
        // call's result is not used and result is returned as it stands.
        mCrcUtils.addSettingCrc(result, address, deviceModel.device)
        return result
    }

    /**
     * Null because decodeDeviceMode already writes the 522's second channel into byte 2 of the
     * same block.
     */
    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray? = null

    /**
     * Reads the id stored on the tag through the shared helper, with no handling specific to this
     * model.
     */
    override fun getSavedDeviceId(tag: Tag): Int = mCommonWriterUtils.getSavedDeviceId(tag)

    /**
     * Contrast, correction, season, date and time all pass their arguments on unchanged, in the
     * helper's order.
     */
    override fun decodeDeviceContrast(contrast: Int, address: ByteArray, device: String): ByteArray? =
            mCommonWriterUtils.decodeDeviceContrast(contrast, address, device)

    override fun decodeDeviceCorrectionTime(correction: Int, address: ByteArray, device: String): ByteArray? =
            mCommonWriterUtils.decodeDeviceCorrectionTime(correction, address, device)

    override fun decodeDeviceSeason(isSummer: Boolean, address: ByteArray, device: String): ByteArray? =
            mCommonWriterUtils.decodeDeviceSeason(isSummer, address, device)

    override fun decodeCurrentDate(address: ByteArray, device: String, deviceModel: DeviceModel): ByteArray? =
            mCommonWriterUtils.decodeCurrentDate(address, device, deviceModel)

    override fun decodeCurrentTime(address: ByteArray, device: String, deviceModel: DeviceModel): ByteArray? =
            mCommonWriterUtils.decodeCurrentTime(address, device, deviceModel)

    /**
     * These overrides, down to the end of the class, cover settings that these clocks lack, and
     * each of them returns null rather than an array.
     */
    override fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeTown(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeCountry(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeUtc(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null
    override fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray? = null
    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray? = null
}
