/*
 * Runs one write session to a tag over an NFC connection and reports the outcome through a
 * WriteStatusChangeListener. writeData stores the writer, connection, pin, model and resume flag
 * in fields. execute then checks device support, initialises the BlockWriter, and runs
 * doInBackground and onPostExecute in sequence on the calling thread. doInBackground presents a
 * password, checks system info and the stored device id, and saves settings through a
 * device-specific SettingWriter. Except for two device ids, it then writes both record channels
 * and a block holding their counts. The outcome is kept in errorStatus, and onPostExecute turns it
 * into one onError or onWriteFinished call.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

import java.util.Locale

import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.WriteErrorStatus
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonWriterUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ReaderUtils
import pl.com.fenvovex.clockprogramer.shared.converter.wirter.PCZ528SettingWriter
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordDays
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel

/**
 * Holds per-session state in mutable fields, so one instance should not run two writes at once.
 * Each writeData call overwrites the previous session's connection, model and buffers.
 */
class NfcWriter(private val dateTimeProvider: DateTimeProvider) {

    /**
     * Set by writeData. Any method reading these before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nfcConnection: NFCConnection
    private lateinit var blockWriter: BlockWriter

    /**
     * Null means success when onPostExecute runs. Each early return in doInBackground sets it, and
     * only the successful settings path clears it.
     */
    private var errorStatus: WriteErrorStatus? = null

    private var pinSession: Int = 0
    private var mDeviceModel: DeviceModel? = null
    /**
     * When true, record writing resumes from the end indexes saved on the tag by a previous write,
     * instead of starting from zero.
     */
    private var mStartWriteFromLastSuccessIndex = false
    private var passwordTries = 0

    private var mGetSystemInfoAnswer: ByteArray? = null
    private var mWriteSingleBlockAnswer: ByteArray? = null;

    private val mCommonWriterUtils = CommonWriterUtils()
    private val mCrcUtils = CrcUtils()
    private var settingWriter: SettingWriter? = null

    // Data for saving blocks
    private lateinit var mDataToWrite: ByteArray
    /**
     * Scratch buffers shared by saveBlocks, writeEmptyRecord and the final count block. Each write
     * sets both buffers immediately before calling saveBlock.
     */
    private lateinit var mAddressStart: ByteArray
    private var mDataWritter: ModelToBinaryDecoder? = null

    /**
     * Must be set before writeData, because execute and doInBackground call it without a null
     * check.
     */
    private lateinit var mWriteStatusChangeListener: WriteStatusChangeListener

    fun setWriteStatusChangeListener(listener: WriteStatusChangeListener) {
        mWriteStatusChangeListener = listener
    }

    fun writeData(writer: BlockWriter, connection: NFCConnection, pin: Int, deviceModel: DeviceModel, startFromLastSuccessIndex: Boolean) {
        blockWriter = writer
        nfcConnection = connection
        pinSession = pin
        mDeviceModel = deviceModel
        mStartWriteFromLastSuccessIndex = startFromLastSuccessIndex
        execute()
    }

    /**
     * Accepts a response only when it is non-null, has at least 12 bytes and starts with status
     * byte 0. The UID is copied from indexes 9 down to 2, so uid[0] is byte 9 and uid[7] is byte
     * 2.
     */
    fun DecodeGetSystemInfoResponse(bytesResponse: ByteArray?): Boolean {
        var retour = false
        // on check ensuite au moin sque l'on est sup a 12 bytes
        if (bytesResponse != null && bytesResponse.size >= 12 && bytesResponse[0].toInt() == 0) {
            // UID: 8 bytes, read in reverse order
            val uid = ByteArray(8)
            for (i in 1..8) {
                uid[i - 1] = bytesResponse[10 - i]
            }
            println(LOG_TAG + " systemInfoResponse: " + true)
            retour = true

        } else {
            println(LOG_TAG + " systemInfoResponse: " + false)
        }
        return retour
    }

    /**
     * Runs synchronously: onPostExecute reads the errorStatus that doInBackground left. An
     * unsupported device reports WRONG_DEVICE at once and never touches the BlockWriter.
     */
    fun execute() {
        val message = LOG_TAG + " execute is supported: " + nfcConnection.checkIsSupportedDevice()
        print(message)

        if (!nfcConnection.checkIsSupportedDevice()) {
            mWriteStatusChangeListener.onError(WriteErrorStatus.WRONG_DEVICE)
            return
        }

        val initMessage = LOG_TAG + " init"
        print(initMessage)
        // Initialises the writer with the connection's device type before any block is written.
        blockWriter.init(nfcConnection.deviceType)
        doInBackground()
        onPostExecute()
    }


