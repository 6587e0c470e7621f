package pl.com.fenvovex.clockprogramer.shared.converter.wirter

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

/**
 * Writer for PCZ-525 device models.
 * 
 * Extends PCZ-524 settings to include P1 and P2 on/off settings.
 * 
 * @see PCZ524SettingWriter
 */
open class PCZ525SettingWriter(
    private val dateTimeProvider: DateTimeProvider,
    private val blockWriter: BlockWriter
) : PCZ524SettingWriter(dateTimeProvider, blockWriter) {

    /**
     * Write PCZ-525 specific settings to the device.
     * 
     * First writes PCZ-524 settings, then adds:
     * - P1 On/Off values
     * - P2 On/Off values
     * 
     * @param model The device model with settings
     * @param decoder Decoder for converting model to binary
     * @param writeStatusChangeListener Listener for write status updates
     * @return true if the PCZ-524 and PCZ-525 settings were all written, false otherwise
     */
    override fun save(
        model: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        // Runs the whole PCZ-524 sequence, including the default blocks, before the P1/P2 blocks.
        var ok = super.save(model, decoder, writeStatusChangeListener)
        if (!ok) return false

        // P1 On
        var blockNr = byteArrayOf(0x00, 0x2d)
        // Block numbers continue on from the PCZ-524 UTC block at 0x2C, running 0x2d to 0x30.
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeP1On(blockNr, model))
        ok = if (!ok) return false else true

        // P1 Off
        blockNr = byteArrayOf(0x00, 0x2e)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeP1Off(blockNr, model))
        ok = if (!ok) return false else true

        // P2 On
        blockNr = byteArrayOf(0x00, 0x2f)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeP2On(blockNr, model))
        ok = if (!ok) return false else true

        // P2 Off
        blockNr = byteArrayOf(0x00, 0x30)
        // The last block has no early return; its result becomes the method's result.
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeP2Off(blockNr, model))

        return ok
    }

}
