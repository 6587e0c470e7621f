/*
 * Decodes device counters, output state, mode flags and timer records from 4-byte blocks read over
 * an NFC connection. readBlock fetches raw tag data, and buildArrayValueBlocks splits it into
 * 4-byte blocks. The other methods convert each block to an Int with the shared toInt extension
 * and split it into bit fields. Branches compare deviceModel.deviceId with the CommonUtils ids to
 * pick the field layout. Results are written into the given DeviceModel or RecordModel, or
 * returned as new lists or a BlocksCount, with progress printed to standard output.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.ReadRecordStatusListener
import pl.com.fenvovex.clockprogramer.shared.converter.BlocksCount
import pl.com.fenvovex.clockprogramer.shared.converter.NfcTagDecoder
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordDays
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel
import pl.com.fenvovex.clockprogramer.shared.toInt

/**
 * Device data reading from block frames
 */
object ReaderUtils {

    /**
     * Used as a prefix in record log lines; the assertion is needed because simpleName is
     * nullable.
     */
    private val TAG = ReaderUtils::class.simpleName!!

    @JvmStatic
    fun convertBytesToDevice(deviceId: Int): String {
        // The raw device number is offset by DEVICE_ID_NUMBER_BASE before being appended to
        // DEVICE_ID_PREFIX.
        val id = deviceId + CommonUtils.DEVICE_ID_NUMBER_BASE
        return "${CommonUtils.DEVICE_ID_PREFIX}$id"
    }

    /**
     * Returns a BlocksCount(channel1, channel2) for the two-channel device (id 22), where channel1 is the counter for first block and channel2 is the counter for second block
     * Sets only channel1 for the one-channel devices with id 21 or 29, where channel1 is the counter for single block
     */
    @JvmStatic
    fun getSavedEndIndexFromLastWrite(tag: NFCConnection, deviceModel: DeviceModel): BlocksCount {
        // readBlock ignores its count and always requests from block 0, so blocks[9] is the tenth
        // block of that response.
        val blocks = readBlock(10, tag)
        val blockResult = BlocksCount()
        // A short or failed read returns both counters as 0.
        return if(blocks.isNotEmpty() && blocks.size >= 10) {
            println("blocks[9] ${blocks[9][0].toInt()} ${blocks[9][1].toInt()} ${blocks[9][2].toInt()} ${blocks[9][3].toInt()} ")
            val block = blocks[9].toInt()
            if (CommonUtils.PCZ_522_ID == deviceModel.deviceId) {
                val secondBlock = blocks[9][2].toUByte().toInt()
                // first channel counter is the decimal concatenation of byte 1 followed by byte 0
                val firstBlocks = blocks[9][1].toUByte().toString() + blocks[9][0].toUByte().toString()
                // Example: byte 1 = 3 and byte 0 = 12 give the string "312", so channel1 is 312,
                // not a binary 16-bit value.
                val firstBlock = Integer.parseInt(firstBlocks)
                blockResult.channel2 = secondBlock
                blockResult.channel1 = firstBlock
            }else if (CommonUtils.PCZ_521_ID == deviceModel.deviceId || CommonUtils.PCZ_529_ID == deviceModel.deviceId){
                // One-channel counters are everything above the low byte; other device ids keep
                // the BlocksCount defaults.
                val posIndex = block shr 8
                blockResult.channel1 = posIndex
            }
            blockResult
        } else {
            blockResult.channel1 = 0
            blockResult.channel2 = 0
            blockResult
        }
    }

    /**
     * Sets mon,tue, ect. days params to record setup
     */
    fun setDaysFromBlock(block: Int, recordModel: RecordModel){
        // days must be non-null or this throws. Bits 0 to 6 map Monday to Sunday, and flags are
        // only set, never cleared, so a reused days object keeps earlier days. Example: 0x41 marks
        // Monday and Sunday.
        val daysModel = recordModel.days!!
        if ((block and 0x40) shr 6 == 1)
            daysModel.isSunday = true
        if ((block and 0x20) shr 5 == 1)
            daysModel.isSaturday = true
        if ((block and 0x10) shr 4 == 1)
            daysModel.isFriday = true
        if ((block and 0x08) shr 3 == 1)
            daysModel.isThursday = true
        if ((block and 0x04) shr 2 == 1)
            daysModel.isWednesday = true
        if ((block and 0x02) shr 1 == 1)
            daysModel.isTuesday = true
        if ((block and 0x01) == 1)
            daysModel.isMonday = true
    }

