/*
 * Reads a clock's memory over NFC and turns it into a DeviceModel, reporting progress, errors and
 * the result through a DecoderTagResultListener. decode stores the connection and PIN session and
 * runs execute, which first checks device support. doInBackground then reads
 * CommonUtils.BLOCKS_COUNT blocks from address 0 through the companion's chunked read with
 * retries, and fills the model field by field. Ids 527 and 528 are handed to their own encoders.
 * The other ids read a shared configuration layout and, for 521, 522 and 529, stored records.
 * onPostExecute delivers the model unless it is null or fails the 528 PIN check.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import pl.com.fenvovex.clockprogramer.shared.DecodeErrorStatus
import pl.com.fenvovex.clockprogramer.shared.DecoderTagResultListener
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.ReadRecordStatusListener
import pl.com.fenvovex.clockprogramer.shared.converter.external.ExternalNfcDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ConfigurationBlockAddress
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ConvertUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ReaderUtils
import pl.com.fenvovex.clockprogramer.shared.model.CountryEnum
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.OffMode
import pl.com.fenvovex.clockprogramer.shared.model.OnMode
import pl.com.fenvovex.clockprogramer.shared.model.OnOffModeUnit
import pl.com.fenvovex.clockprogramer.shared.toInt

internal class NfcTagDecoder {

    /**
     * Set by decode; calling execute before decode throws UninitializedPropertyAccessException
     * because the property is lateinit.
     */
    private lateinit var nfcConnection: NFCConnection
    /**
     * Optional: every callback in this class goes through a safe call, so with no listener
     * decoding still runs but reports nothing.
     */
    private var mDecoderListener: DecoderTagResultListener? = null
    /**
     * PIN of the current session, passed to the 528 encoder's canEncode and compared with the
     * decoded pin in onPostExecute.
     */
    private var pinSession = 0

    fun setDecoderTagResultListener(decoderTagResultListener: DecoderTagResultListener?) {
        mDecoderListener = decoderTagResultListener
    }

    /**
     * Saves the session state in the fields that execute and doInBackground read, then runs the
     * whole decode in the calling coroutine.
     */
    suspend fun decode(tag: NFCConnection, pinSession: Int) {
        println("decode BEGIN")
        this.pinSession = pinSession
        nfcConnection = tag
        execute()
        println("decode END")
    }

    /**
     * Stops with DEVICE_NOT_SUPPORTED before any block is read if the connection rejects the
     * device.
     */
    suspend fun execute() {
        if (!nfcConnection.checkIsSupportedDevice()) {
            mDecoderListener?.onError(DecodeErrorStatus.DEVICE_NOT_SUPPORTED)
            return
        }

        // doInBackground is a plain blocking function, so the NFC reads run on whatever dispatcher
        // the caller uses.
        val tmpBlocks = doInBackground()
        // Throws CancellationException if the coroutine was cancelled during the read, so no
        // result reaches the listener after cancellation.
        currentCoroutineContext().ensureActive()
        onPostExecute(tmpBlocks)
    }

    /**
     * Returns null after reporting an error, otherwise the model. A 528 model may come back only
     * partly filled after onPinRequired.
     */
    private fun doInBackground(): DeviceModel? {
        var lBlocks: ByteArray? = null
        var model = DeviceModel()
        // The loop always runs at least once, so the lBlocks!! below cannot fail on null.
        var i: Long = 0
        // ponawiaj odczyt, dopóki odpowiedź zwraca błąd (maks. 11 prób)
        while ((lBlocks == null || lBlocks[0] == 0x01.toByte()) && i <= 10) {
            // The whole range from address 0 is requested on each attempt. A response starting
            // with 0x01 triggers another attempt, whether that byte came from the tag or from the
            // read's own early error returns.
            val bNbOfBlockToRead = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(CommonUtils.BLOCKS_COUNT)
            println("bNbOfBlockToRead[0] - ${bNbOfBlockToRead[0]}")
            println("bNbOfBlockToRead[1] - ${bNbOfBlockToRead[1]}")
            lBlocks = sendReadMultipleBlockCommandCustom(
                nfcConnection,
                ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(0),
                bNbOfBlockToRead,
                mDecoderListener
            )
            i++
        }
        // A status of 0x01 after the last attempt, or a response shorter than nine bytes (a status
        // byte plus two 4-byte blocks), ends with GENERAL.
        if (lBlocks!![0] == 0x01.toByte() || lBlocks.size < 9) {
            mDecoderListener?.onError(DecodeErrorStatus.GENERAL)
            return null
        }
        val arrayValueBlocks = ReaderUtils.buildArrayValueBlocks(lBlocks, CommonUtils.BLOCKS_COUNT)
        val lDeviceID = ReaderUtils.getDeviceId(arrayValueBlocks[0].toInt())
        model.device = ReaderUtils.convertBytesToDevice(lDeviceID)
        model.deviceId = lDeviceID
        // Only these eight ids continue. Any other id ends with DEVICE_NOT_SUPPORTED, and the
        // model with its device fields already set is dropped.
        if (model.deviceId != CommonUtils.PCZ_521_ID && model.deviceId != CommonUtils.PCZ_522_ID && model.deviceId != CommonUtils.PCZ_529_ID && model.deviceId != CommonUtils.PCZ_524_ID && model.deviceId != CommonUtils.PCZ_525_ID && model.deviceId != CommonUtils.PCZ_526_ID && model.deviceId != CommonUtils.PCZ_527_ID && model.deviceId != CommonUtils.PCZ_528_ID) {
            mDecoderListener?.onError(DecodeErrorStatus.DEVICE_NOT_SUPPORTED)
            return null
        }
        // Progress is the step over the block count: with 100 blocks, step 5 reports 5 percent.
        setDecodeProgress(1, arrayValueBlocks.size)
        var lSoftVersion = arrayValueBlocks[0][2]
        // On 528, a zero version byte at index 2 falls back to the byte at index 1.
        if (model.deviceId == CommonUtils.PCZ_528_ID && lSoftVersion.toInt() == 0) lSoftVersion = arrayValueBlocks[0][1]

        println(
            "softver: ${lSoftVersion.toInt()}, hex: ${
                arrayValueBlocks[0].joinToString("") { it.toString(16).padStart(2, '0') }}")
        // Byte times Float gives a Float, so byte 12 becomes 1.2 and the text "1.2".
        model.softVersion = (lSoftVersion * 0.1f).toString().replace(",", ".")
        setDecodeProgress(2, arrayValueBlocks.size)
        ConvertUtils.getIntFromFourBytes(arrayValueBlocks[1])
        model.serialNumber = CommonUtils.byteArrayToInt(arrayValueBlocks[1]).toString()
        setDecodeProgress(3, arrayValueBlocks.size)
        // Block 2 packs the production date in its three upper bytes. For example, 0x18031500
        // gives year 24, month 3, day 21 and the text "24-03-21"; the low byte is ignored.
        val datePro = arrayValueBlocks[2].toInt()
        val lYear: Int = (datePro and 0xFF000000u.toInt()) shr 24
        val lMonth: Int = (datePro and 0x00FF0000) shr 16
        val lDay: Int = (datePro and 0x0000FF00) shr 8
        // Month and day are zero-padded to two digits; the year is not, so year 5 prints as "5".
        val lMonthText = if (lMonth < 10) "0$lMonth" else lMonth.toString()
        val lDayText = if (lDay < 10) "0$lDay" else lDay.toString()

        model.dateProdution = lYear.toString() + "-" + lMonthText + "-" + lDayText
        setDecodeProgress(4, arrayValueBlocks.size)
        // Contrast comes from block 6 and correction time from block 7, each with its low byte
        // shifted out.
        val contrast = wrapBlock24(arrayValueBlocks, 6)
        model.contrast = contrast
        setDecodeProgress(5, arrayValueBlocks.size)
        ReaderUtils.readState(arrayValueBlocks, model)
        setDecodeProgress(6, arrayValueBlocks.size)
            // The summer flag is true only when block 8 without its low byte equals exactly 1; any
            // other value, including 2, reads as false.
            val summer = arrayValueBlocks[8].toInt() shr 8
            model.isSummer = summer == 1
        setDecodeProgress(7, arrayValueBlocks.size)
        ReaderUtils.readMode(arrayValueBlocks, model)
        setDecodeProgress(8, arrayValueBlocks.size)
        val correction = wrapBlock24(arrayValueBlocks, 7)
        model.correctionTime = correction
        setDecodeProgress(9, arrayValueBlocks.size)
            // dst keeps block 3's value without its low byte, with no mapping.
            val dst = arrayValueBlocks[3].toInt() shr 8
            model.dst = dst
        setDecodeProgress(10, arrayValueBlocks.size)
        // 527 models skip the configuration, record and 526 steps below and take the encoder's
        // model as the result.
        if (model.deviceId == CommonUtils.PCZ_527_ID) {
            return Pcz527ModelEncoder().encode(model, arrayValueBlocks)
        }
        if (model.deviceId == CommonUtils.PCZ_528_ID) {
            val encoder = Pcz528ModelEncoder()
            // If the session PIN lets the encoder run, its model replaces the partial one.
            // Otherwise the listener gets the partial model and the blocks to ask for a PIN, and
            // the partial model is still returned to onPostExecute.
            if (encoder.canEncode(model, arrayValueBlocks, pinSession)) {
                model = encoder.encode(model, arrayValueBlocks)
            } else {
                mDecoderListener?.onPinRequired(model, arrayValueBlocks)
            }
            return model
        }
        // From here on, 521, 522, 524, 525, 526 and 529 share one layout addressed through
        // ConfigurationBlockAddress. Each field is the block's value without its low byte, passed
        // through the enum's valueOf where the field is an enum.
        val countryEnumToInt: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.COUNTRY_CODE)
        model.countryEnum = CountryEnum.valueOf(countryEnumToInt)
        val townCode: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.TOWN_CODE)
            // The model's town code is one above the stored value, so a stored 0 becomes 1.
            model.townCode = townCode + 1
        val onModeOnToInt: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.ON_MODE)
        model.power.onMode = OnMode.valueOf(onModeOnToInt)
        val onModeUnitToInt: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.ON_MODE_UNIT)
        model.power.onModeUnit = OnOffModeUnit.valueOf(onModeUnitToInt)
        val onModeValue: Int = wrapBlock24(arrayValueBlocks, ConfigurationBlockAddress.ON_VALUE)
        model.power.onValue = onModeValue
        val offMode: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.OFF_MODE)
        model.power.offMode = OffMode.valueOf(offMode)
        val offModeUnit: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.OFF_MODE_UNIT)
        model.power.offModeUnit = OnOffModeUnit.valueOf(offModeUnit)
        val offValue: Int = wrapBlock24(arrayValueBlocks, ConfigurationBlockAddress.OFF_VALUE)
        model.power.offValue = offValue
        val longDeg: Int = wrapBlock24(arrayValueBlocks, ConfigurationBlockAddress.LONG_DEG)
        model.longDeg = longDeg
        val longMin = wrapBlock24(arrayValueBlocks, ConfigurationBlockAddress.LONG_MINUTE)
        model.longMin = longMin
        val latDeg: Int = wrapBlock24(arrayValueBlocks, ConfigurationBlockAddress.LAT_DEG)
        model.latDeg = latDeg
        val latMin = wrapBlock24(arrayValueBlocks, ConfigurationBlockAddress.LAT_MIN)
        model.latMin = latMin
        val utc: Int = wrapBlock24(arrayValueBlocks, ConfigurationBlockAddress.UTC)
        model.utc = utc
        val p1On: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.P1_ON)
        model.power.p1On = p1On
        val p1Off: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.P1_OFF)
        model.power.p1Off = p1Off
        val p2On: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.P2_ON)
        model.power.p2On = p2On
        val p2Off: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.P2_OFF)
        model.power.p2Off = p2Off
        val onModeOn2ToInt: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_ON_Mode)
        model.powerSecond.onMode = OnMode.valueOf(onModeOn2ToInt)
        val onModeUnit2ToInt: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_ON_Unit)
        model.powerSecond.onModeUnit = OnOffModeUnit.valueOf(onModeUnit2ToInt)
        val onValue2: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_ON_Value)
        model.powerSecond.onValue = onValue2
        val offMode2: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_OFF_Mode)
        model.powerSecond.offMode = OffMode.valueOf(offMode2)
        val offModeUnit2: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_OFF_Unit)
        model.powerSecond.offModeUnit = OnOffModeUnit.valueOf(offModeUnit2)
        val offValue2: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_OFF_Value)
        model.powerSecond.offValue = offValue2
        val p1On2: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_P1_ON)
        model.powerSecond.p1On = p1On2
        val p1Off2: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_P1_OFF)
        model.powerSecond.p1Off = p1Off2
        val p2On2: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_P2_ON)
        model.powerSecond.p2On = p2On2
        val p2Off2: Int = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_P2_OFF)
        model.powerSecond.p2Off = p2Off2
        // Only 526 reads explicit channel states. A stored 1 means on, and the second channel is
        // manual when its auto flag is stored as 0.
        if (CommonUtils.PCZ_526_ID == model.deviceId) {
            model.isStateSecond = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2) == 1
            model.isState = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN1) == 1
            model.isManualModeSecond = wrapBlock(arrayValueBlocks, ConfigurationBlockAddress.CHN2_AUTO) == 0
        }
        // Per-channel counts obtained from the connection and model, passed below as the record
        // limits for each channel.
        val blocksCount =
            ReaderUtils.getSavedEndIndexFromLastWrite(nfcConnection, model)

        // Record reading reports through this listener, which feeds the same decode-progress
        // callback as the fixed steps above.
        val listener: ReadRecordStatusListener = object : ReadRecordStatusListener {
            override fun onRead(progress: Int, max: Int) {
                setDecodeProgress(progress, max)
            }
        }
        // 522 reads both channels, 521 only the first, and 529 uses its own record reader. 524,
        // 525 and 526 finish without records.
        if (CommonUtils.PCZ_522_ID == model.deviceId) {
            model.records = ReaderUtils.readRecords(
                arrayValueBlocks, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, blocksCount.channel1, listener
            )
            model.recordsSecond = ReaderUtils.readRecords(
                arrayValueBlocks, 0, CommonUtils.RECORD_CHANNEL2_START_INDEX, blocksCount.channel2, listener
            )
        } else if (CommonUtils.PCZ_521_ID == model.deviceId) {
            model.records =
                ReaderUtils.readRecords(arrayValueBlocks, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, blocksCount.channel1, listener)
        } else if (CommonUtils.PCZ_529_ID == model.deviceId) {
            model.records =
                ReaderUtils.readPCZ529Records(arrayValueBlocks, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, blocksCount.channel1, listener)
        }
        return model
    }

    /**
     * The block's Int value with its low byte shifted out; for example, 0x00000300 yields 3.
     */
    private fun wrapBlock(arrayValueBlocks: List<ByteArray>, index: Int): Int =
        arrayValueBlocks[index].toInt() shr 8

    private fun wrapBlock24(arrayValueBlocks: List<ByteArray>, index: Int): Int =
        arrayValueBlocks[index].toInt() shr 8

    /**
     * Converts a step to a whole percent by truncation: step 3 of 64 gives 4 (4.6875 truncated).
     */
    private fun setDecodeProgress(currentIndex: Int, max: Int) {
        mDecoderListener?.onTagDecodeProgressChange(
            (currentIndex.toFloat() / max.toFloat() * 100.0f).toInt()
        )
    }

    /**
     * For 28 with a non-zero PIN, a mismatch with pinSession drops the result, and onResult is not
     * called. A null result is dropped too: its error was already sent.
     */
    private fun onPostExecute(result: DeviceModel?) {
        if (result == null) return
        // PIN filtr tylko dla urządzeń 528
        if (result != null && result.deviceId == CommonUtils.PCZ_528_ID && result.pin != 0) {
            if (pinSession != result.pin) return
        }
        mDecoderListener?.onResult(result)
    }

    companion object {

        /**
         * Reads the requested number of blocks from startAddress in chunks of 32 four-byte blocks,
         * with the start aligned down to a multiple of 32. It returns a status byte followed by
         * exactly the requested blocks' bytes. Invalid counts return the one-byte array 0x01, and
         * a chunk with status 0x01 is returned unchanged; the decoder retries on both.
         */
        fun sendReadMultipleBlockCommandCustom(
            nfcConnection: NFCConnection,
            startAddress: ByteArray,
            bNbOfBlockToRead: ByteArray,
            mDecoderListener: DecoderTagResultListener?
        ): ByteArray {
            var finalNfcResponseError = 0
            var readBlockCounter = 0
            val bError = byteArrayOf(0x01)
            // Empty or non-positive counts return this error without touching the tag.
            if (bNbOfBlockToRead.size < 1) return bError
            val lSizeInt = ExternalNfcDecoder.Convert2bytesHexaFormatToInt(bNbOfBlockToRead)
            if (lSizeInt < 1) return bError
            // Aligns the start down to a chunk boundary, so 40 becomes 32.
            val lStartAddress = (ExternalNfcDecoder.Convert2bytesHexaFormatToInt(startAddress)
                / 32.0).toInt() * 32
            finalNfcResponseError = 1
            val result: ByteArray
            // Chunk count rounded up: 70 blocks need 3 chunks.
            readBlockCounter = if (lSizeInt % 32 == 0) lSizeInt / 32 else lSizeInt / 32 + 1
            val modulo8x2 = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(lStartAddress)
            // result holds whole chunks; finalResponse holds only the requested blocks plus the
            // status byte.
            result = ByteArray(readBlockCounter * 32 * 4 + 1)
            val finalResponse = ByteArray(lSizeInt * 4 + 1)
            val lastAddressHex = ExternalNfcDecoder.StringForceDigit("01 ff", 2 * 2)
            val lastAddress = ExternalNfcDecoder.ConvertStringToHexBytes(lastAddressHex)
            var nfcResponse: ByteArray
            var byteCounter: Int
            var i: Int
            var counter = 0
            // Progress is reported before each chunk: with 4 chunks it reports 0, 25, 50 and 75,
            // never 100.
            while (counter < readBlockCounter) {
                mDecoderListener?.onTagReadProgressChange(
                    (counter.toFloat() / readBlockCounter * 100).toInt()
                )
                // High and low address bytes of this chunk. Eight chunks of 32 blocks span 256
                // addresses, so from start 0, chunk 9 uses high byte 1 and low byte 32.
                var xOver8Start: Int = modulo8x2[0] + counter / 8
                var current2x8Start: Int = modulo8x2[1] + counter * 32 - xOver8Start * 256
                // Kotlin bytes are signed, so bytes above 0x7F arrive negative and are raised by
                // 256 before use.
                if (modulo8x2[0] < 0) {
                    xOver8Start = modulo8x2[0] + 256 + counter / 8
                }
                if (modulo8x2[1] < 0) {
                    current2x8Start = modulo8x2[1] + 256 + counter * 32 - xOver8Start * 256
                }
                // odczyt tylko w zakresie adresów do 0x01FF
                if (current2x8Start <= lastAddress[1] || xOver8Start <= lastAddress[0]) {
                    val start = byteArrayOf(xOver8Start.toByte(), current2x8Start.toByte())
                    nfcResponse = nfcConnection.sendReadMultipleBlockCommand(
                        start,
                        31.toByte()
                    )
                    byteCounter = nfcResponse.size
                    // Any non-zero status clears the success flag, so the returned status becomes
                    // 0xAF even if later chunks succeed.
                    if (nfcResponse[0].toInt() != 0) {
                        finalNfcResponseError = 0
                    }
                    // Status 0x01 ends the read at once with the raw response, discarding chunks
                    // already copied.
                    if (nfcResponse[0].toInt() == 0x01) {
                        return nfcResponse
                    }
                    // The first chunk is copied with its status byte into result[0]. Later chunks
                    // skip their status byte, so chunk n's data lands at n*128+1 and all data
                    // follows one status byte without gaps. A short response stops the copy early.
                    if (counter == 0) {
                        i = 0
                        while (i <= 128) {
                            if (byteCounter <= i) break
                            result[i] = nfcResponse[i]
                            i++
                        }
                    } else {
                        i = 1
                        while (i <= 128) {
                            if (byteCounter <= i) break
                            result[counter * 32 * 4 + i] = nfcResponse[i]
                            i++
                        }
                    }
                }
                // A chunk that fails the address check is not sent and leaves its slice of result
                // as zeros.
                counter++
            }
            // Byte offset of the requested start inside the first chunk: start 40 gives 8 blocks,
            // or 32 bytes.
            val lNbOfBloDeb =
                ExternalNfcDecoder.Convert2bytesHexaFormatToInt(startAddress) % 32 * 4
            byteCounter = lSizeInt * 4
            if (1 <= byteCounter) {
                i = 1
                while (i <= byteCounter) {
                    // Worked case: start 40 with count 10 gives one chunk and a 129-byte result,
                    // and finalResponse[1..40] is taken from result[33..72].
                    finalResponse[i] = result[i + lNbOfBloDeb]
                    i++
                }
            }
            // With no non-zero status the first chunk's status byte is kept; otherwise 0xAF is
            // returned as the status.
            if (finalNfcResponseError == 1) {
                finalResponse[0] = result[0]
            } else {
                finalResponse[0] = 0xAF.toByte()
            }
            return finalResponse
        }
    }
}
