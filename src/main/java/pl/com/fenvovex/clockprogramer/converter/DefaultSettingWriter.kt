/*
 * Writes a device's basic settings to an NFC tag one block at a time. Each block is addressed by a
 * two-byte array whose first byte is 0, and its content comes from the decoder. Contrast, time
 * correction, season, and current date and time are written only when the model's matching flag is
 * set. The first failed write stops the save and returns false, so later blocks stay unwritten.
 */
package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.DeviceModel

class DefaultSettingWriter : SettingWriter {


    private val blockWriter: BlockWriter

    init {
        this.blockWriter = BlockWriter()
    }

    /**
     * Returns true only if every block it attempted was saved. The order is contrast 0x6,
     * correction 0x7, mode 0x4, season 0x8, then date 0xA and time 0xB.
     */
    override fun save(deviceModel: DeviceModel, tag: Tag, decoder: ModelToBinaryDecoder,
                      writeStatusChangeListener: WriteStatusChangeListener): Boolean {


        var adreses: ByteArray

        if (deviceModel.isSetContrast) {
            adreses = byteArrayOf(0x0, 0x6)
            val dataToSend = decoder.decodeDeviceContrast(deviceModel.getContrast(),
                    adreses, deviceModel.getDevice())
            if (!blockWriter.saveBlock(null, tag, adreses, dataToSend))
                return false
        }

        if (deviceModel.isSetCorrectTime) {
            adreses = byteArrayOf(0x0, 0x7)
            if (!blockWriter.saveBlock(null, tag, adreses, decoder.decodeDeviceCorrectionTime(
                            deviceModel.getCorrectionTime(), adreses, deviceModel.getDevice())))
                return false
        }

        // The mode block has no flag of its own; when decodeDeviceMode returns null, it is skipped
        // and the save goes on.
        adreses = byteArrayOf(0x0, 0x4)
        val dataToSend = decoder.decodeDeviceMode(deviceModel, adreses)
        if (dataToSend != null && !blockWriter.saveBlock(null, tag, adreses, dataToSend))
            return false


        if (deviceModel.isSetTimeMode) {
            adreses = byteArrayOf(0x0, 0x8)
            if (!blockWriter.saveBlock(null, tag, adreses, decoder.decodeDeviceSeason(
                            deviceModel.isSummer(), adreses, deviceModel.getDevice())))
                return false
        }

        // Date and time share one flag; if the date block fails, the time block is never
        // attempted.
        if (deviceModel.isSetActullDate) {
            adreses = byteArrayOf(0x0, 0xA)
            if (!blockWriter.saveBlock(null, tag, adreses, decoder.decodeCurrentDate(adreses, deviceModel.getDevice(), deviceModel)))
                return false

            adreses = byteArrayOf(0x0, 0xB)
            if (!blockWriter.saveBlock(null, tag, adreses, decoder.decodeCurrentTime(adreses, deviceModel.getDevice(), deviceModel)))
                return false
        }

        return true
    }

}