    @JvmStatic
    fun readRecords(blocks: List<ByteArray?>, counterPos: Int, startIndex: Int, blocksCount: Int,
                    listener: ReadRecordStatusListener): MutableList<RecordModel> {
        // Positions continue from counterPos, so the first record gets counterPos + 1 and empty
        // slots still use a position.
        var indexCounterPos = counterPos
        val maxStackIndex = startIndex + blocksCount
        val records = ArrayList<RecordModel>()
        for (i in startIndex until maxStackIndex) {
            // Progress is reported before the bounds check, so one onRead can fire for an index
            // past the list.
            listener.onRead(i, maxStackIndex)
            val recordModel = RecordModel()
            indexCounterPos++
            recordModel.pos = indexCounterPos

            if(i >= blocks.size) break

            val block = blocks[i]?.toInt()

            // empty record
            if (block != null && block == -1) {
                println("$i empty record")

            } else {
                println("$i record with data")
                // Bits 8 to 19 hold minutes, bits 20 to 26 the weekday mask and bits 27 to 28 the
                // state, which is on only when that field equals 1. Example: 0x08103C00 gives 60
                // minutes, Monday only, state on.
                val timeMinutes = (block!! and 0xFFF00) shr 8
                recordModel.timeMinutes = timeMinutes
                val daysV = (block!! and 0x7F00000) shr 20
                setDaysFromBlock(daysV, recordModel)
                val isOnV = (block!! and 0x18000000) shr 27 == 1
                recordModel.isStateOn = isOnV

                // Records with no selected weekday are dropped, though their positions were
                // already counted.
                if (recordModel.days?.isCheckedSomeDays() == true) {
                    println("$TAG record added: $recordModel")
                    records.add(recordModel)
                }
            }
        }

        return records
    }

    @JvmStatic
    fun readState(blocks: List<ByteArray>, deviceModel: DeviceModel){
        println("read state state ${blocks[5].toInt()}")
        if (CommonUtils.PCZ_522_ID == deviceModel.deviceId){
            val block = blocks[5].toInt()
            // For the two-channel id, the top byte is channel one and bits 8 to 15 are channel
            // two; shr keeps the sign, so a top byte of 0x80 or more reads as off.
            val stateValue = block shr 24
            val stateValue2 = (block and 0xFFFF) shr 8
            deviceModel.isState = stateValue == 1
            deviceModel.isStateSecond = stateValue2 == 1
        }else{
            // All bits above the low byte must together equal 1 for the state to be on.
            val stateValue = blocks[5].toInt() shr 8
            deviceModel.isState = stateValue == 1
        }
    }

    @JvmStatic
    fun readMode(blocks: List<ByteArray>, deviceModel: DeviceModel) {
        // Mode flags come from block 4, except for PCZ_528, which reads block 5; a field value of
        // 0 means manual mode.
        val block = blocks[4].toInt()
        println("readMode block = $block")
        if (CommonUtils.PCZ_522_ID == deviceModel.deviceId) {
            deviceModel.isManualMode = block shr 24 == 0
            deviceModel.isManualModePrev = block shr 24 == 0
            deviceModel.isManualModeSecond = (block and 0xFFFF) shr 8 == 0
            deviceModel.isManualModeSecondPrev = (block and 0xFFFF) shr 8 == 0
        } else if(CommonUtils.PCZ_526_ID == deviceModel.deviceId){
            // Here bits 8 to 31 must all be zero, unlike the PCZ_522 branch, which tests only the
            // top byte.
            deviceModel.isManualMode = block shr 8 == 0
            deviceModel.isManualModePrev = block shr 8 == 0
            deviceModel.isManualModeSecond = (block and 0xFFFF) shr 8 == 0
            deviceModel.isManualModeSecondPrev = (block and 0xFFFF) shr 8 == 0
        }else if(CommonUtils.PCZ_527_ID == deviceModel.deviceId){
            deviceModel.isManualMode = block shr 8 == 0
            deviceModel.isManualModePrev = block shr 8 == 0
            deviceModel.isManualModeSecond = (block and 0xFFFF) shr 8 == 0
            deviceModel.isManualModeSecondPrev = (block and 0xFFFF) shr 8 == 0
        } else if(CommonUtils.PCZ_528_ID == deviceModel.deviceId){
            val block5 = blocks[5].toInt() shr 8
            deviceModel.isManualMode = block5 == 0
            deviceModel.isManualModePrev = block5 == 0
        } else {
            // The fallback tests only bits 8 to 15 and leaves the Prev and second-channel fields
            // unchanged.
            deviceModel.isManualMode = (block and 0xFFFF) shr 8 == 0
        }

        println("readMode ManualMode = ${deviceModel.isManualMode}, ManualModeSecond = ${deviceModel.isManualModeSecond}")
    }

    private fun isTwoChannelClock(deviceModel: DeviceModel): Boolean {
        // True for the PCZ_522 and PCZ_526 ids.
        return CommonUtils.PCZ_522_ID == deviceModel.deviceId || CommonUtils.PCZ_526_ID == deviceModel.deviceId
    }

