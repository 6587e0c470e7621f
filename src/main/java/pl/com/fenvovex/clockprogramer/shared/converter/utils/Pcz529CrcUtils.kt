/*
 * Overrides the record checksum packing for another layout: no channel, active in bit 7, state in
 * bit 5, month in bits 1-4, and the day split so its high bits join entry 3 and its low nibble
 * tops entry 4 beside the time's high byte.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

import kotlin.experimental.and
import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel
import pl.com.fenvovex.clockprogramer.shared.toInt

class Pcz529CrcUtils: CrcUtils() {
    override fun generateRecordCRC(
        model: RecordModel,
        result: ByteArray,
        address: ByteArray,
        device: String?
    ) {
        val crc: Short
        var crcTab = CharArray(6)
        // Address bits come through the shared four-byte toInt with zero high bytes.
        val address = byteArrayOf(0, 0, address[0], address[1]).toInt().toChar()
        val tempTime = CommonUtils.convertRecordTimeToShort(model)
        crcTab[0] = convertStringDeviceIdToInt(device).toChar()
        crcTab[1] = (address.code shr 8).toChar()
        crcTab[2] = (address.code and 0xFF).toChar()
        val active = convertRecordActiveToByte(model.isActive).toShort()
        val state = convertRecordStateToByte(model.isStateOn).toShort()
        val order =
            (active.shl(7) or (state and 3.toShort()).shl(5)).toShort()
        // E.g. active, state on and month 3 give 128 + 32 + 6 = 166.
        val dayMonth = (order or ((model.days.month and 0x0F) shl 1).toShort()).toShort()
        crcTab[3] = (dayMonth or (model.days.day shr 4).toShort()).toInt().toChar()
        crcTab[4] = ((tempTime.code shr 8) or ((model.days.day and 0x0F) shl 4)).toChar()
        crcTab[5] = (tempTime.code and 0xff).toChar()
        crc = i2cSumaCRC(crcTab.size, crcTab).toShort()
        result[3] = crc.toByte()
    }
}
