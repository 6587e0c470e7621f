/*
 * Encodes settings for the PCZ525 by reusing every PCZ524 encoder except two groups. The P1/P2 on
 * and off times get real encoders in place of the empty base versions. The mode bytes use a
 * different final byte. The P1/P2 arrays follow the base class layout: three big-endian value
 * bytes, a zero byte, and then the protected mCrcUtils.addSettingCrc call with the address and
 * device name.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.device

import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

// PCZ525ModelToBinaryDecoder.kt - extends PCZ524
open class PCZ525ModelToBinaryDecoder : PCZ524ModelToBinaryDecoder() {

    /**
     * Takes p1On from model.power. For example, p1On 300 yields 00 01 2C before the CRC step.
     * model.device must be non-null, as in the base class.
     */
    override fun decodeP1On(address: ByteArray, model: DeviceModel): ByteArray {
        val p1On = model.power.p1On
        val byteModel = byteArrayOf(
            (p1On shr 16).toByte(),
            (p1On shr 8).toByte(),
            p1On.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeP1Off(address: ByteArray, model: DeviceModel): ByteArray {
        val p1Off = model.power.p1Off
        val byteModel = byteArrayOf(
            (p1Off shr 16).toByte(),
            (p1Off shr 8).toByte(),
            p1Off.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeP2On(address: ByteArray, model: DeviceModel): ByteArray {
        val p2On = model.power.p2On
        val byteModel = byteArrayOf(
            (p2On shr 16).toByte(),
            (p2On shr 8).toByte(),
            p2On.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    override fun decodeP2Off(address: ByteArray, model: DeviceModel): ByteArray {
        val p2Off = model.power.p2Off
        val byteModel = byteArrayOf(
            (p2Off shr 16).toByte(),
            (p2Off shr 8).toByte(),
            p2Off.toByte(),
            0x00
        )
        mCrcUtils.addSettingCrc(byteModel, address, model.device!!)
        return byteModel
    }

    // override decodeDeviceMode for different mode bytes
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        // Null still means no mode is written, and byte 2 is still 0x01 only in automatic mode, as
        // in the base class.
        if (!deviceModel.isSetMode) return null
        
        val byteModel = byteArrayOf(
            0x00,
            0x00,
            (if (!deviceModel.isManualMode) 0x01 else 0x00).toByte(),
            0xB4.toByte() // Different for PCZ525
        )
        
        // In automatic mode, 0x88 replaces the manual 0xB4. No CRC is added to this array,
        // matching the parent's decodeDeviceMode.
        if (!deviceModel.isManualMode) {
            byteModel[3] = 0x88.toByte()
        }
        
        return byteModel
    }
}
