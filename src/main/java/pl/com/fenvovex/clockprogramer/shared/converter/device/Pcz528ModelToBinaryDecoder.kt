/*
 * Builds the byte blocks for each setting of a device model, for this one device type, as one
 * implementation of ModelToBinaryDecoder. Contrast, correction, season, current date and time, and
 * the saved device id are handed straight to a shared CommonWriterUtils with the same arguments.
 * Country and town are built here as four-byte blocks that carry their value in the third byte.
 * Each block is then passed with the address and device name to CrcUtils before it is returned.
 * Every other setting yields an empty array, except the two mode methods, which yield null.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.device

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.CountryEnum
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel

class Pcz528ModelToBinaryDecoder : ModelToBinaryDecoder {
    /**
     * One helper instance per decoder, reused by every delegating method below; this class adds no
     * logic around those calls.
     */
    private val mCommonWriterUtils = CommonWriterUtils()
    /**
     * Used only by decodeCountry and decodeTown to finish their four-byte blocks.
     */
    private val mCrcUtils = CrcUtils()

    override fun getSavedDeviceId(tag: NFCConnection) = mCommonWriterUtils.getSavedDeviceId(tag)

    override fun decodeDeviceContrast(
        contrast: Int,
        address: ByteArray,
        device: String?
    ) = mCommonWriterUtils.decodeDeviceContrast(contrast, address, device)

    override fun decodeDeviceCorrectionTime(
        correction: Int,
        address: ByteArray,
        device: String?
    ) = mCommonWriterUtils.decodeDeviceCorrectionTime(correction, address, device)

    override fun decodeDeviceSeason(
        isSummer: Boolean,
        address: ByteArray,
        device: String?
    ) = mCommonWriterUtils.decodeDeviceSeason(isSummer, address, device)

    /**
     * Unlike the other settings this type does not write, both mode methods return null rather
     * than an empty array, so a caller sees null here and an empty array elsewhere.
     */
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray) = null
    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray) = null
    override fun decodeCurrentDate(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ) = mCommonWriterUtils.decodeCurrentDate(address, device, deviceModel, dateTimeProvider)

    override fun decodeCurrentTime(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ) = mCommonWriterUtils.decodeCurrentTime(address, device, deviceModel, dateTimeProvider)

    /**
     * Every method from here through decodeChn2P2Off produces no bytes for this model and ignores
     * its address and model arguments.
     */
    override fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel)  = byteArrayOf()
    override fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel)  = byteArrayOf()
    override fun decodeP1On(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeP1Off(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeP2On(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeP2Off(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel) = byteArrayOf()
    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel)  = byteArrayOf()
    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel)  = byteArrayOf()
    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel)  = byteArrayOf()
    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel)  = byteArrayOf()

    /**
     * Falls back to USER_SETTINGS when the model has no country, so byte 2 always holds some enum
     * value. The array goes to addSettingCrc before it is returned, so anything that call writes
     * into it is part of the result. deviceModel.device must be non-null, or the !! throws
     * NullPointerException.
     */
    override fun decodeCountry(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        val countryEnum = deviceModel.countryEnum ?: CountryEnum.USER_SETTINGS
        val settings = byteArrayOf(
            0,
            0,
            (countryEnum?.let { it.value.toByte() } ?: 0),
            0
        )
        mCrcUtils.addSettingCrc(settings, address, deviceModel.device!!)
        return settings
    }

    /**
     * Stores townCode minus one in byte 2; for example townCode 5 gives 4. toByte keeps only the
     * low eight bits, so townCode 0 gives -1 (0xFF) and townCode 257 gives 0. As in decodeCountry,
     * model.device must be non-null.
     */
    override fun decodeTown(address: ByteArray, model: DeviceModel): ByteArray {
        val settings = byteArrayOf(0,
            0,
            (model.townCode - 1).toByte(),
            0)
        mCrcUtils.addSettingCrc(settings, address, model.device!!)
        return settings
    }

    /**
     * Records, coordinates and the UTC value are not written for this model; each of these methods
     * returns an empty array.
     */
    override fun decodeRecord(device: String?, model: RecordModel, address: ByteArray) = byteArrayOf()
    override fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel) = byteArrayOf()
    override fun decodeUtc(address: ByteArray, deviceModel: DeviceModel)  = byteArrayOf()
}
