/*
 * Encodes clock settings for this device into 4-byte setting words, each of which
 * CrcUtils.addSettingCrc finishes using the target address and device name. Contrast, time
 * correction, current date and time, country and town build their own data, while season and the
 * saved device id are delegated to CommonWriterUtils. Location, UTC, mode, program and all
 * channel-2 encoders return null, and decodeRecord returns an empty array. Date and time are read
 * from a fresh Calendar on each call, so each write carries the phone's clock at that moment.
 */
package pl.com.fenvovex.clockprogramer.converter.device

import android.nfc.Tag
import java.util.Calendar
import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.model.CountryEnum
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.RecordModel

class Pcz527ModelToBinaryDecoder : ModelToBinaryDecoder {
    // utils
    private val mCommonWriterUtils = CommonWriterUtils()
    /**
     * Each encoder here that builds its own array appends its CRC through this instance.
     */
    private val mCrcUtils = CrcUtils()

    override fun getSavedDeviceId(tag: Tag): Int = mCommonWriterUtils.getSavedDeviceId(tag)

    /**
     * Contrast is stored in byte 0 with an offset of 4, so contrast 0 becomes 0x04. The sum is
     * truncated to one byte.
     */
    override fun decodeDeviceContrast(
        contrast: Int,
        address: ByteArray,
        device: String
    ): ByteArray? =
        byteArrayOf(
            (contrast + 0x04).toByte(),
            0,
            0,
            0
        ).apply {
            mCrcUtils.addSettingCrc(this, address, device)
        }


    /**
     * Only the low byte of the correction is stored, in byte 0, so a correction of -3 is stored as
     * its two's-complement byte 0xFD.
     */
    override fun decodeDeviceCorrectionTime(
        correction: Int,
        address: ByteArray,
        device: String
    ): ByteArray? =
        byteArrayOf(
            correction.toByte(),
            0,
            0,
            0
        ).apply {
            mCrcUtils.addSettingCrc(this, address, device)
        }

    override fun decodeDeviceSeason(
        isSummer: Boolean,
        address: ByteArray,
        device: String
    ): ByteArray? =
        mCommonWriterUtils.decodeDeviceSeason(isSummer, address, device)

    /**
     * Location and UTC are not written for this device, so these encoders return null.
     */
    override fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeUtc(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? = null

    override fun decodeDeviceModeChannel2(
        deviceModel: DeviceModel,
        address: ByteArray
    ): ByteArray? = null

    /**
     * Writes day, month and year as bytes 0 to 2. Calendar.MONTH is zero-based, hence the +1, and
     * the year is stored as an offset from 2000. For example, 7 March 2024 becomes 07 03 18 in
     * hex.
     */
    override fun decodeCurrentDate(
        address: ByteArray,
        device: String,
        deviceModel: DeviceModel
    ): ByteArray? {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR) - 2000
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        return byteArrayOf(
            day.toByte(),
            month.toByte(),
            year.toByte(),
            0
        ).apply {
            mCrcUtils.addSettingCrc(this, address, device)
        }
    }

    /**
     * Formats each byte as two lowercase hex digits. Formatter treats a Byte argument as unsigned
     * for %x, so -1 prints as ff. The builder is presized at two characters per byte.
     */
    fun byteArrayToHex(a: ByteArray): String {
        val sb = StringBuilder(a.size * 2)
        for (b in a){

            sb.append(String.format("%02x", b))

        }
        return sb.toString()
    }

    override fun decodeCurrentTime(
        address: ByteArray,
        device: String,
        deviceModel: DeviceModel
    ): ByteArray? {

        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        // Time of day becomes minutes since midnight, at most 1439, which fits in 12 bits. Bits 8
        // to 11 go into byteMinutes[0] and the low 8 bits into byteMinutes[1].
        val minutes = (hour * 60) + minute
        val byteMinutes = byteArrayOf(0x00, 0x00)
        byteMinutes[0] = byteMinutes[0].or(((minutes and (0x0f shl 8)) shr 8).toByte())
        byteMinutes[1] = (minutes and 0xff).toByte()

        // The low byte goes first, then the high byte, then seconds. For example, 13:45:20 gives
        // 825 = 0x339, stored as 39 03 14 in hex before the CRC.
        return byteArrayOf(
            byteMinutes[1],
            byteMinutes[0],
            second.toByte(),
            0
        ).apply {
            mCrcUtils.addSettingCrc(this, address, device)
        }
    }

    /**
     * A null countryEnum falls back to USER_SETTINGS, and the low byte of its value goes in byte
     * 2.
     */
    override fun decodeCountry(address: ByteArray, deviceModel: DeviceModel): ByteArray? =
        (deviceModel.countryEnum ?: CountryEnum.USER_SETTINGS).value.let {
            byteArrayOf(
                0,
                0,
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, deviceModel.device)
            }
        }

    /**
     * townCode is stored minus one, so town 1 is written as byte value 0.
     */
    override fun decodeTown(address: ByteArray, model: DeviceModel): ByteArray? =
        byteArrayOf(
            0,
            0,
            (model.townCode - 1).toByte(),
            0
        ).apply {
            mCrcUtils.addSettingCrc(this, address, model.device)
        }

    /**
     * Program switching values are not written for this device, so this encoder and those down to
     * decodeOffValue return null.
     */
    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    override fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel): ByteArray? = null

    // channel 2
    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray? = null

    override fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray? = null

    /**
     * Returns an empty array rather than null, so no record bytes are produced for this device.
     */
    override fun decodeRecord(device: String, model: RecordModel, address: ByteArray): ByteArray =
        ByteArray(0)
}
