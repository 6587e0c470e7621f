/*
 * Builds the command frames that the retrying transport in NfcDataProviderImpl sends, each
 * starting with flag byte 0x0A and a standard ISO 15693 command code.
 */
package pl.com.fenvovex.clockprogramer.shared

import android.nfc.Tag

class NfcDataProviderNfcVImpl(tag: Tag) : NfcDataProviderImpl(tag) {
    override fun sendGetSystemInfoCommandFrame(): ByteArray {
        return byteArrayOf(0x0A, 0x2B)
    }

    override fun readBlockDataFrame(startAddress: ByteArray): ByteArray {
        // The address array is sent index 1 first; for example [0x01, 0x23] becomes 0A 20 23 01, a
        // read-single-block command.
        return byteArrayOf(0x0A, 0x20, startAddress[1], startAddress[0])
    }

    override fun readBlocksDataFrame(startAddress: ByteArray, numberOfblock: Byte): ByteArray {
        return byteArrayOf(
            0x0A,
            0x23,
            startAddress[1],
            startAddress[0],
            numberOfblock
        )
    }

    /**
     * Exactly four data bytes are sent, so shorter data throws and longer data is truncated.
     */
    override fun writeBlockFrame(startAddress: ByteArray, data: ByteArray): ByteArray {
        return byteArrayOf(
            0x0A,
            0x21,
            startAddress[1],
            startAddress[0],
            data[0],
            data[1],
            data[2],
            data[3]
        )
    }

    override fun presentPasswordFrame(passwordId: Byte): ByteArray {
        return byteArrayOf(
            0x02,
            0xB3.toByte(),
            0x02,
            passwordId,
            // 4-byte tag password
            0x00,
            0x00,
            0x00,
            0x00
        )
    }
}
