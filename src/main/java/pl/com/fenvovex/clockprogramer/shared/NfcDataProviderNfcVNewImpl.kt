package pl.com.fenvovex.clockprogramer.shared

import android.nfc.Tag

class NfcDataProviderNfcVNewImpl(tag: Tag) : NfcDataProviderImpl(tag) {
    override fun sendGetSystemInfoCommandFrame(): ByteArray {
        return byteArrayOf(0x02, 0x2B)
    }

    override fun presentPasswordFrame(passwordId: Byte): ByteArray {
        return byteArrayOf(0x02, 0xB3.toByte(), 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)
    }

    override fun readBlockDataFrame(startAddress: ByteArray): ByteArray {
        return byteArrayOf(0x0A, 0x30, startAddress[1], startAddress[0])
    }

    // Address and block count are sent low byte first.
    override fun readBlocksDataFrame(startAddress: ByteArray, numberOfblock: Byte): ByteArray {
        val address = startAddress.toShort()
        // Example: an address of 0x0123 is sent as 23 01. Counts 0..127 get a zero high byte, and
        // negative counts get 0xFF.
        return byteArrayOf(
            0x02,
            0x33,
            address.toByte(),
            (address shr 8).toByte(),
            numberOfblock,
            (numberOfblock.toInt() shr 8).toByte()
        )
    }

    override fun writeBlockFrame(startAddress: ByteArray, data: ByteArray): ByteArray {
        val address = startAddress.toShort()
        // Only the first four data bytes are sent; fewer than four throws.
        return byteArrayOf(0x02, 0x31, address.toByte(), (address shr 8).toByte(), data[0], data[1], data[2], data[3])
    }

}
