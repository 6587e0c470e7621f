/*
 * Writes one block to a tag through an NfcDataProvider chosen by init, retrying while the tag
 * gives no answer or answers with a first byte of 1, and reports success only for a first byte of
 * 0. init must run with M24 or ST25 before saveBlock; for UNKNOWN no provider is set and the first
 * write throws.
 */
package pl.com.fenvovex.clockprogramer.shared

import android.nfc.Tag

import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter

class BlockWriterImpl(private val tag: Tag) : BlockWriter {

    private lateinit var nfcDataProvider: NfcDataProvider


    override fun init(deviceType: DeviceType) {
        with(deviceType) {
            when (this) {
                DeviceType.M24 -> {
                    nfcDataProvider = NfcDataProviderNfcVImpl(tag)
                }
                DeviceType.ST25 -> {
                    nfcDataProvider = NfcDataProviderNfcVNewImpl(tag)
                }
                else -> {}
            }
        }
    }

    override fun saveBlock(
        _WriteSingleBlockAnswer: ByteArray?,
        _addressStart: ByteArray,
        _dataToWrite: ByteArray
    ): Boolean {
        var WriteSingleBlockAnswer = _WriteSingleBlockAnswer
        var n = 0
        // A passed-in answer that is non-null and does not start with 1 skips writing and is only
        // judged. Otherwise up to 11 writes are sent, since n runs from 0 to 10.
        while ((WriteSingleBlockAnswer == null || WriteSingleBlockAnswer[0].toInt() == 1) && n <= 10) {
            WriteSingleBlockAnswer = SendWriteSingleBlockCommand(_addressStart, _dataToWrite)
            n++
        }
        return isWriteSuccess(WriteSingleBlockAnswer)
    }

    private fun SendWriteSingleBlockCommand(
        address: ByteArray,
        data: ByteArray
    ): ByteArray {
        return nfcDataProvider.write(address, data)
    }

    /**
     * Only a first byte of 0 counts as success; -1 is 0xFF read as a signed byte, and an empty
     * answer throws on indexing.
     */
    private fun isWriteSuccess(WriteSingleBlockAnswer: ByteArray?): Boolean {
        var isFine = false
        if (WriteSingleBlockAnswer == null) {
            println("$LOG_TAG ERROR Write (No tag answer) ")
        } else if (WriteSingleBlockAnswer[0].toInt() == 1) {
            println("$LOG_TAG ERROR Write 0x01")
        } else if (WriteSingleBlockAnswer[0].toInt() == -1) {
            println("$LOG_TAG ERROR Write 0xFF")
        } else if (WriteSingleBlockAnswer[0].toInt() == 0) {
            println("$LOG_TAG Write Sucessfull")
            isFine = true
        } else {
            println("$LOG_TAG ERROR Write ")
        }
        return isFine
    }


    companion object {
        private val LOG_TAG = BlockWriterImpl::class.java.name
    }
}
