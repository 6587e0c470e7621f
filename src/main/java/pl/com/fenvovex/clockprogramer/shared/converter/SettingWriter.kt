/*
 * Contract for saving a DeviceModel with a given ModelToBinaryDecoder, passing a listener for
 * write status changes; it returns a Boolean result.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel

interface SettingWriter {
    fun save(
        model: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean
}
