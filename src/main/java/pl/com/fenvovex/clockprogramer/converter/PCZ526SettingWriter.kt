package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.DeviceModel

/**
 * Adds the channel 2 blocks at 0x32 to 0x3B and the channel 2 mode block at 0x3C.
 */
class PCZ526SettingWriter : PCZ525SettingWriter() {

    override fun save(model: DeviceModel, tag: Tag, decoder: ModelToBinaryDecoder,
                      writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        // As in the parent, the returned result is ignored and writing continues.
        super.save(model, tag, decoder, writeStatusChangeListener)

        var adreses: ByteArray

        // chn2 kant Ton
        adreses = byteArrayOf(0x0, 0x32)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OnMode(adreses, model))

        // chn2  kant Ton jedno
        adreses = byteArrayOf(0x0, 0x33)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OnUnit(adreses, model))

        // chn2 Ton wart
        adreses = byteArrayOf(0x0, 0x34)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OnValue(adreses, model))

        // chn2 kant Toff
        adreses = byteArrayOf(0x0, 0x35)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OffMode(adreses, model))

        // chn2 kant Toff jedn:
        adreses = byteArrayOf(0x0, 0x36)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OffUnit(adreses, model))

        // chn2 kant Toff wart:
        adreses = byteArrayOf(0x0, 0x37)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OffValue(adreses, model))

        //Ton1
        adreses = byteArrayOf(0x0, 0x38)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2P1On(adreses, model))

        // Toff1
        adreses = byteArrayOf(0x0, 0x39)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2P1Off(adreses, model))

        //Ton2
        adreses = byteArrayOf(0x0, 0x3A)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2P2On(adreses, model))

        //Toff2
        adreses = byteArrayOf(0x0, 0x3B)
        // This is the returned result unless the mode block below replaces it.
        var res = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2P2Off(adreses, model))

        // An exception from decoding or writing the mode block is caught and yields false instead
        // of ending the save.
        try {
            // tryb pracy kanału 2
            adreses = byteArrayOf(0x0, 0x3C)
            val dataToSend = decoder.decodeDeviceModeChannel2(model, adreses)
            // With a null decoder result nothing is written at 0x3C and the 0x3B result is
            // returned.
            if (dataToSend != null)
                res = blockWriter.saveBlock(null, tag, adreses, dataToSend)
        } catch (e: Exception) {
            res = false
        }

        return res
    }


}
