/*
 * Encodes a DeviceModel's mode and second-channel settings into 4-byte setting words for this
 * device, overriding encoders inherited from PCZ525ModelToBinaryDecoder. Each channel-2 encoder
 * reads one field of model.powerSecond and packs it into bytes 0 to 2, leaving byte 3 zero. It
 * then passes the array to the inherited mCrcUtils.addSettingCrc with the target address and
 * device name. The two device-mode encoders return null when their mode flag is not set, and they
 * do not call the CRC helper. decodeChn2 always returns null.
 */
package pl.com.fenvovex.clockprogramer.converter.device

import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.OffMode
import pl.com.fenvovex.clockprogramer.model.OnMode
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit

class PCZ526ModelToBinaryDecoder : PCZ525ModelToBinaryDecoder() {
    /**
     * Returns null when isSetMode is false. Otherwise byte 2 is 1 xor the manual flag, so it is 0
     * in manual mode and 1 otherwise. Byte 3 is then set inside apply to 0x28 for manual or 0x14
     * otherwise. No CRC is added here.
     */
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        return if (!deviceModel.isSetMode) null else byteArrayOf(
            0x00,
            0x00,
            (1 xor (if (deviceModel.isManualMode) 1 else 0)).toByte(),
            0
        ).apply {
            this[3] = if (deviceModel.isManualMode) 0x28 else 0x14
        }
    }

    /**
     * Same layout as decodeDeviceMode, but driven by isSetModeSecond and isManualModeSecond, with
     * 0x24 or 0x18 in byte 3.
     */
    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        return if (!deviceModel.isSetModeSecond) null else byteArrayOf(
            0x00,
            0x00,
            (1 xor (if (deviceModel.isManualModeSecond) 1 else 0)).toByte(),
            0
        ).apply {
            this[3] = if (deviceModel.isManualModeSecond) 0x24 else 0x18
        }
    }

    /**
     * A null onMode falls back to OnMode.USER. Its value is split big-endian over bytes 0 to 2, so
     * 0x012345 gives 01 23 45 00 before the CRC step. Bits above the low 24 are dropped by toByte.
     */
    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray? {
        return (model.powerSecond.onMode ?: OnMode.USER).value.let {
            byteArrayOf(
                (it shr 16).toByte(),
                (it shr 8).toByte(),
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    /**
     * Only the low byte of the unit's value is stored, in byte 2. A null unit defaults to
     * OnOffModeUnit.MINUTES.
     */
    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray? {
        return (model.powerSecond.onModeUnit ?: OnOffModeUnit.MINUTES).value.let {
            byteArrayOf(
                0,
                0,
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    /**
     * onValue is used as is, with no default, and gets the same three-byte big-endian packing as
     * decodeChn2OnMode.
     */
    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray? {
        return model.powerSecond.onValue.let {
            byteArrayOf(
                (it shr 16).toByte(),
                (it shr 8).toByte(),
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    /**
     * Mirrors decodeChn2OnMode for the off side, defaulting a null offMode to OffMode.USER.
     */
    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray? {
        return (model.powerSecond.offMode ?: OffMode.USER).value.let {
            byteArrayOf(
                (it shr 16).toByte(),
                (it shr 8).toByte(),
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    /**
     * Mirrors decodeChn2OnUnit, defaulting a null offModeUnit to MINUTES.
     */
    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray? {
        return (model.powerSecond.offModeUnit ?: OnOffModeUnit.MINUTES).value.let {
            byteArrayOf(
                0,
                0,
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray? {
        return model.powerSecond.offValue.let {
            byteArrayOf(
                (it shr 16).toByte(),
                (it shr 8).toByte(),
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    /**
     * This encoder and the three P1/P2 encoders after it share the same packing: one powerSecond
     * field goes into bytes 0 to 2, followed by the CRC.
     */
    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray? {
        return model.powerSecond.p1On.let {
            byteArrayOf(
                (it shr 16).toByte(),
                (it shr 8).toByte(),
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray? {
        return model.powerSecond.p1Off.let {
            byteArrayOf(
                (it shr 16).toByte(),
                (it shr 8).toByte(),
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray? {
        return model.powerSecond.p2On.let {
            byteArrayOf(
                (it shr 16).toByte(),
                (it shr 8).toByte(),
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray? {
        return model.powerSecond.p2Off.let {
            byteArrayOf(
                (it shr 16).toByte(),
                (it shr 8).toByte(),
                it.toByte(),
                0
            ).apply {
                mCrcUtils.addSettingCrc(this, address, model.device)
            }
        }
    }

    /**
     * Byte 2 is 1 when isManualModeSecond is true, which is the opposite polarity of byte 2 in
     * decodeDeviceModeChannel2. Unlike that method, this array does get a CRC.
     */
    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray? {
        return byteArrayOf(
            0,
            0,
            (if (model.isManualModeSecond) 1 else 0).toByte(),
            0
        ).apply {
            mCrcUtils.addSettingCrc(this, address, model.device)
        }
    }

    override fun decodeChn2(address: ByteArray, model: DeviceModel): ByteArray? {
        return null
    }
}
