/*
 * Declares the encoders that turn a DeviceModel, a RecordModel or single setting values into the
 * byte blocks written at given addresses. It also declares reading the stored device id from an
 * NFC Tag. Every encoder returns a nullable ByteArray, so callers must handle null. Six methods
 * match the names and argument order of CommonWriterUtils functions but take non-null types, so
 * those functions accept their arguments directly.
 */
package pl.com.fenvovex.clockprogramer.converter.utils

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.RecordModel

interface ModelToBinaryDecoder {
    /**
     * The first two take a whole DeviceModel and an address. decodeRecord takes device, model,
     * address, which differs from CommonWriterUtils.convertRecord's device, address, model order.
     */
    fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray?
    fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray?
    fun decodeRecord(device: String, model: RecordModel, address: ByteArray): ByteArray?
    fun decodeDeviceContrast(contrast: Int, address: ByteArray, device: String): ByteArray?
    fun decodeDeviceCorrectionTime(correction: Int, address: ByteArray, device: String): ByteArray?
    fun decodeDeviceSeason(isSummer: Boolean, address: ByteArray, device: String): ByteArray?
    fun decodeCurrentDate(address: ByteArray, device: String, deviceModel: DeviceModel): ByteArray?
    fun decodeCurrentTime(address: ByteArray, device: String, deviceModel: DeviceModel): ByteArray?
    fun getSavedDeviceId(tag: Tag): Int
    /**
     * From here on, each method takes the target address and a DeviceModel. The names mirror the
     * setting constants in ConfigurationBlockAddress, such as ON_VALUE, CHN2_P1_ON and UTC.
     */
    fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeTown(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeCountry(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeUtc(address: ByteArray, deviceModel: DeviceModel): ByteArray?
    fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray?
    fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray?
}
