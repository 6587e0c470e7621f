package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.DeviceModel

/**
 * Adds the location and switching blocks at 0x20 to 0x2C after the default settings. Subclasses
 * call this first and append higher addresses.
 */
open class PCZ524SettingWriter : SettingWriter {


    protected val blockWriter: BlockWriter
    private val defaultSettingWriter: DefaultSettingWriter

    init {
        this.blockWriter = BlockWriter()
        this.defaultSettingWriter = DefaultSettingWriter()
    }

    override fun save(model: DeviceModel, tag: Tag, decoder: ModelToBinaryDecoder,
                      writeStatusChangeListener: WriteStatusChangeListener): Boolean {

        // The default writer stops at its first failed block; the blocks below are attempted
        // regardless, and any failed block fails the save.
        var ok = defaultSettingWriter.save(model, tag, decoder, writeStatusChangeListener)

        var adreses: ByteArray

        // kraj KRAJ
        adreses = byteArrayOf(0x0, 0x20)
        // One failing block does not stop the next.
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeCountry(adreses, model)) && ok

        // miasto
        adreses = byteArrayOf(0x0, 0x21)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeTown(adreses, model)) && ok

        // kant Ton
        adreses = byteArrayOf(0x0, 0x22)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnMode(adreses, model)) && ok

        // kant Ton jedno
        adreses = byteArrayOf(0x0, 0x23)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnModeUnit(adreses, model)) && ok

        // kant Ton wart
        adreses = byteArrayOf(0x0, 0x24)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnValue(adreses, model)) && ok

        //  kant Toff
        adreses = byteArrayOf(0x0, 0x25)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffMode(adreses, model)) && ok

        // 	kant Toff jedn:
        adreses = byteArrayOf(0x0, 0x26)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffModeUnit(adreses, model)) && ok

        // kant Toff wart:
        adreses = byteArrayOf(0x0, 0x27)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffValue(adreses, model)) && ok

        // //////////////////////////////
        // współrzędne pozycji
        // długość geograficzna stopnie
        adreses = byteArrayOf(0x0, 0x28)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeLongDeg(adreses, model)) && ok

        // długość geograficzna minuty
        adreses = byteArrayOf(0x0, 0x29)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeLongMin(adreses, model)) && ok

        // szerokość geograficzna stopnie
        adreses = byteArrayOf(0x0, 0x2A)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeLatDeg(adreses, model)) && ok

        // szerokość geograficzna minuty
        adreses = byteArrayOf(0x0, 0x2B)
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeLatMin(adreses, model)) && ok

        // czas bazowy UTC
        adreses = byteArrayOf(0x0, 0x2C)
        return blockWriter.saveBlock(null, tag, adreses, decoder.decodeUtc(adreses, model)) && ok
    }
}