    /**
     * The steps run in a fixed order, and each failure stops the rest. The order is password, then
     * system info, then device id match, then settings. For device ids other than PCZ_527 and
     * PCZ_528, channel 1, channel 2 and the count block follow.
     */
    private fun doInBackground() {
        var presentResult = 0
        var answerControlBlockAndPresentPassWord: ByteArray? = null
        val pwd = byteArrayOf(0x00, 0x00, 0x00, 0x00)

        mWriteStatusChangeListener.onProgressChange(0)

        // Retries while the tag gives no answer or answers with status 1, bounded by passwordTries.
        // passwordTries is a field, so it is reset here for every write; from 0 it allows 11
        // attempts.
        passwordTries = 0
        while ((answerControlBlockAndPresentPassWord == null || answerControlBlockAndPresentPassWord[0].toInt() == 1) && passwordTries <= 10) {
            answerControlBlockAndPresentPassWord = nfcConnection.sendPresentPasswordCommand(0x01, pwd)
            passwordTries++
        }
        // Only status 0 counts as success. No answer, status 1, 0xFF or any other value all end in
        // WRONG_PASSWORD.
        if (answerControlBlockAndPresentPassWord == null) {
            println(LOG_TAG + " ERROR Present Password (No tag answer) ")
            presentResult = 0
        } else if (answerControlBlockAndPresentPassWord[0].toInt() == 1) {
            println(LOG_TAG + " ERROR Present Password 0x01 " + answerControlBlockAndPresentPassWord[0])
            presentResult = 0
        } else if (answerControlBlockAndPresentPassWord[0] == 0xFF.toByte()) {
            println(LOG_TAG + " ERROR Present Password 0xFF")
            presentResult = 0
        } else if (answerControlBlockAndPresentPassWord[0].toInt() == 0) {
            println(LOG_TAG + " Present Password Sucessfull ")
            presentResult = 1
        } else {
            println(LOG_TAG + " Present Password ERROR ")
            presentResult = 0
        }
        if (presentResult == 0) {
            println(LOG_TAG + " Present Password ERROR ")
            errorStatus = WriteErrorStatus.WRONG_PASSWORD
            return
        }
        println(LOG_TAG + " Password ok")


        mGetSystemInfoAnswer = nfcConnection.sendGetSystemInfoCommandCustom()

        if (DecodeGetSystemInfoResponse(mGetSystemInfoAnswer)) {
            println(LOG_TAG + " system info ok")
        } else {
            println(LOG_TAG + " Finish")
            errorStatus = WriteErrorStatus.ERROR_WHILE_SAVING_SETTINGS
            return
        }

        var brandedId: Int?

        try {
            // A throw while reading the id is treated like a missing id, so it ends in
            // WRONG_DEVICE rather than escaping.
            brandedId = mCommonWriterUtils.getSavedDeviceId(nfcConnection)
        } catch (e: Exception) {
            println(LOG_TAG + " error parse device id")
            brandedId = null
        }

        // The id read from the tag must equal the model's deviceId. That id then selects both the
        // record decoder and the settings writer.
        if (brandedId == null || brandedId != mDeviceModel!!.deviceId) {
            errorStatus = WriteErrorStatus.WRONG_DEVICE
            println(LOG_TAG + " wrog device")
            return
        }

        mDataWritter = CommonUtils.getDataWriter(brandedId)
        settingWriter = SettingsWriterFactory.getSettingsWritter(brandedId, dateTimeProvider, blockWriter, pinSession, nfcConnection)
        // save receives the listener, so the settings writer can report its own progress before
        // record writing begins.
        val writeSettingsResult = settingWriter!!.save(mDeviceModel!!, mDataWritter!!, mWriteStatusChangeListener)

        println(" writer result: $writeSettingsResult")

        if (!writeSettingsResult) {
            errorStatus = WriteErrorStatus.ERROR_WHILE_SAVING_SETTINGS

            // For PCZ_528, a failed save whose writer reports canEncode false is reported as
            // WRONG_PIN instead of the generic settings error.
            if (mDeviceModel!!.deviceId == CommonUtils.PCZ_528_ID && (settingWriter as PCZ528SettingWriter?)?.canEncode!! == false) {
                errorStatus = WriteErrorStatus.WRONG_PIN
            }

            println(LOG_TAG + " save settings failure")

            return
        }

        // Cleared here so that only record or count-block failures set below can turn a successful
        // settings save into an error.
        errorStatus = null

        // check if save blocks here
        if (mDeviceModel!!.deviceId == CommonUtils.PCZ_527_ID) {
            println(LOG_TAG + " Not save block 527")
            return
        }

        if (mDeviceModel!!.deviceId == CommonUtils.PCZ_528_ID) {
            println(LOG_TAG + " Not save block 528")
            return;
        }

        val countLastSuccessIndex = ReaderUtils.getSavedEndIndexFromLastWrite(nfcConnection, mDeviceModel!!)

        // Resume starts at the stored index only if the flag is set and the stored value is
        // non-zero. Otherwise writing starts at 0.
        val startLastChannel1SuccessIndex = if (mStartWriteFromLastSuccessIndex && countLastSuccessIndex.channel1 != 0) countLastSuccessIndex.channel1 else 0
        val startLastChannel2SuccessIndex = if (mStartWriteFromLastSuccessIndex && countLastSuccessIndex.channel2 != 0) countLastSuccessIndex.channel2 else 0

        // Channel 1 allows 500 records for PCZ_521 and 250 for other devices. Channel 2 always
        // allows 250. A failure in channel 1 sets errorStatus but does not stop channel 2 or the
        // count block.
        val countChannel1 = saveBlocks(
            records = mDeviceModel!!.records,
            iterationStart = startLastChannel1SuccessIndex,
            startAddressIndex = CommonUtils.RECORD_CHANNEL1_START_INDEX,
            max = if (mDeviceModel!!.deviceId == CommonUtils.PCZ_521_ID) 500 else 250
        )

        val countChannel2 = saveBlocks(
            records = mDeviceModel!!.recordsSecond,
            iterationStart = startLastChannel2SuccessIndex,
            startAddressIndex = CommonUtils.RECORD_CHANNEL2_START_INDEX,
            max = 250
        )


        // The returned counts include the resume offset and any padding slots. They are packed
        // together with the device id so that a later resumed write can read them back.
        mDataToWrite = CommonWriterUtils.convertSavedBlocksCount(
            channel1BlocksCount = countChannel1,
            channel2BlocksCount = countChannel2,
            deviceId = mDeviceModel!!.deviceId
        )

        mAddressStart = byteArrayOf(0x0, 0x09)

        // Calculate the CRC
        mCrcUtils.addSettingCrc(
            mDataToWrite,
            mAddressStart,
            mDeviceModel!!.device
        )

        if (!blockWriter.saveBlock(mWriteSingleBlockAnswer, mAddressStart, mDataToWrite)) {
            errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS
        }

        println(LOG_TAG + " Finish")
    }

