/*
 * Picks the SettingWriter implementation for a device id. Each call builds a new writer from the
 * given date-time provider and block writer. The pin session and NFC connection are passed on only
 * for the 528 id and are unused for every other id.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonUtils
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.DefaultSettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ524SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ525SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ526SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ527SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ528SettingWriter

object SettingsWriterFactory {
    /**
     * JvmStatic exposes this as a static method, so Java callers need not go through INSTANCE.
     */
    @JvmStatic
    fun getSettingsWritter(
            deviceId: Int,
            dateTimeProvider: DateTimeProvider,
            blockWriter: BlockWriter,
            pinSession: Int,
            nfcConnection: NFCConnection
    ): SettingWriter {
        // The 521, 522 and 529 ids share DefaultSettingWriter. Any id not listed throws
        // IllegalArgumentException instead of returning a writer.
        return when (deviceId) {
            CommonUtils.PCZ_521_ID -> DefaultSettingWriter(dateTimeProvider, blockWriter)
            CommonUtils.PCZ_522_ID -> DefaultSettingWriter(dateTimeProvider, blockWriter)
            CommonUtils.PCZ_524_ID -> PCZ524SettingWriter(dateTimeProvider, blockWriter)
            CommonUtils.PCZ_525_ID -> PCZ525SettingWriter(dateTimeProvider, blockWriter)
            CommonUtils.PCZ_526_ID -> PCZ526SettingWriter(dateTimeProvider, blockWriter)
            CommonUtils.PCZ_527_ID -> PCZ527SettingWriter(dateTimeProvider, blockWriter)
            CommonUtils.PCZ_528_ID -> PCZ528SettingWriter(dateTimeProvider, blockWriter, pinSession, nfcConnection)
            CommonUtils.PCZ_529_ID -> DefaultSettingWriter(dateTimeProvider, blockWriter)
            else -> throw IllegalArgumentException("Device not suported")
        }
    }
}
