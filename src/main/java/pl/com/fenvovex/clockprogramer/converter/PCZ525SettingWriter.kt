package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.DeviceModel

/**
 * Extends the 524 sequence with the Ton1, Toff1, Ton2 and Toff2 blocks at 0x2D to 0x30.
 */
open class PCZ525SettingWriter : PCZ524SettingWriter() {

    override fun save(model: DeviceModel, tag: Tag, decoder: ModelToBinaryDecoder,
                      writeStatusChangeListener: WriteStatusChangeListener): Boolean {

        // The result is ignored, so these four blocks are written even when earlier blocks failed.
        super.save(model, tag, decoder, writeStatusChangeListener)

        var adreses: ByteArray

        // Ton1
        adreses = byteArrayOf(0x0, 0x2D)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeP1On(adreses, model))

        // Toff1
        adreses = byteArrayOf(0x0, 0x2E)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeP1Off(adreses, model))
        // Ton2
        adreses = byteArrayOf(0x0, 0x2F)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeP2On(adreses, model))
        // Toff2
        adreses = byteArrayOf(0x0, 0x30)
        // Only the Toff2 write at 0x30 decides the return value.
        return blockWriter.saveBlock(null, tag, adreses, decoder.decodeP2Off(adreses, model))
    }

}