    /**
     * Writes the sorted records into one channel, starting at index iterationStart, and returns
     * how many slots count as written. The count starts at iterationStart. Positions are 1-based,
     * and position p goes to address startAddressIndex + p - 1. Any failure sets errorStatus and
     * returns the count reached so far.
     */
    private fun saveBlocks(records: List<RecordModel>, iterationStart: Int, startAddressIndex: Int, max: Int): Int {
        val recordsCount = records.size
        // At most max records are visited. For example, 300 records with a max of 250 stop at
        // index 249.
        val endBlockLoop = recordsCount.coerceAtMost(max)
        // In number order, as the older converter sorts them, so no slot is padded and then
        // counted again for the record that belongs there.
        val sortedRecords = records.sortedBy { it.pos }

        // Tracks the last position written, so gaps before the next record can be padded with
        // empty blocks.
        var lastSavedPos = iterationStart
        var allWritesResult = true

        var savedRecordsCount = iterationStart;

        for (i in iterationStart until endBlockLoop) {

            if (!allWritesResult) {
                errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS
                break
            }

            // Reset before every record, though nothing in this loop reads it.
            passwordTries = 0;

            mWriteSingleBlockAnswer = null

            val record = sortedRecords[i];

            // check difference to write empty blocks first
            if (record.pos - lastSavedPos > 0) {

                // write empty blocks
                for (j in lastSavedPos until (record.pos - 1)) {
                    allWritesResult = writeEmptyRecord(startAddressIndex = startAddressIndex, j)
                    if (!allWritesResult) {
                        errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS
                        return savedRecordsCount
                    }
                    savedRecordsCount++
                }
            }

            // Only records with at least one day checked are encoded from their own data. Records
            // with a null days value or no checked days fall to the else branch and write an empty
            // block at their slot.
            if (record.days?.isCheckedSomeDays() == true) {
                val firstAddress = record.pos - 1 + startAddressIndex
                mAddressStart = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(firstAddress)
                mDataToWrite = byteArrayOf(0x0, 0x0, 0x0, 0x0)
                // The percentage uses the unclipped record count. For example, i = 50 of 200
                // records reports 25.
                mWriteStatusChangeListener.onProgressChange(((i.toFloat() / recordsCount.toFloat()) * 100).toInt())

                println(LOG_TAG + "  saving position " + record.pos + ", first address address: $firstAddress")

                try {
                    // A decoder throw here becomes ERROR_WHILE_WRITING_RECORDS, and the method
                    // returns the count so far.
                    mDataToWrite = mDataWritter!!.decodeRecord(mDeviceModel!!.device, record, mAddressStart)
                } catch (e: Exception) {
                    errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS
                    return savedRecordsCount
                }

                allWritesResult = blockWriter.saveBlock(mWriteSingleBlockAnswer, mAddressStart, mDataToWrite)

                if (!allWritesResult) {
                    errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS
                    return savedRecordsCount
                }

                savedRecordsCount++

                lastSavedPos = record.pos

            } else {
                allWritesResult = writeEmptyRecord(startAddressIndex = startAddressIndex, record.pos - 1)
                if (!allWritesResult) {
                    errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS
                    return savedRecordsCount
                }
                savedRecordsCount++
                lastSavedPos = record.pos
            }
        }

        return savedRecordsCount
    }

