package pl.com.fenvovex.clockprogramer.shared.converter.wirter

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

/**
 * Writer for PCZ-526 device models.
 * 
 * Extends PCZ-525 settings to include second channel controls.
 * 
 * @see PCZ525SettingWriter
 */
class PCZ526SettingWriter(
    private val dateTimeProvider: DateTimeProvider,
    private val blockWriter: BlockWriter
) : PCZ525SettingWriter(dateTimeProvider, blockWriter) {

    /**
     * Write PCZ-526 specific settings to the device.
     * 
     * First writes PCZ-525 settings, then adds second channel settings:
     * - On/Off modes and values
     * - P1 and P2 on/off settings
     * - Device mode for channel 2
     * 
     * @param model The device model with settings
     * @param decoder Decoder for converting model to binary
     * @param writeStatusChangeListener Listener for write status updates
     * @return true if the PCZ-525 and second channel settings were written, false on an error
     */
    override fun save(
        model: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        // Runs the PCZ-525 sequence first, which itself runs the PCZ-524 and default blocks.
        var ok = super.save(model, decoder, writeStatusChangeListener)
        if (!ok) return false

        // Channel 2 On mode
        var blockNr = byteArrayOf(0x00, 0x32)
        // Channel 2 blocks start at 0x32; 0x31 is not written by any writer here.
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2OnMode(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 On unit
        blockNr = byteArrayOf(0x00, 0x33)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2OnUnit(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 On value
        blockNr = byteArrayOf(0x00, 0x34)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2OnValue(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 Off mode
        blockNr = byteArrayOf(0x00, 0x35)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2OffMode(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 Off unit
        blockNr = byteArrayOf(0x00, 0x36)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2OffUnit(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 Off value
        blockNr = byteArrayOf(0x00, 0x37)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2OffValue(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 P1 On
        blockNr = byteArrayOf(0x00, 0x38)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2P1On(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 P1 Off
        blockNr = byteArrayOf(0x00, 0x39)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2P1Off(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 P2 On
        blockNr = byteArrayOf(0x00, 0x3a)
        ok = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2P2On(blockNr, model))
        ok = if (!ok) return false else true

        // Channel 2 P2 Off
        blockNr = byteArrayOf(0x00, 0x3b)
        // Kept apart from ok: the mode block below is written only after it succeeded, and it is
        // the return value when there is no channel 2 mode data.
        val p2OffOk = blockWriter.saveBlock(null, blockNr, decoder.decodeChn2P2Off(blockNr, model))

        // Device mode channel 2; without mode data the P2 Off result is returned
        ok = false
        // ok is false before the try, so an exception while decoding or writing block 0x3c makes
        // the method return false, and the P2 Off result is dropped.
        try {
            blockNr = byteArrayOf(0x00, 0x3c)
            val data = decoder.decodeDeviceModeChannel2(model, blockNr)
            // A null from the decoder skips block 0x3c, the same way the default writer skips its
            // mode block.
            ok = if (data != null) p2OffOk && blockWriter.saveBlock(null, blockNr, data) else p2OffOk
        } catch (e: Exception) {
            // An error while writing the channel 2 mode reports the write as failed
        }

        // True only if P2 Off succeeded and block 0x3c was then written or skipped.
        return ok
    }
}
