/*
 * Sends ISO 15693 (NfcV) commands to a tag with retries, while subclasses decide the byte layout
 * of each command frame through the abstract frame builders. Every operation runs the same loop:
 * close and reconnect the one NfcV handle, transceive the frame the subclass built, then either
 * stop or retry. readBlock, write and presentPassword stop when the first response byte is 0 or 1.
 * readBlocks stops on any non-empty response. All of them give up after a fixed number of thrown
 * exceptions. Callers get the raw response, status byte included, and must read it themselves.
 */
package pl.com.fenvovex.clockprogramer.shared

import android.nfc.Tag
import android.nfc.tech.NfcV
import android.util.Log

abstract class NfcDataProviderImpl(tag: Tag) : NfcDataProvider {

    /**
     * A single NfcV handle wraps the tag for the whole life of the object and is reopened at the
     * start of every attempt.
     */
    private val nfcvTag: NfcV = NfcV.get(tag)

    // Only failed attempts count towards the retry limit; an unexpected status byte is retried.
    override fun presentPassword(passwordId: Byte): ByteArray {
        // Starting at 1 and stopping when it reaches 5 allows four thrown attempts before giving
        // up.
        var errorCount = 1
        // This placeholder is returned only if every attempt throws.
        var response: ByteArray = byteArrayOf(0xFF.toByte())
        var isResponseWrong = true
        while (isResponseWrong) {
            try {
                // Closing before connecting means each attempt starts from a fresh connection,
                // whatever state the previous attempt left behind.
                nfcvTag.close()
                nfcvTag.connect()
                response = nfcvTag.transceive(presentPasswordFrame(passwordId))
                println("presencePassword response " + response.toHex())
                when (response[0]) {
                    0.toByte() -> isResponseWrong = false
                    1.toByte() -> isResponseWrong = false
                }
            } catch (ignored: Exception) {
                errorCount++
                if (errorCount == 5) isResponseWrong = false
            }
        }
        return response
    }

    override fun readBlocks(startAddress: ByteArray, numberOfblock: Byte): ByteArray {
        var isDataCorrect = true
        // Four thrown attempts are allowed, the same as in presentPassword.
        var errorCount = 1
        var data: ByteArray = byteArrayOf(0x01)

        while (isDataCorrect) {
            try {
                nfcvTag.close()
                nfcvTag.connect()
                data = nfcvTag.transceive(
                    readBlocksDataFrame(
                        startAddress = startAddress,
                        numberOfblock
                    )
                )
                // Any non-empty response is accepted; an empty one fails on data[0] and counts as an error.
                if (data.isEmpty() && data[0].toInt() != 0 && data[0].toInt() != 1) {
                    continue
                }
                isDataCorrect = false
            } catch (ignored: Exception) {
                errorCount++
                if (errorCount == 5) isDataCorrect = false
            }
        }
        return data
    }

    abstract fun readBlocksDataFrame(startAddress: ByteArray, numberOfblock: Byte): ByteArray

    /**
     * A first byte of 1 also ends the loop, so callers must check the status byte before they use
     * the block data.
     */
    override fun readBlock(startAddress: ByteArray): ByteArray {
        var isDataCorrect = true
        var errorCount = 1
        var data: ByteArray = byteArrayOf(0x0A)
        while (isDataCorrect) {
            try {
                nfcvTag.close()
                nfcvTag.connect()
                val dataFrame = readBlockDataFrame(startAddress = startAddress)
                data = nfcvTag.transceive(
                    dataFrame
                )
                if (data[0].toInt() == 0 || data[0].toInt() == 1) {
                    isDataCorrect = false
                }
            } catch (ignored: Exception) {
                errorCount++
                if (errorCount == 5) isDataCorrect = false
            }
        }

        return data
    }

    override fun write(startAddress: ByteArray, data: ByteArray): ByteArray {
        var isDataCorrect = true
        // This counts down from 5, so five thrown attempts are allowed here, one more than in the
        // read methods.
        var errorCount = 5
        var result: ByteArray = byteArrayOf(0xFF.toByte())
        while (isDataCorrect) {
            try {
                nfcvTag.close()
                nfcvTag.connect()
                result = nfcvTag.transceive(writeBlockFrame(startAddress, data))
                if (result[0].toInt() == 0 || result[0].toInt() == 1) {
                    isDataCorrect = false
                }
            } catch (ex: Exception) {
                // The log shows how many attempts remain before this one is counted.
                Log.e(
                    "NfcTagManager",
                    "error write " + errorCount + " address: " + startAddress.toInt() + ", message: " + ex.message + " , " + ex
                )
                errorCount--
                if (errorCount == 0) isDataCorrect = false
            }
        }
        return result
    }

    abstract fun readBlockDataFrame(startAddress: ByteArray): ByteArray

    abstract fun writeBlockFrame(startAddress: ByteArray, data: ByteArray): ByteArray

    abstract fun presentPasswordFrame(passwordId: Byte): ByteArray

}
