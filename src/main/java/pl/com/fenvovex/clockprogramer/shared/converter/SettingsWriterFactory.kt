package pl.com.fenvovex.clockprogramer.shared.converter

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.DefaultSettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ524SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ525SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ526SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ527SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ528SettingWriter

object SettingsWriterFactory {
    /**
     * Lets Java call this as a static method without INSTANCE.
     */
    @JvmStatic
    fun getSettingsWritter(
            deviceId: Int,
            dateTimeProvider: DateTimeProvider,
            blockWriter: BlockWriter,
            pinSession: Int,
            nfcConnection: NFCConnection
    ): SettingWriter {
        // Ids 21, 22 and 29 share the default writer. Only 28 also receives the session pin and
        // NFC connection. Any other id throws IllegalArgumentException.
        return when (deviceId) {
            21 -> DefaultSettingWriter(dateTimeProvider, blockWriter)
            22 -> DefaultSettingWriter(dateTimeProvider, blockWriter)
            24 -> PCZ524SettingWriter(dateTimeProvider, blockWriter)
            25 -> PCZ525SettingWriter(dateTimeProvider, blockWriter)
            26 -> PCZ526SettingWriter(dateTimeProvider, blockWriter)
            27 -> PCZ527SettingWriter(dateTimeProvider, blockWriter)
            28 -> PCZ528SettingWriter(dateTimeProvider, blockWriter, pinSession, nfcConnection)
            29 -> DefaultSettingWriter(dateTimeProvider, blockWriter)
            else -> throw IllegalArgumentException("Device not suported")
        }
    }
}
