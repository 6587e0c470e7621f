package pl.com.fenvovex.clockprogramer.shared.converter.wirter

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter
import pl.com.fenvovex.clockprogramer.shared.converter.SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

/**
 * Default implementation of device settings writer.
 * 
 * Handles basic device settings: contrast, correction time, mode, season, and current date/time.
 * 
 * @see SettingWriter
 * @see DeviceModel
 */
class DefaultSettingWriter(
    private val dateTimeProvider: DateTimeProvider,
    private val blockWriter: BlockWriter
) : SettingWriter {

    /**
     * Write basic device settings to the device.
     * 
     * @param model The device model with settings
     * @param decoder Decoder for converting model to binary
     * @param writeStatusChangeListener Listener for write status updates
     * @return true if all settings were written successfully, false otherwise
     */
    override fun save(
        model: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        // Stays true when no flag is set and the mode decoder returns null, so writing nothing
        // counts as success.
        var ok = true
        
        // Write contrast settings if set
        if (model.isSetContrast) {
            // Block numbers are two bytes, high byte first; every settings block here has a zero
            // high byte.
            val blockNr = byteArrayOf(0x00, 0x06)
            val data: ByteArray = decoder.decodeDeviceContrast(model.contrast, blockNr, model.device)
            // The first failed block ends the method, so no block after it is written.
            ok = blockWriter.saveBlock(null, blockNr, data)
            
            if (!ok) {
                return false
            }
        }
        
        // Write correction time if set
        if (model.isSetCorrectTime) {
            val blockNr = byteArrayOf(0x00, 0x07)
            ok = blockWriter.saveBlock(null, blockNr, decoder.decodeDeviceCorrectionTime(model.correctionTime, blockNr, model.device))
            
            if (!ok) {
                return false
            }
        }
        
        // Write device mode, skipped when the decoder yields no data
        val modeBlockNr = byteArrayOf(0x00, 0x04)
        // Mode has no flag on the model, unlike the other blocks here; a null from the decoder is
        // the only way it is skipped.
        val modeData: ByteArray? = decoder.decodeDeviceMode(model, modeBlockNr)
        if (modeData != null) {
            ok = blockWriter.saveBlock(null, modeBlockNr, modeData)
            
            if (!ok) {
                return false
            }
        }
        
        // Write season (summer/winter) if time mode is set
        if (model.isSetTimeMode) {
            val seasonBlockNr = byteArrayOf(0x00, 0x08)
            ok = blockWriter.saveBlock(null, seasonBlockNr, decoder.decodeDeviceSeason(model.isSummer, seasonBlockNr, model.device))
            
            if (!ok) {
                return false
            }
        }

        // Write current date and time if set
        if (model.isSetActullDate) {
            val dateBlockNr = byteArrayOf(0x00, 0x0a)
            // Date goes to 0x0a before time goes to 0x0b, and the time block is only written once
            // the date block succeeded.
            ok = blockWriter.saveBlock(null, dateBlockNr, decoder.decodeCurrentDate(dateBlockNr, model.device, model, dateTimeProvider))
            
            if (!ok) {
                return false
            }
            val timeBlockNr = byteArrayOf(0x00, 0x0b)
            ok = blockWriter.saveBlock(null, timeBlockNr, decoder.decodeCurrentTime(timeBlockNr, model.device, model, dateTimeProvider))
        }
        // At this point ok holds the result of the last block actually written.
        return ok
    }
}
