/*
 * Writes the full settings set for one device type. First it writes the basic blocks through a
 * DefaultSettingWriter. Then it writes country, town, on and off edge mode, unit and value,
 * longitude and latitude in degrees and minutes, and base UTC, each at its
 * ConfigurationBlockAddress with first address byte 0. Each of its own blocks is attempted, and
 * the save returns false if any write failed. Subclasses call this save first and then add their
 * blocks through the shared blockWriter.
 */
package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.DeviceModel

/**
 * Open, with a protected blockWriter, so subclasses can append blocks through the same writer.
 */
open class PCZ524SettingWriter : SettingWriter {


    protected val blockWriter: BlockWriter
    /**
     * Created once per writer; its save writes the basic blocks before any block of this class.
     */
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

        // Reused for every block. Each step builds a fresh address, passes it to the decoder and
        // then to saveBlock, so the data is built for the same address it is written to.
        var adreses: ByteArray

        // kraj KRAJ
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.COUNTRY_CODE.toByte())
        // One failing block does not stop the next.
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeCountry(adreses, model)) && ok

        // miasto
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.TOWN_CODE.toByte())
        // saveBlock comes before && so the call runs even when ok is already false; ok &&
        // saveBlock would short-circuit and skip the write.
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeTown(adreses, model)) && ok

        // kant Ton
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.ON_MODE.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnMode(adreses, model)) && ok

        // kant Ton jedno
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.ON_MODE_UNIT.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnModeUnit(adreses, model)) && ok

        // kant Ton wart
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.ON_VALUE.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOnValue(adreses, model)) && ok

        //  kant Toff
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.OFF_MODE.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffMode(adreses, model)) && ok

        // 	kant Toff jedn:
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.OFF_MODE_UNIT.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffModeUnit(adreses, model)) && ok

        // kant Toff wart:
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.OFF_VALUE.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeOffValue(adreses, model)) && ok

        // //////////////////////////////
        // współrzędne pozycji
        // długość geograficzna stopnie
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.LONG_DEG.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeLongDeg(adreses, model)) && ok

        // długość geograficzna minuty
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.LONG_MIN.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeLongMin(adreses, model)) && ok

        // szerokość geograficzna stopnie
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.LAT_DEG.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeLatDeg(adreses, model)) && ok

        // szerokość geograficzna minuty
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.LAT_MIN.toByte())
        ok = blockWriter.saveBlock(null, tag, adreses, decoder.decodeLatMin(adreses, model)) && ok

        // czas bazowy UTC
        adreses = byteArrayOf(0x0, ConfigurationBlockAddress.UTC.toByte())
        // The UTC block is last. The result is true only when the default writer and all thirteen
        // blocks here succeeded.
        return blockWriter.saveBlock(null, tag, adreses, decoder.decodeUtc(adreses, model)) && ok
    }
}