    // writes an empty record at the given position
    private fun writeEmptyRecord(startAddressIndex: Int, i: Int): Boolean {
        val firstAddress = startAddressIndex + i

        println(LOG_TAG + " writeEmptyRecord(), pos: ${i + 1}, first address address: $firstAddress")

        mAddressStart = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(firstAddress)

        // PCZ_529 encodes a default-constructed RecordModel. Other devices encode an explicit
        // record that is off, with a fresh RecordDays and both flags false. A throw from
        // decodeRecord here is not caught in this method or in saveBlocks.
        return if (mDeviceModel!!.deviceId == CommonUtils.PCZ_529_ID) {
            mDataToWrite = mDataWritter!!.decodeRecord(mDeviceModel!!.device, RecordModel(), mAddressStart)
            blockWriter.saveBlock(mWriteSingleBlockAnswer, mAddressStart, mDataToWrite)
        } else {
            mDataToWrite = mDataWritter!!.decodeRecord(mDeviceModel!!.device, RecordModel(stateOn = false, 0, RecordDays(), false, false), mAddressStart)
            blockWriter.saveBlock(mWriteSingleBlockAnswer, mAddressStart, mDataToWrite)
        }
    }

    /**
     * Reports exactly one outcome per execute call that passes the device check.
     */
    private fun onPostExecute() {
        if (errorStatus != null) {
            mWriteStatusChangeListener.onError(errorStatus!!)
        } else {
            mWriteStatusChangeListener.onWriteFinished()
        }
    }

