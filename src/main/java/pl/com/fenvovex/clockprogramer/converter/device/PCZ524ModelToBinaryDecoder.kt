/*
 * Encodes a DeviceModel's settings into four-byte arrays for one device type. Records, contrast,
 * time correction, season, date, time and the saved device ID read from an NFC Tag are all handed
 * to CommonWriterUtils. Each setting encoder puts either one enum value in byte 2, or a 24-bit
 * number in bytes 0–2, with byte 3 left at 0. It then passes the array, the address and the
 * model's device to mCrcUtils.addSettingCrc and returns that same array. The two mode encoders use
 * fixed bytes and skip that call. Second-channel and program-point methods return null here and
 * are open to subclasses.
 */
package pl.com.fenvovex.clockprogramer.converter.device

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.model.CountryEnum
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.OffMode
import pl.com.fenvovex.clockprogramer.model.OnMode
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit
import pl.com.fenvovex.clockprogramer.model.RecordModel

open class PCZ524ModelToBinaryDecoder : ModelToBinaryDecoder {
    private val mCommonWriterUtils = CommonWriterUtils()
    /**
     * Protected, so subclasses such as PCZ525ModelToBinaryDecoder can pass their own arrays
     * through the same addSettingCrc step.
     */
    protected val mCrcUtils = CrcUtils()

    override fun decodeRecord(device: String, model: RecordModel, address: ByteArray): ByteArray? {
        return mCommonWriterUtils.convertRecord(device, address, model)
    }

    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        // When isSetMode is false, nothing is encoded for the mode and the caller gets null.
        if(!deviceModel.isSetMode){
            return null
        }
        // Manual mode yields 0,0,0,0xD4. Any other mode sets byte 2 to 1 and byte 3 to 0xE8.
        // Unlike the setting encoders, there is no addSettingCrc call and address is not read.
        val result = byteArrayOf(0, 0, 0, 0xD4.toByte())
        if(!deviceModel.isManualMode){
            result[2] = 1
            result[3] = 0xE8.toByte()
        }

        return result
    }

    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        // Byte 0 is 1 when the first channel is not manual, and byte 2 is 1 when the second is not
        // manual; otherwise each is 0.
        val result = byteArrayOf(if(deviceModel.isManualMode) 0 else 1,0,if(deviceModel.isManualModeSecond) 0 else 1, 0)
        // The four branches cover every combination of the two flags, so byte 3 is always set. For
        // example, first manual and second automatic gives 0,0,1,0x20, since 1 shl 5 is 0x20.
        if(deviceModel.isManualMode && deviceModel.isManualModeSecond){
            result[3] = 0x1C
        } else if(!deviceModel.isManualMode && deviceModel.isManualModeSecond){
            result[3] = 0x8C.toByte()
        } else if(deviceModel.isManualMode && !deviceModel.isManualModeSecond){
            result[3] = (1 shl 5).toByte()
        } else if(!deviceModel.isManualMode && !deviceModel.isManualModeSecond){
            result[3] = 0xB0.toByte()
        }
        return result
    }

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

    override fun decodeCountry(address: ByteArray, model: DeviceModel): ByteArray? {
        // A null country falls back to USER_SETTINGS, and only the low 8 bits of its value land in
        // byte 2. The array goes through addSettingCrc before it is returned, so any change that
        // call makes in place is part of the result.
        val result = byteArrayOf(0, 0, (model.countryEnum?: CountryEnum.USER_SETTINGS).value.toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeTown(address: ByteArray, model: DeviceModel): ByteArray? {
        // townCode is written minus one, so town 1 becomes 0x00, and a townCode of 0 becomes 0xFF
        // because toByte keeps only the low 8 bits.
        val result = byteArrayOf(0, 0, (model.townCode-1).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeOnMode(address: ByteArray, model: DeviceModel): ByteArray? {
        // A null on-mode defaults to USER; the encoders below likewise default a null off-mode to
        // USER and null units to MINUTES.
        val result = byteArrayOf(0, 0, (model.power.onMode?:OnMode.USER).value.toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeOnModeUnit(address: ByteArray, model: DeviceModel): ByteArray? {
        val result = byteArrayOf(0, 0, (model.power.onModeUnit?: OnOffModeUnit.MINUTES).value.toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeOnValue(address: ByteArray, model: DeviceModel): ByteArray? {
        val onValue = model.power.onValue
        // The low 24 bits go out big-endian in bytes 0–2, so onValue 300 (0x00012C) gives
        // 0x00,0x01,0x2C,0. Bits above 24 are dropped, and -1 gives 0xFF,0xFF,0xFF,0.
        val result = byteArrayOf((onValue shr 16).toByte(), (onValue shr 8).toByte(), (onValue).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeOffMode(address: ByteArray, model: DeviceModel): ByteArray? {
        val result = byteArrayOf(0, 0, (model.power.offMode?:OffMode.USER).value.toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeOffModeUnit(address: ByteArray, model: DeviceModel): ByteArray? {
        val result = byteArrayOf(0, 0, (model.power.offModeUnit?:OnOffModeUnit.MINUTES).value.toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeOffValue(address: ByteArray, model: DeviceModel): ByteArray? {
        val offValue = model.power.offValue
        // Same 24-bit big-endian layout as decodeOnValue; the coordinate and UTC encoders below
        // repeat it unchanged.
        val result = byteArrayOf((offValue shr 16).toByte(), (offValue shr 8).toByte(), (offValue).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeLongDeg(address: ByteArray, model: DeviceModel): ByteArray? {
        val longDeg = model.longDeg
        val result = byteArrayOf((longDeg shr 16).toByte(), (longDeg shr 8).toByte(), (longDeg).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeLongMin(address: ByteArray, model: DeviceModel): ByteArray? {
        val longMin = model.longMin
        val result = byteArrayOf((longMin shr 16).toByte(), (longMin shr 8).toByte(), (longMin).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeLatDeg(address: ByteArray, model: DeviceModel): ByteArray? {
        val latDeg = model.latDeg
        val result = byteArrayOf((latDeg shr 16).toByte(), (latDeg shr 8).toByte(), (latDeg).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeLatMin(address: ByteArray, model: DeviceModel): ByteArray? {
        val latMin = model.latMin
        val result = byteArrayOf((latMin shr 16).toByte(), (latMin shr 8).toByte(), (latMin).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeUtc(address: ByteArray, model: DeviceModel): ByteArray? {
        val utc = model.utc
        // A negative utc keeps its two's-complement low 24 bits, so -60 (0xFFFFFFC4) gives
        // 0xFF,0xFF,0xC4,0.
        val result = byteArrayOf((utc shr 16).toByte(), (utc shr 8).toByte(), (utc).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    /**
     * Every second-channel setting comes back as null from this class, which the nullable return
     * type allows.
     */
    override fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray? {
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

    /**
     * The four program-point encoders also return null here; PCZ525ModelToBinaryDecoder overrides
     * them with real values.
     */
    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }
    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }
    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }
    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }

}
