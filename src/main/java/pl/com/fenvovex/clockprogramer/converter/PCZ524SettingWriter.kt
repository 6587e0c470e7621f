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

        // The default writer stops at its first failed block, but its result is not used here, so
        // the blocks below are attempted regardless.
        defaultSettingWriter.save(model, tag, decoder, writeStatusChangeListener)

        var adreses: ByteArray

        // kraj KRAJ
        adreses = byteArrayOf(0x0, 0x20)
        // Each write below ignores its result, so one failing block does not stop the next.
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeCountry(adreses, model))

        // miasto
        adreses = byteArrayOf(0x0, 0x21)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeTown(adreses, model))

        // kant Ton
        adreses = byteArrayOf(0x0, 0x22)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnMode(adreses, model))

        // kant Ton jedno
        adreses = byteArrayOf(0x0, 0x23)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnModeUnit(adreses, model))

        // kant Ton wart
        adreses = byteArrayOf(0x0, 0x24)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnValue(adreses, model))

        //  kant Toff
        adreses = byteArrayOf(0x0, 0x25)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffMode(adreses, model))

        // 	kant Toff jedn:
        adreses = byteArrayOf(0x0, 0x26)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffModeUnit(adreses, model))

        // kant Toff wart:
        adreses = byteArrayOf(0x0, 0x27)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffValue(adreses, model))

        // //////////////////////////////
        // współrzędne pozycji
        // długość geograficzna stopnie
        adreses = byteArrayOf(0x0, 0x28)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeLongDeg(adreses, model))

        // długość geograficzna minuty
        adreses = byteArrayOf(0x0, 0x29)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeLongMin(adreses, model))

        // szerokość geograficzna stopnie
        adreses = byteArrayOf(0x0, 0x2A)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeLatDeg(adreses, model))

        // szerokość geograficzna minuty
        adreses = byteArrayOf(0x0, 0x2B)
        blockWriter.saveBlock(null, tag, adreses, decoder.decodeLatMin(adreses, model))

        // czas bazowy UTC
        adreses = byteArrayOf(0x0, 0x2C)
        // Only the UTC block at 0x2C decides the return value.
        return blockWriter.saveBlock(null, tag, adreses, decoder.decodeUtc(adreses, model))
    }
}
