/*
 * Encodes clock settings of a DeviceModel into four-byte words for writing. It builds only the
 * contrast, time correction, date, time, town and country words. Season writing and reading the
 * saved device id go to a private CommonWriterUtils, and the remaining methods return null or an
 * empty array. Each built word fills its data bytes, keeps a zero last byte and is passed with the
 * target address and device to a private CrcUtils through addSettingCrc. Unlike
 * PCZ526ModelToBinaryDecoder, it implements ModelToBinaryDecoder directly and creates its own
 * helpers.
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

class Pcz527ModelToBinaryDecoder : ModelToBinaryDecoder {

    /**
     * Both helpers are created per decoder instance, and mCrcUtils is handed every word this class
     * builds.
     */
    private val mCommonWriterUtils = CommonWriterUtils()
    private val mCrcUtils = CrcUtils()

    override fun decodeDeviceSeason(isSummer: Boolean, address: ByteArray, device: String?): ByteArray {
        return mCommonWriterUtils.decodeDeviceSeason(isSummer, address, device)
    }

    override fun getSavedDeviceId(tag: NFCConnection): Int {
        return mCommonWriterUtils.getSavedDeviceId(tag)
    }

    /**
     * Both mode methods return null, so this model yields no mode word for either channel.
     */
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        return null
    }

    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        return null
    }

    /**
     * The contrast is offset by 4 before going into byte 0; for example, contrast 2 is stored as
     * 6, and only the low 8 bits survive toByte.
     */
    override fun decodeDeviceContrast(contrast: Int, address: ByteArray, device: String?): ByteArray {
        return byteArrayOf((contrast + 4).toByte(), 0, 0, 0).also {
            mCrcUtils.addSettingCrc(it, address, device)
        }
    }

    /**
     * The correction is stored in byte 0 as a signed byte, so -3 becomes 0xFD, and values outside
     * -128..127 wrap.
     */
    override fun decodeDeviceCorrectionTime(correction: Int, address: ByteArray, device: String?): ByteArray {
        return byteArrayOf(correction.toByte(), 0, 0, 0).also {
            mCrcUtils.addSettingCrc(it, address, device)
        }
    }

    override fun decodeCurrentDate(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ): ByteArray {
        // The year is sent as its offset from 2000 in one byte, the model's month as 1-12. Byte
        // order is day, month, year.
        val year = deviceModel.year - 2000
        val month = deviceModel.month
        // A year offset outside 0..255 wraps through toByte, and day and month are likewise kept
        // only as single bytes.
        return byteArrayOf(
            deviceModel.day.toByte(),
            month.toByte(),
            year.toByte(),
            0
        ).also {
            mCrcUtils.addSettingCrc(it, address, device)
        }
    }

    override fun decodeCurrentTime(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ): ByteArray {
        val hour = deviceModel.hour
        val minutes = deviceModel.minute
        val seconds = deviceModel.second
        // Minutes since midnight: low byte first, then the upper bits, then seconds
        val finalMinutes = hour * 60 + minutes
        // Worked example: 13:45 gives 825 (0x339), so byte 0 is 0x39 and byte 1 is 0x03. The 0xF00
        // mask keeps four high bits, enough for 23:59 = 1439 (0x59F), and because the array starts
        // zeroed the OR below acts as a plain assignment.
        var minuteBytes = ByteArray(2)
        minuteBytes[1] = (minuteBytes[1].toInt() or (finalMinutes and 0xF00 shr 8)).toByte()
        minuteBytes[0] = (finalMinutes and 0xFF).toByte()
        return byteArrayOf(minuteBytes[0], minuteBytes[1], seconds.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, device)
        }
    }

    /**
     * The longitude, latitude and UTC methods all return an empty array for this model.
     */
    override fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeTown(address: ByteArray, model: DeviceModel): ByteArray {
        // The town code is stored one lower in byte 2: town code 1 gives 0 and 0 gives 0xFF.
        // model.device!! throws if the model has no device.
        val town = model.townCode
        return byteArrayOf(0, 0, (town-1).toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeUtc(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeCountry(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        // A missing country is written as CountryEnum.USER_SETTINGS, so a country word is always
        // produced.
        val country = deviceModel.countryEnum ?: CountryEnum.USER_SETTINGS
        return byteArrayOf(0, 0, (country.value).toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, deviceModel.device!!)
        }
    }

    /**
     * The first-channel on/off mode, value and unit methods and the P1/P2 methods below all return
     * an empty array.
     */
    override fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    /**
     * Every channel-2 method here, including decodeChn2Mode and decodeChn2, returns an empty
     * array.
     */
    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray {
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

    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray {
        return ByteArray(0)
    }

    override fun decodeChn2(
        address: ByteArray,
        model: DeviceModel
    ): ByteArray {
        return ByteArray(0)
    }

    /**
     * Any RecordModel yields an empty array, whatever the device or address.
     */
    override fun decodeRecord(
        device: String?,
        model: RecordModel,
        address: ByteArray
    ): ByteArray {
        return ByteArray(0)
    }
}
