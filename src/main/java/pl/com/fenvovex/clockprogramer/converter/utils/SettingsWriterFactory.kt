/*
 * Maps a numeric device id to the setting writer that handles it, creating a new writer on each
 * call; ids 21, 22 and 29 share the default writer.
 */
package pl.com.fenvovex.clockprogramer.converter.utils

import pl.com.fenvovex.clockprogramer.converter.DefaultSettingWriter
import pl.com.fenvovex.clockprogramer.converter.PCZ524SettingWriter
import pl.com.fenvovex.clockprogramer.converter.PCZ525SettingWriter
import pl.com.fenvovex.clockprogramer.converter.PCZ526SettingWriter
import pl.com.fenvovex.clockprogramer.converter.PCZ527SettingWriter
import pl.com.fenvovex.clockprogramer.converter.PCZ528SettingWriter
import pl.com.fenvovex.clockprogramer.converter.SettingWriter

object SettingsWriterFactory {
    @JvmStatic
    fun getSettingsWritter(deviceId: Int): SettingWriter {

        // Any id outside 21, 22 and 24 to 29 throws IllegalArgumentException, so callers must pass
        // only supported ids or catch it.
        return when(deviceId) {
            28-> PCZ528SettingWriter()
            27-> PCZ527SettingWriter()
            26-> PCZ526SettingWriter()
            25-> PCZ525SettingWriter()
            24-> PCZ524SettingWriter()
            22, 21, 29-> DefaultSettingWriter()
            else -> throw IllegalArgumentException("Device not suported")
        }
    }
}
