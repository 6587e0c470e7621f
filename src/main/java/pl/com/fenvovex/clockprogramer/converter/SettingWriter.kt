/*
 * Declares writing a DeviceModel to an NFC tag through a binary decoder, reporting progress to a
 * listener and returning a Boolean.
 */
package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.DeviceModel

interface SettingWriter {

    fun save(model: DeviceModel, tag: Tag, decoder: ModelToBinaryDecoder, writeStatusChangeListener: WriteStatusChangeListener): Boolean

}
