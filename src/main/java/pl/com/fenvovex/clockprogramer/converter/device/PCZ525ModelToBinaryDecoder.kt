/*
 * Extends the PCZ524 encoder with the four program-point values, each encoded like the parent's
 * 24-bit settings. It also replaces the device-mode constants. Every other encoding, including the
 * null results for the second channel, is inherited unchanged.
 */
package pl.com.fenvovex.clockprogramer.converter.device

import pl.com.fenvovex.clockprogramer.model.DeviceModel

open class PCZ525ModelToBinaryDecoder() : PCZ524ModelToBinaryDecoder(){
    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray? {
        val p1On = model.power.p1On
        // p1On 0x0105 gives 0x00,0x01,0x05,0. The array then passes through the inherited
        // mCrcUtils, as in the parent's setting encoders.
        val result = byteArrayOf((p1On shr 16).toByte(), (p1On shr 8).toByte(), (p1On).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray? {
        val p1Off = model.power.p1Off
        val result = byteArrayOf((p1Off shr 16).toByte(), (p1Off shr 8).toByte(), (p1Off).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray? {
        val p2On = model.power.p2On
        val result = byteArrayOf((p2On shr 16).toByte(), (p2On shr 8).toByte(), (p2On).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray? {
        val p2Off = model.power.p2Off
        val result = byteArrayOf((p2Off shr 16).toByte(), (p2Off shr 8).toByte(), (p2Off).toByte(), 0)
        mCrcUtils.addSettingCrc(result, address, model.device)
        return result
    }

    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        if(!deviceModel.isSetMode){
            return null
        }
        // Only the constants differ from the parent: manual mode gives 0,0,0,0xB4 and other modes
        // give 0,0,1,0x88, while isSetMode false still returns null.
        val result = byteArrayOf(0, 0, 0, 0xB4.toByte())
        if(!deviceModel.isManualMode){
            result[2] = 1
            result[3] = 0x88.toByte()
        }

        return result
    }
}
