package pl.com.fenvovex.clockprogramer.shared.converter.wirter

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter
import pl.com.fenvovex.clockprogramer.shared.converter.SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

/**
 * Writer for PCZ-524 device models.
 * 
 * Extends default settings to include location data (country, town, lat/long, UTC)
 * and on/off modes.
 * 
 * @see SettingWriter
 * @see DefaultSettingWriter
 */
open class PCZ524SettingWriter(
    private val dateTimeProvider: DateTimeProvider,
    private val blockWriter: BlockWriter
) : SettingWriter {

    /**
     * The default blocks are run by delegation rather than inheritance, so every subclass of this
     * writer also runs them first.
     */
    private val defaultSettingWriter = DefaultSettingWriter(dateTimeProvider, blockWriter)

    /**
     * Write PCZ-524 specific settings to the device.
     * 
     * First writes default settings, then adds PCZ-524 specific settings:
     * - Country and town
     * - On/Off modes and values
     * - Geographic coordinates and UTC
     * 
     * @param model The device model with settings
     * @param decoder Decoder for converting model to binary
     * @param writeStatusChangeListener Listener for write status updates
     * @return true if the default and PCZ-524 settings were all written, false otherwise
     */
    override fun save(
        model: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        // Default blocks (0x04 to 0x0b) are sent before the location and on/off blocks (0x20 to
        // 0x2C).
        var ok = defaultSettingWriter.save(model, decoder, writeStatusChangeListener)
        if (!ok) return false

        // Country
        var blockNr = byteArrayOf(0x00, 0x20)
        // Country, town and the blocks after them are written on every call, with no flag check on
        // the model.
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeCountry(blockNr, model))
        // Returns false on a failed write; otherwise ok stays true, so each later block is only
        // written after all earlier ones in this sequence succeeded.
        ok = if (!ok) return false else true

        // Town
        blockNr = byteArrayOf(0x00, 0x21)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeTown(blockNr, model))
        ok = if (!ok) return false else true

        // On mode
        blockNr = byteArrayOf(0x00, 0x22)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeOnMode(blockNr, model))
        ok = if (!ok) return false else true

        // On mode unit
        blockNr = byteArrayOf(0x00, 0x23)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeOnModeUnit(blockNr, model))
        ok = if (!ok) return false else true

        // On value
        blockNr = byteArrayOf(0x00, 0x24)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeOnValue(blockNr, model))
        ok = if (!ok) return false else true

        // Off mode
        blockNr = byteArrayOf(0x00, 0x25)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeOffMode(blockNr, model))
        ok = if (!ok) return false else true

        // Off mode unit
        blockNr = byteArrayOf(0x00, 0x26)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeOffModeUnit(blockNr, model))
        ok = if (!ok) return false else true

        // Off value
        blockNr = byteArrayOf(0x00, 0x27)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeOffValue(blockNr, model))
        ok = if (!ok) return false else true

        // Long deg
        blockNr = byteArrayOf(0x00, 0x28)
        // Coordinates are split into separate degree and minute blocks, longitude before latitude,
        // one block number apart.
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeLongDeg(blockNr, model))
        ok = if (!ok) return false else true

        // Long min
        blockNr = byteArrayOf(0x00, 0x29)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeLongMin(blockNr, model))
        ok = if (!ok) return false else true

        // Lat deg
        blockNr = byteArrayOf(0x00, 0x2a)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeLatDeg(blockNr, model))
        ok = if (!ok) return false else true

        // Lat min
        blockNr = byteArrayOf(0x00, 0x2b)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeLatMin(blockNr, model))
        ok = if (!ok) return false else true

        // UTC
        blockNr = byteArrayOf(0x00, 0x2C)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeUtc(blockNr, model))
        ok = if (!ok) return false else true

        // Every check above returns on failure, so this line is only reached with ok true.
        return ok
    }

}
