/*
 * Turns a DeviceModel and its RecordModel entries into the small byte arrays written to a PCZ524
 * clock over NFC, one array per setting. Date, time, contrast, correction, season, record and
 * saved-id work is handed to a shared CommonWriterUtils. The remaining settings are built here.
 * Most of them pack a value into the first three bytes of a four-byte array and then pass the
 * array, the target address and the device name to CrcUtils.addSettingCrc before returning it. The
 * channel-two and P1/P2 settings return empty arrays, and subclasses such as PCZ525 replace some
 * of them.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.device

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.CountryEnum
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.OffMode
import pl.com.fenvovex.clockprogramer.shared.model.OnMode
import pl.com.fenvovex.clockprogramer.shared.model.OnOffModeUnit
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel

/**
 * Open so that device variants can reuse the per-setting encoders and override only the ones whose
 * layout differs.
 */
open class PCZ524ModelToBinaryDecoder : ModelToBinaryDecoder {

    private val mCommonWriterUtils: CommonWriterUtils = CommonWriterUtils()
    /**
     * Protected rather than private because subclass encoders call addSettingCrc on their own
     * arrays.
     */
    protected val mCrcUtils: CrcUtils = CrcUtils()

    override fun getSavedDeviceId(tag: NFCConnection): Int {
        return mCommonWriterUtils.getSavedDeviceId(tag)
    }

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

    /**
     * Returns null when no mode is being set, so the caller has nothing to write. Byte 2 is 0x01
     * in automatic mode and 0x00 in manual mode. Byte 3 starts as the manual value 0xD4 and is
     * replaced by 0xE8 in automatic mode. Unlike the settings further down, this array is not
     * passed to addSettingCrc.
     */
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        if (!deviceModel.isSetMode) return null

        val byteModel: ByteArray = byteArrayOf(
            0x00,
            0x00,
            (if (!deviceModel.isManualMode) 0x01 else 0x00).toByte(),
            0xD4.toByte()
        )

        if (!deviceModel.isManualMode) {
            byteModel[3] = 0xE8.toByte()
        }