    @JvmStatic
    fun buildArrayValueBlocks(valueBlocksRaw: ByteArray?, blocksCount: Int): List<ByteArray> {
        // Each block takes the four bytes after index, so byte 0 of the raw response is skipped.
        // Example: a 41-byte response yields ten blocks, block 0 from bytes 1 to 4.
        var index = 0
        val valueBlocks = ArrayList<ByteArray>()
        for (i in 0 until blocksCount) {
            val rawBlock = ByteArray(4)
            // Stops when the raw data runs short, so fewer than blocksCount blocks may be
            // returned.
            if(valueBlocksRaw!!.size < index + 4) break
            try {
                rawBlock[0] = valueBlocksRaw[index + 1]
                rawBlock[1] = valueBlocksRaw[index + 2]
                rawBlock[2] = valueBlocksRaw[index + 3]
                rawBlock[3] = valueBlocksRaw[index + 4]
                valueBlocks.add(rawBlock)
                index += 4
            }catch (e: Exception){
                println("buildArrayValueBlocks(), error $e")
            }
        }
        return valueBlocks
    }

    fun readBlock(count: Int, tag: NFCConnection): List<ByteArray> {
        var getBlockRawData: ByteArray? = null
        var i = 0
        var blockNumberHexa: ByteArray? = null
        // Retries while there is no response or its first byte is 1, up to eleven attempts; each
        // attempt passes the converted values 0 and 10.
        while ((getBlockRawData == null || getBlockRawData[0] == 1.toByte()) && i <= 10) {
            blockNumberHexa = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(10)
            getBlockRawData = NfcTagDecoder.sendReadMultipleBlockCommandCustom(tag, CommonWriterUtils.ConvertIntTo2bytesHexaFormat(0), blockNumberHexa, null)
            i++
        }

        // The last response is split into ten blocks, whether or not the retries succeeded.
        return buildArrayValueBlocks(getBlockRawData, 10)
    }

    private fun reverseByteArray(array: ByteArray): ByteArray {
        // Mirrors the bits of each byte, then swaps bytes from both ends inward, so [a, b, c]
        // becomes [r(c), r(b), r(a)].
        val newArray = ByteArray(array.size)

        for (i in array.indices) {
            newArray[i] = reverseBitsByte(array[i])
        }

        var left = 0
        var right = newArray.size - 1

        while (right > left) {
            val temp = newArray[right]
            newArray[right] = newArray[left]
            newArray[left] = temp
            left++
            right--
        }

        return newArray
    }

    private fun reverseBitsByte(x: Byte): Byte {
        var x = x
        var rev = 0
        val bitSize = 8

        // Moves the lowest remaining bit of x into position i, starting at bit 7, and shifts x
        // right after each step.
        var i = bitSize - 1
        while (i > 0) {
            rev = rev.toByte() + (x.toInt() and 1 shl i).toByte()
            x = (x.toInt() shr 1).toByte()
            --i
        }
        return rev.toByte()
    }

    /** Read records PCZ 529  */
    @JvmStatic
    fun readPCZ529Records(blocks: List<ByteArray?>, counterPos: Int, startIndex: Int, blocksCount: Int,
                      listener: ReadRecordStatusListener): MutableList<RecordModel> {

        // Counts positions the same way as readRecords but has no bounds check, so startIndex +
        // blocksCount must not exceed the list size.
        var indexCounterPos = counterPos
        val maxStackIndex = startIndex + blocksCount
        val records = ArrayList<RecordModel>()
        for (i in startIndex until maxStackIndex) {
            listener.onRead(i, maxStackIndex)
            val recordModel = RecordModel()
            val block = blocks[i]?.toInt()

            indexCounterPos++
            recordModel.pos = indexCounterPos

            // empty record
            if (block != null && block == -1) {
                println("$i empty record")
                // Empty slots are skipped after already advancing the position counter.
                continue
            }

            // Bits 8 to 19 hold minutes, 20 to 24 the day, 25 to 28 the month and 29 to 30 the
            // state. Example: 0x26F1E000 gives 480 minutes, day 15, month 3, state on.
            val stateBit2V = (block!! and 0x60000000) shr 29 == 1
            recordModel.isStateOn = stateBit2V

            // Month and day are stored in days, so it is created when missing.
            if(recordModel.days == null) recordModel.days = RecordDays()
            val month = (block!! and 0x1E000000) shr 25
            val daysV = (block!! and 0x1F00000) shr 20
            val timeMinutes = (block!! and 0xFFF00) shr 8

            recordModel.days!!.month = month
            recordModel.days!!.day = daysV

            recordModel.timeMinutes = timeMinutes

            // A record is kept only when RecordDays reports a checked day and both month and day
            // differ from -1.
            if (recordModel.days!!.isCheckedSomeDays() && recordModel.days!!.day != -1 && recordModel.days!!.month != -1) {
                records.add(recordModel)
            }
        }

        return records
    }

    @JvmStatic
    fun getDeviceId(block: Int): Int {
        // Keeps the top byte and shifts it down; shr sign-extends, so 0x16000000 gives 22 and a
        // top byte of 0x80 gives -128.
        return (block and 0xFFFFFF.inv()) shr 24
    }
}
