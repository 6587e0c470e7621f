/*
 * Declares the conversions an implementation must supply to turn a DeviceModel, a RecordModel or a
 * plain value into a byte array for a given address. Most take an address and a model; season,
 * contrast and correction take a plain value and a device id string instead. The clock methods
 * also take a DateTimeProvider, so callers choose the time source. A parallel Chn2 group repeats
 * the signatures of the P1/P2, value, unit and mode methods.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel

interface ModelToBinaryDecoder {
    fun decodeCountry(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeTown(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeLongDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeLongMin(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeLatDeg(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeLatMin(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeUtc(address: ByteArray, deviceModel: DeviceModel): ByteArray

    fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeOnValue(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeOffValue(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeOnModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeOffModeUnit(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeOnMode(address: ByteArray, deviceModel: DeviceModel): ByteArray
    fun decodeOffMode(address: ByteArray, deviceModel: DeviceModel): ByteArray
    /**
     * One of two methods here whose result may be null, so callers must check before writing; the
     * model comes before the address, the reverse of most methods.
     */
    fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray?
    fun decodeDeviceSeason(
        isSummer: Boolean,
        address: ByteArray,
        device: String?
    ): ByteArray

    /**
     * Takes the raw contrast value instead of a model, plus the device id string, which may be
     * null.
     */
    fun decodeDeviceContrast(contrast: Int, address: ByteArray, device: String?): ByteArray
    fun decodeDeviceCorrectionTime(correction: Int, address: ByteArray, device: String?): ByteArray
    fun decodeCurrentTime(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ): ByteArray

    fun decodeCurrentDate(
        address: ByteArray,
        device: String?,
        deviceModel: DeviceModel,
        dateTimeProvider: DateTimeProvider
    ): ByteArray

    /**
     * Argument order here is device id, model, address, differing from the address-first methods,
     * and the device id may be null.
     */
    fun decodeRecord(device: String?, model: RecordModel, address: ByteArray): ByteArray
    /**
     * The only method here that takes an NFCConnection and returns an Int instead of a byte array.
     */
    fun getSavedDeviceId(tag: NFCConnection): Int
    /**
     * Nullable like decodeDeviceMode and with the same model-first argument order.
     */
    fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray?

    fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray
    fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray
}