    companion object {

        private const val LOG_TAG = "NfcWriter"

        /**
         * Uppercases the input and replaces every character that is not a hex digit with 'F',
         * keeping the length. For example, "1g" becomes "1F".
         */
        fun castHexKeyboard(sInput: String): String {
            var retour = ""
            val carray = sInput.uppercase().toCharArray()
            val nlen = carray.size

            for (i in 0 until nlen) {
                if (!(carray[i] == '0' ||
                            carray[i] == '1' ||
                            carray[i] == '2' ||
                            carray[i] == '3' ||
                            carray[i] == '4' ||
                            carray[i] == '5' ||
                            carray[i] == '6' ||
                            carray[i] == '7' ||
                            carray[i] == '8' ||
                            carray[i] == '9' ||
                            carray[i] == 'A' ||
                            carray[i] == 'B' ||
                            carray[i] == 'C' ||
                            carray[i] == 'D' ||
                            carray[i] == 'E')
                ) {
                    carray[i] = 'F'
                }
                retour = retour + carray[i]
            }

            return retour
        }


        /**
         * Removes spaces, then returns any 4-character result as is, whatever nbOfDigit is.
         * Shorter results are left-padded with '0' to nbOfDigit, and longer ones are returned
         * unchanged. For example, "12" with 4 becomes "0012".
         */
        fun StringForceDigit(sStringToFormat: String, nbOfDigit: Int): String {
            var sStringToFormat = sStringToFormat

            sStringToFormat = sStringToFormat.replace(" ".toRegex(), "")

            if (sStringToFormat.length == 4) {
                return sStringToFormat
            } else {
                if (sStringToFormat.length < nbOfDigit) {
                    while (sStringToFormat.length != nbOfDigit) {
                        sStringToFormat = "0$sStringToFormat"
                    }
                }

                return sStringToFormat
            }
        }


        /**
         * Reads big-endian hex. Input longer than 2 characters needs at least 4, and only the
         * first 4 are used. For example, "0200" gives 0x02 * 256 + 0x00 = 512. Shorter input needs
         * at least 2 characters, and only the first two are used.
         */
        fun ConvertStringToInt(nbOfBlocks: String): Int {
            return if (nbOfBlocks.length > 2) {
                val sHex0 = nbOfBlocks.substring(0, 2)
                val sHex1 = nbOfBlocks.substring(2, 4)

                Integer.valueOf(sHex1, 16) + Integer.valueOf(sHex0, 16) * 256
            } else {
                val sHex0 = nbOfBlocks.substring(0, 2)
                Integer.valueOf(sHex0, 16)
            }
        }

        /**
         * Writes each byte as lowercase hex followed by a space, adding 256 to negative bytes. For
         * example, 5 becomes "05 ", 0x1A becomes "1a " and -1 becomes "ff ".
         */
        fun ConvertHexByteArrayToString(byteArrayToConvert: ByteArray): String {
            var sRetour = ""

            for (i in byteArrayToConvert.indices) {
                var iByte = byteArrayToConvert[i].toInt()

                if (iByte < 0) {
                    iByte += 256
                    sRetour += Integer.toHexString(iByte) + " "
                } else if (iByte <= 15) {
                    sRetour += "0" + Integer.toHexString(iByte) + " "
                } else {
                    sRetour += Integer.toHexString(iByte) + " "
                }
            }

            return sRetour
        }

        /**
         * Formats the bytes from ConvertIntTo2bytesHexaFormat as hex and removes the spaces
         * between them.
         */
        fun ConvertIntToHexFormatString(iNumberToConvert: Int): String {
            return ConvertHexByteArrayToString(CommonWriterUtils.ConvertIntTo2bytesHexaFormat(iNumberToConvert)).replace(" ".toRegex(), "") // Replace suppress space
        }

        /**
         * Pads the input to 4 digits, reads it as hex, caps it and returns it in uppercase hex.
         * The cap comes from "512" padded to "0512" and read as hex, which is 0x05 * 256 + 0x12 =
         * 1298.
         */
        fun FormatStringAddressStart(stringToFormat: String): String {
            var stringToFormat = stringToFormat
            stringToFormat = StringForceDigit(stringToFormat, 4)
            var buttonInteger = ConvertStringToInt(stringToFormat)

            val maxInteger = ConvertStringToInt(StringForceDigit("512", 4))

            if (buttonInteger > maxInteger) {
                buttonInteger = maxInteger
            }

            return ConvertIntToHexFormatString(buttonInteger).uppercase()
        }

        /**
         * Parses the first four hex characters, after uppercasing and removing spaces, into two
         * bytes. For example, "0A 1b" gives [0x0A, 0x1B]. A character outside 0-9 and A-F adds 0,
         * and fewer than four characters throws an index error.
         */
        fun ConvertStringToHexBytes(StringToConvert: String): ByteArray {
            val stringToConvert = StringToConvert.uppercase(Locale.getDefault())
            val carray = stringToConvert.replace(" ".toRegex(), "").toCharArray()
            val listCharHexValid = charArrayOf(
                '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'
            )

            val result = byteArrayOf(0, 0)
            var iByteConverted = 0

            for (i in 0..1) {
                for (j in 0..15) {
                    if (carray[i] == listCharHexValid[j]) {
                        if (i == 0) {
                            iByteConverted += j * 16
                        } else {
                            iByteConverted += j
                        }

                        // On sort de la boucle..
                        break
                    }
                }
            }

            result[0] = iByteConverted.toByte()

            iByteConverted = 0

            for (i in 2..3) {
                for (j in 0..15) {
                    if (carray[i] == listCharHexValid[j]) {
                        if (i == 2) {
                            iByteConverted += j * 16
                        } else {
                            iByteConverted += j
                        }

                        // On sort de la boucle..
                        break
                    }
                }
            }

            result[1] = iByteConverted.toByte()

            return result
        }
    }

}
