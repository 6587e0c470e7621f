/*
 * Extends the parent's settings write with four more blocks at P1_ON, P1_OFF, P2_ON and P2_OFF,
 * written after everything the parent writes. Each block is filled by its own decoder method. It
 * keeps the rule of trying each block and returning false if any write, its own or the parent's,
 * failed.
 */
package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.DeviceModel

open class PCZ525SettingWriter : PCZ524SettingWriter() {

    override fun save(model: DeviceModel, tag: Tag, decoder: ModelToBinaryDecoder,
                      writeStatusChangeListener: WriteStatusChangeListener): Boolean {

        // These four blocks are written even when earlier blocks failed, which still fails the save.
        var ok = super.save(model, tag, decoder, writeStatusChangeListener)

        var adreses: ByteArray

        // Ton1
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.P1_ON.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeP1On(adreses, model)) && ok

        // Toff1
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.P1_OFF.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeP1Off(adreses, model)) && ok
        // Ton2
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.P2_ON.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeP2On(adreses, model)) && ok
        // Toff2
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.P2_OFF.toByte())
        // True only when the parent's save and all four blocks here succeeded; the call comes
        // before && ok, so Toff2 is still written after a failure.
        return blockWriter.saveBlock(null, tag, adreses, decoder.decodeP2Off(adreses, model)) && ok
    }

}
