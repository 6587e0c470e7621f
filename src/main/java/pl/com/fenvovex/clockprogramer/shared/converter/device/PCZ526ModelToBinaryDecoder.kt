/*
 * Builds four-byte setting words for the PCZ526, inheriting everything from
 * PCZ525ModelToBinaryDecoder except the two mode words and the channel-2 settings. The two mode
 * methods return null when the matching set flag is off. Otherwise they put a manual/automatic
 * flag in byte 2 and a fixed code in byte 3, with no CRC call. Each channel-2 method other than
 * decodeChn2 packs one model value into bytes 0-2, leaves byte 3 zero and passes the array,
 * address and model.device to the inherited mCrcUtils.addSettingCrc.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.device

import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.OffMode
import pl.com.fenvovex.clockprogramer.shared.model.OnMode
import pl.com.fenvovex.clockprogramer.shared.model.OnOffModeUnit

class PCZ526ModelToBinaryDecoder() : PCZ525ModelToBinaryDecoder() {

    /**
     * Returns null when isSetMode is false, so no word is built. Otherwise byte 2 is 0 for manual
     * and 1 for automatic, and byte 3 takes 0x28 for manual or 0x14 otherwise; no CRC is added
     * here.
     */
    override fun decodeDeviceMode(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        if (!deviceModel.isSetMode) {
            return null
        }
        return byteArrayOf(0x00, 0x00, if (deviceModel.isManualMode) 0x00 else 0x01, 0x00).also {
            if (deviceModel.isManualMode) {
                it[3] = 0x28
            } else {
                it[3] = 0x14
            }
        }
    }

    /**
     * Same layout as decodeDeviceMode but driven by the second-channel flags: null unless
     * isSetModeSecond, byte 2 is 0 when isManualModeSecond, and byte 3 is 0x24 for manual or 0x18
     * otherwise.
     */
    override fun decodeDeviceModeChannel2(deviceModel: DeviceModel, address: ByteArray): ByteArray? {
        if (!deviceModel.isSetModeSecond) {
            return null
        }
        return byteArrayOf(0x00, 0x00, if (deviceModel.isManualModeSecond) 0x00 else 0x01, 0x00).also {
            if (deviceModel.isManualModeSecond) {
                it[3] = 0x24
            } else {
                it[3] = 0x18
            }
        }
    }

    override fun decodeChn2OnMode(address: ByteArray, model: DeviceModel): ByteArray {
        // A null onMode falls back to OnMode.USER, so a word is always produced; its value is
        // split over bytes 0-2, high byte first.
        val currentValue = model.powerSecond.onMode ?: OnMode.USER
        val modeValue = currentValue.value
        return byteArrayOf((modeValue shr 16).toByte(), (modeValue shr 8).toByte(), modeValue.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2OnUnit(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.powerSecond.onModeUnit
        // A missing unit is written as OnOffModeUnit.MINUTES, and only the low byte of its value
        // lands in byte 2.
        return byteArrayOf(0, 0, (currentValue ?: OnOffModeUnit.MINUTES).value.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2OnValue(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.powerSecond.onValue
        // Worked example: onValue 70000 (0x011170) gives bytes 0x01, 0x11, 0x70, 0, and bits above
        // the lowest 24 are lost through toByte. The off value and P1/P2 times below use the same
        // packing.
        return byteArrayOf((currentValue shr 16).toByte(), (currentValue shr 8).toByte(), currentValue.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2OffMode(address: ByteArray, model: DeviceModel): ByteArray {
        // A null offMode falls back to OffMode.USER.
        val currentValue = model.powerSecond.offMode ?: OffMode.USER
        val modeValue = currentValue.value
        return byteArrayOf((modeValue shr 16).toByte(), (modeValue shr 8).toByte(), modeValue.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2OffUnit(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.powerSecond.offModeUnit
        return byteArrayOf(0, 0, (currentValue ?: OnOffModeUnit.MINUTES).value.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2OffValue(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.powerSecond.offValue
        return byteArrayOf((currentValue shr 16).toByte(), (currentValue shr 8).toByte(), currentValue.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2P1On(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.powerSecond.p1On
        return byteArrayOf((currentValue shr 16).toByte(), (currentValue shr 8).toByte(), currentValue.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2P1Off(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.powerSecond.p1Off
        return byteArrayOf((currentValue shr 16).toByte(), (currentValue shr 8).toByte(), currentValue.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2P2On(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.powerSecond.p2On
        return byteArrayOf((currentValue shr 16).toByte(), (currentValue shr 8).toByte(), currentValue.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2P2Off(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.powerSecond.p2Off
        return byteArrayOf((currentValue shr 16).toByte(), (currentValue shr 8).toByte(), currentValue.toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    override fun decodeChn2Mode(address: ByteArray, model: DeviceModel): ByteArray {
        val currentValue = model.isManualModeSecond
        // Byte 2 is 1 when channel 2 is manual and 0 otherwise. As in every CRC call in this
        // class, model.device!! throws if the model has no device.
        return byteArrayOf(0, 0, (if (currentValue) 0x01 else 0x00).toByte(), 0).also {
            mCrcUtils.addSettingCrc(it, address, model.device!!)
        }
    }

    /**
     * Always returns an empty array; in this class the channel-2 data is built only through the
     * per-field methods above.
     */
    override fun decodeChn2(
        address: ByteArray,
        model: DeviceModel
    ): ByteArray {
        return ByteArray(0)
    }
}
