package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.DeviceModel

/**
 * Adds the channel 2 blocks at 0x32 to 0x3B and the channel 2 mode block at 0x3C.
 */
class PCZ526SettingWriter : PCZ525SettingWriter() {

    override fun save(model: DeviceModel, tag: Tag, decoder: ModelToBinaryDecoder,
                      writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        // As in the parent, writing continues after a failed block, which still fails the save.
        var ok = super.save(model, tag, decoder, writeStatusChangeListener)

        var adreses: ByteArray

        // chn2 kant Ton
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_ON_Mode.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OnMode(adreses, model)) && ok

        // chn2  kant Ton jedno
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_ON_Unit.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OnUnit(adreses, model)) && ok

        // chn2 Ton wart
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_ON_Value.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OnValue(adreses, model)) && ok

        // chn2 kant Toff
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_OFF_Mode.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OffMode(adreses, model)) && ok

        // chn2 kant Toff jedn:
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_OFF_Unit.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OffUnit(adreses, model)) && ok

        // chn2 kant Toff wart:
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_OFF_Value.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2OffValue(adreses, model)) && ok

        //Ton1
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_P1_ON.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2P1On(adreses, model)) && ok

        // Toff1
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_P1_OFF.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2P1Off(adreses, model)) && ok

        //Ton2
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_P2_ON.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2P2On(adreses, model)) && ok

        //Toff2
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_P2_OFF.toByte())
        // The result of every block so far; the mode block below can still fail it.
        var res = blockWriter.saveBlock(null, tag, adreses, decoder.decodeChn2P2Off(adreses, model)) && ok

        // An exception from decoding or writing the mode block is caught and yields false instead
        // of ending the save.
        try {
            // tryb pracy kanału 2
            adreses = byteArrayOf(0x0, ConfigurationBlockAddress.CHN2_AUTO.toByte())
            val dataToSend = decoder.decodeDeviceModeChannel2(model, adreses)
            // With a null decoder result nothing is written at 0x3C and the result so far is
            // returned.
            if (dataToSend != null)
                res = blockWriter.saveBlock(null, tag, adreses, dataToSend) && res
        } catch (e: Exception) {
            res = false
        }

        return res
    }


}
