/*
 * Packs a schedule record, its two address bytes and the device id into six checksum input values,
 * then stores the sum from i2cSumaCRC in result[3]; no other byte of result is changed.
 */
package pl.com.fenvovex.clockprogramer.converter.utils

import java.nio.ByteBuffer
import kotlin.experimental.and
import kotlin.experimental.or

import pl.com.fenvovex.clockprogramer.model.RecordModel
import pl.com.fenvovex.clockprogramer.utils.CommonUtils

class Pcz529CrcUtils : CrcUtils() {
    override fun generateRecordCRC(
        model: RecordModel,
        result: ByteArray,
        address: ByteArray,
        device: String
    ) {
        val data = CharArray(6)
        val addressNumber = ByteBuffer.wrap(byteArrayOf(address[0], address[1])).char
        val timeBits = CommonUtils.convertRecordTimeToShort(model)

        data[0] = convertStringDeviceIdToInt(device).toChar()
        data[1] = (addressNumber.code shr 8).toChar()
        data[2] = (addressNumber.code and 0xff).toChar()
        // Infix calls share one precedence and run left to right, so each term is masked before it
        // is shifted: bit 7 holds active, bits 5-6 the state, bits 1-4 the month and bit 0 the day
        // shifted right by 4.
        data[3] = ((convertRecordActiveToByte(model.isActive).toShort() shl 7 or
                (convertRecordStateToByte(model.isStateOn).toShort() and 0b11 shl 5) or
                (model.days.month and 0b1111 shl 1).toShort() or
                (model.days.day shr 4).toShort()).toInt()).toChar()
        // For day 17, bit 0 of data[3] holds 1 and this high nibble holds 1, so data[4] is 0x10
        // ORed with the time's high byte.
        data[4] = (((model.days.day and 0b1111 shl 4) or (timeBits.code shr 8))).toChar()
        data[5] = (timeBits.code and 0xff).toChar()

        result[3] = i2cSumaCRC(6, data).toByte()
    }
}