        return byteModel
    }

    /**
     * Byte 0 flags the first channel and byte 2 flags the second, each set to 0x01 when that
     * channel is not manual. For example, first manual and second automatic gives 00 00 01 20.
     */
    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray? {

        val byteModel: ByteArray = byteArrayOf(
            (if (!deviceModel.isManualMode) 0x01 else 0x00).toByte(),
            0x00,
            (if (!deviceModel.isManualModeSecond) 0x01 else 0x00).toByte(),
            0x00
        )

        // The four branches cover every pair of flags, so byte 3 is always overwritten and never
        // stays 0x00.
        if (deviceModel.isManualMode && deviceModel.isManualModeSecond) {
            byteModel[3] = 0x1C // MM
        } else if (!deviceModel.isManualMode && deviceModel.isManualModeSecond) {
            byteModel[3] = 0x8C.toByte() // AM
        } else if (deviceModel.isManualMode && !deviceModel.isManualModeSecond) {
            byteModel[3] = 0x20 // MA
        } else if (!deviceModel.isManualMode && !deviceModel.isManualModeSecond) {
            byteModel[3] = 0xB0.toByte() // AA
        }

        return byteModel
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

    override fun decodeRecord(
        device: String?,
        model: RecordModel,
        address: ByteArray
    ): ByteArray {
        return mCommonWriterUtils.convertRecord(device, address, model)
    }

    override fun decodeCountry(address: ByteArray, model: DeviceModel): ByteArray {
        // A null country falls back to USER_SETTINGS. The 0x00 after the elvis operator is used
        // only if that enum's value is null.
        val country = if (model.countryEnum != null) model.countryEnum else CountryEnum.USER_SETTINGS
        val byteModel = byteArrayOf(0x00, 0x00, country?.value?.toByte() ?: 0x00, 0x00)
        // model.device must be non-null. Here and in every other setting encoder, the !! throws
        // NullPointerException before any bytes are returned.
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeTown(address: ByteArray, model: DeviceModel): ByteArray {
        // The stored town index is one less than townCode. For example, townCode 1 is written as
        // 0, and townCode 0 wraps to 0xFF.
        val byteModel = byteArrayOf(0x00, 0x00, (model.townCode - 1).toByte(), 0x00)
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeOnMode(address: ByteArray, model: DeviceModel): ByteArray {
        val onMode = model.power.onMode
        // A missing on-mode is written as OnMode.USER. The off-mode and unit encoders below use
        // the same null fallback pattern.
        val byteModel = byteArrayOf(0x00, 0x00, (onMode ?: OnMode.USER).value.toByte(), 0x00)
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeOnModeUnit(address: ByteArray, model: DeviceModel): ByteArray {
        val onModeUnit = model.power.onModeUnit
        val byteModel = byteArrayOf(0x00, 0x00, (onModeUnit ?: OnOffModeUnit.MINUTES).value.toByte(), 0x00)
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    /**
     * The value is split big-endian across bytes 0 to 2, and byte 3 stays 0x00 until addSettingCrc
     * runs. For example, 300 gives 0x00, 0x01, 0x2C. Bits above 24 are dropped, and -1 becomes FF
     * FF FF.
     */
    override fun decodeOnValue(address: ByteArray, model: DeviceModel): ByteArray {
        val onValue = model.power.onValue
        val byteModel = byteArrayOf(
            (onValue shr 16).toByte(),
            (onValue shr 8).toByte(),
            onValue.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeOffMode(address: ByteArray, model: DeviceModel): ByteArray {
        val offMode = model.power.offMode
        val byteModel = byteArrayOf(0x00, 0x00, (offMode ?: OffMode.USER).value.toByte(), 0x00)
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeOffModeUnit(address: ByteArray, model: DeviceModel): ByteArray {
        val offModeUnit = model.power.offModeUnit
        val byteModel = byteArrayOf(0x00, 0x00, (offModeUnit ?: OnOffModeUnit.MINUTES).value.toByte(), 0x00)
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeOffValue(address: ByteArray, model: DeviceModel): ByteArray {
        val offValue = model.power.offValue
        val byteModel = byteArrayOf(
            (offValue shr 16).toByte(),
            (offValue shr 8).toByte(),
            offValue.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    /**
     * Longitude, latitude and UTC below use the same three-byte big-endian packing as
     * decodeOnValue, so a negative value keeps its two's-complement low 24 bits.
     */
    override fun decodeLongDeg(address: ByteArray, model: DeviceModel): ByteArray {
        val longDeg = model.longDeg
        val byteModel = byteArrayOf(
            (longDeg shr 16).toByte(),
            (longDeg shr 8).toByte(),
            longDeg.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeLongMin(address: ByteArray, model: DeviceModel): ByteArray {
        val longMin = model.longMin
        val byteModel = byteArrayOf(
            (longMin shr 16).toByte(),
            (longMin shr 8).toByte(),
            longMin.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeLatDeg(address: ByteArray, model: DeviceModel): ByteArray {
        val latDeg = model.latDeg
        val byteModel = byteArrayOf(
            (latDeg shr 16).toByte(),
            (latDeg shr 8).toByte(),
            latDeg.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeLatMin(address: ByteArray, model: DeviceModel): ByteArray {
        val latMin = model.latMin
        val byteModel = byteArrayOf(
            (latMin shr 16).toByte(),
            (latMin shr 8).toByte(),
            latMin.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeUtc(address: ByteArray, model: DeviceModel): ByteArray {
        val utc = model.utc
        val byteModel = byteArrayOf(
            (utc shr 16).toByte(),
            (utc shr 8).toByte(),
            utc.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    // Unsupported settings are empty here; PCZ525 overrides the P1/P2 ones
    override fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    /**
     * The channel-two P1/P2 encoders still return empty arrays in PCZ525 as well.
     */
    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray = byteArrayOf()
}
