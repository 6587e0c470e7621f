/*
 * Writes a DeviceModel's configuration to an NFC tag as a series of four-byte blocks, but only
 * after checking that the PIN stored on the tag permits it. save first reads the tag through
 * encodePin. It then runs saveSettings, saveMode, saveLoc, saveRange, saveHoliday and saveProgram
 * in that order, and stops at the first block write that returns false. Each block is built in a
 * four-byte array, passed with its two-byte address and the device string to one shared CrcUtils,
 * and handed to BlockWriter.saveBlock. Progress is reported by counting steps against a fixed
 * total, and log lines go to standard output with the TAG prefix.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.wirter

import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.NFCConnection
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter
import pl.com.fenvovex.clockprogramer.shared.converter.NfcTagDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.external.ExternalNfcDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ConfigurationBlockAddress528
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ReaderUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.shl
import pl.com.fenvovex.clockprogramer.shared.converter.utils.shr
import pl.com.fenvovex.clockprogramer.shared.model.CountryEnum
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordDays
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.DateRange
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.HolidayDate
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.Program
import pl.com.fenvovex.clockprogramer.shared.toInt

/**
 * Holds the PIN entered for this session and the connection used for the PIN read; block writes go
 * through blockWriter instead.
 */
class PCZ528SettingWriter(
    private val dateTimeProvider: DateTimeProvider,
    private val blockWriter: BlockWriter,
    private val pinSession: Int,
    private val nfcConnection: NFCConnection
) : SettingWriter {

    /**
     * Number of progress steps reported so far; notifyProgress increments it before computing the
     * percentage, and no shown code resets it.
     */
    private var progressCount = 0
    private val TAG = "PCZ528SettingWriter"
    /**
     * One CrcUtils instance serves every block of a save, and save prints its list map once all
     * sections succeed.
     */
    private val mCrcUtils = CrcUtils()
    /**
     * Fixed step total used as the progress denominator; the cap in notifyProgress covers any
     * count above it.
     */
    private val MAX_PROGRESS = 380
    /**
     * Result of the last PIN check; starts true and changes only when encodePin gets a usable
     * read.
     */
    var canEncode = true

    private fun notifyProgress(writeStatusChangeListener: WriteStatusChangeListener) {
        // Pre-increments, so the first call reports step 1: 1 / 380 * 100 = 0.26, truncated to 0;
        // the 19th call gives exactly 5.
        val percent = ((++progressCount).toFloat() / MAX_PROGRESS * 100).toInt()
        val value = if (percent <= 100) percent else 100
        writeStatusChangeListener.onProgressChange(value)
    }

    // Reads the tag memory and checks whether the stored PIN allows writing with the session PIN.
    private fun encodePin(): Boolean {
        var response: ByteArray? = null

        var count = 0L
        // Retries while there is no response or the first byte is 1, which this code treats as a
        // failed read; count runs from 0 to 10, so there are at most 11 attempts.
        while (((response == null) || (response[0] == 1.toByte())) && count <= 10) {
            val bNbOfBlockToRead: ByteArray = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(CommonUtils.BLOCKS_COUNT)
            println(TAG + " bNbOfBlockToRead[0] - " + bNbOfBlockToRead[0])
            println(TAG + " bNbOfBlockToRead[1] - " + bNbOfBlockToRead[1])
            // Reads CommonUtils.BLOCKS_COUNT blocks starting at block 0, with both numbers
            // converted to two-byte form by ExternalNfcDecoder.
            response = NfcTagDecoder.sendReadMultipleBlockCommandCustom(
                nfcConnection,
                ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(0),
                bNbOfBlockToRead,
                null
            )
            count++
        }
        // If every attempt returned null, the !! throws NullPointerException here rather than
        // returning false.
        val data: ByteArray = response!!
        // A response still flagged with 1, or shorter than 9 bytes, makes encodePin return false
        // and leaves canEncode unchanged.
        if ((data[0] != 1.toByte()) && data.size >= 9) {
            val blocks = ReaderUtils.buildArrayValueBlocks(data, CommonUtils.BLOCKS_COUNT)
            val block: ByteArray = blocks[ConfigurationBlockAddress528.PIN]
            // The PIN is the first three bytes of the PIN block, with a zero byte prepended so
            // that toInt gets four bytes.
            val pin: Int = (
                byteArrayOf(
                    0, block[0], block[1], block[2]
                )
            ).toInt()
            // A stored PIN of 0 lets any session write; otherwise the session PIN must match
            // exactly.
            canEncode = (pin == 0) || (pinSession == pin)
            println(TAG + " encoder pin: " + pin + " can encode: " + canEncode)
            return this.canEncode
        }
        return false
    }

    /**
     * The PIN check only reads, so nothing is written if it fails. Each later section runs only if
     * the previous one returned true, so a failure leaves the earlier blocks already written on
     * the tag. One progress step is added after each section, on top of the steps the section
     * reports itself.
     */
    override fun save(
        model: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        if (!encodePin()) {
            return false
        }
        var result = saveSettings(model, decoder, writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        if (!result) {
            return false
        }
        result = saveMode(model, writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        if (!result) {
            return false
        }
        result = saveLoc(model, writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        if (!result) {
            return false
        }
        result = saveRange(model, writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        if (!result) {
            return false
        }
        result = saveHoliday(model, writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        if (!result) {
            return false
        }
        result = saveProgram(model, writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        if (!result) {
            return false
        }
        // Reached only when every section succeeded; it dumps the CRC map to the log and returns
        // true.
        printMap(mCrcUtils.list)
        return result
    }

    /**
     * Logs each key with its block in the unpadded hex form of byteArrayToHex.
     */
    fun printMap(map: Map<Int, ByteArray>) {
        for ((key, value) in map) {
            println(TAG + " " + key + " => " + byteArrayToHex(value))
        }
        println("========================")
    }

    // Packs the lower 24 bits of the value big-endian into the first three bytes and adds the CRC.
    private fun save24Byte(value: Int, address: ByteArray, device: String?): ByteArray {
        // Example: 0x012345 gives 01 23 45 00, while -1 gives FF FF FF 00 because ushr keeps the
        // two's complement bits; toByte drops any bits above the lowest 24.
        val output: ByteArray = byteArrayOf(
            (value ushr 16).toByte(),
            (value ushr 8).toByte(),
            value.toByte(),
            0x0
        )

        // The fourth byte is still 0 before this call; addSettingCrc receives the block, its
        // address and the device string.
        mCrcUtils.addSettingCrc(output, address, device)
        println(
            TAG + " save address: " + byteArrayToHex(address) + " value: " + value + " hex: " + byteArrayToHex(
                output
            )
        )
        return output
    }

    /**
     * Writes each optional setting only when its flag on the model is set, each to a fixed address
     * whose high byte is 0. Returns false at the first failed write, and a model with no flags set
     * writes nothing and returns true. A full run reports eight progress steps, two of them at the
     * end; the date and time pair has no step of its own.
     */
    private fun saveSettings(
        deviceModel: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        var result = true
        if (deviceModel.isSetContrast) {
            val addressByte = byteArrayOf(0x00, 0x2E)
            var output = save24Byte(deviceModel.contrast, addressByte, deviceModel.device)
            result = blockWriter.saveBlock(null, addressByte, output)
            if (!result) {
                return result
            }
        }
        notifyProgress(writeStatusChangeListener)
        if (deviceModel.isLightScreenActive) {
            val addressByte = byteArrayOf(0x00, 0x2D)
            val output = save24Byte(deviceModel.lightScreenActive, addressByte, deviceModel.device)
            result = blockWriter.saveBlock(null, addressByte, output)
            if (!result) {
                return result
            }
        }
        notifyProgress(writeStatusChangeListener)
        if (deviceModel.isLightScreenInactive) {
            val addressByte = byteArrayOf(0x00, 0x2C)
            val output =
                save24Byte(deviceModel.lightScreenInactive, addressByte, deviceModel.device)
            result = blockWriter.saveBlock(null, addressByte, output)
            if (!result) {
                return result
            }
        }
        notifyProgress(writeStatusChangeListener)
        if (deviceModel.isSetCorrectTime) {
            val addressByte = byteArrayOf(0x00, 0x2A)
            val output = save24Byte(deviceModel.correctionTime, addressByte, deviceModel.device)
            result = blockWriter.saveBlock(null, addressByte, output)
            println(TAG + " correction time: " + byteArrayToHex(output))
            if (!result) {
                return result
            }
        }
        notifyProgress(writeStatusChangeListener)
        // The decoder builds the date and time blocks using the injected DateTimeProvider; the
        // time block is written only after the date block succeeds.
        if (deviceModel.isSetActullDate) {
            val addressByte = byteArrayOf(0x00, 0x0A)
            var output = decoder.decodeCurrentDate(
                addressByte,
                deviceModel.device,
                deviceModel,
                dateTimeProvider
            )
            result = blockWriter.saveBlock(null, addressByte, output)
            if (!result) {
                return result
            }
            val timeAddressByte = byteArrayOf(0x00, 0x0B)
            output = decoder.decodeCurrentTime(
                timeAddressByte,
                deviceModel.device,
                deviceModel,
                dateTimeProvider
            )
            result = blockWriter.saveBlock(null, timeAddressByte, output)
            if (!result) {
                return result
            }
        }
        // Stores the automatic time switch as 1 or 0 in the lowest packed byte.
        if (deviceModel.isAutomaticTimeMode) {
            val addressByte = byteArrayOf(0x00, 0x2B)
            var output = save24Byte(
                if (deviceModel.isAutomaticTime) {
                    1
                } else {
                    0
                },
                addressByte, deviceModel.device
            )
            result = blockWriter.saveBlock(null, addressByte, output)
            if (!result) {
                return result
            }
        }
        notifyProgress(writeStatusChangeListener)
        if (deviceModel.isWorkTimeLimitation) {
            val addressByte = byteArrayOf(0x00, 0x2F)
            // The model value is multiplied by 60 before packing, so 5 becomes 300, packed as 00
            // 01 2C.
            var output =
                save24Byte(deviceModel.workTimeLimitation * 60, addressByte, deviceModel.device)
            result = blockWriter.saveBlock(null, addressByte, output)
            if (!result) {
                return result
            }
        }
        notifyProgress(writeStatusChangeListener)
        if (deviceModel.isPin) {
            val addressByte = byteArrayOf(0x00, 0x20)
            // A PIN of 0 is written as four zero bytes passed straight to addSettingCrc; a nonzero
            // PIN goes through save24Byte.
            var output = byteArrayOf(0, 0, 0, 0)
            if (deviceModel.pin != 0) {
                output = save24Byte(deviceModel.pin, addressByte, deviceModel.device)
            } else {
                mCrcUtils.addSettingCrc(output, addressByte, deviceModel.device)
            }
            result = blockWriter.saveBlock(null, addressByte, output)
            if (!result) {
                return result
            }
        }
        notifyProgress(writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        return result
    }

    /**
     * Always writes block 0x21; when isSetMode is false, the previous mode is written back. Byte 2
     * is 1 for non-manual mode and 0 for manual mode. Example: isSetMode false and
     * isManualModePrev false give 00 00 01 00 before the CRC.
     */
    private fun saveMode(
        deviceModel: DeviceModel,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        val addressByte = byteArrayOf(0x00, 0x21)
        val output = byteArrayOf(0, 0, 0, 0)
        if (deviceModel.isSetMode) {
            if (!deviceModel.isManualMode) {
                output[2] = 1
            }
        } else if (!deviceModel.isManualModePrev) {
            output[2] = 1
        }

        mCrcUtils.addSettingCrc(output, addressByte, deviceModel.device)
        println(TAG + " saveMode: hex: " + byteArrayToHex(output) + " binary: " + byteArrayToByte(output))
        val result = blockWriter.saveBlock(null, addressByte, output)
        notifyProgress(writeStatusChangeListener)
        return result
    }

    /**
     * Writes location blocks in a fixed order: UTC at 0x29, longitude degrees and minutes at 0x25
     * and 0x26, latitude degrees and minutes at 0x27 and 0x28, and the user-or-country flag at
     * 0x22. For a country it also writes the country at 0x23 and the town at 0x24. It stops at the
     * first failed write, except that the town write's result is returned as it is after the final
     * progress steps.
     */
    private fun saveLoc(
        deviceModel: DeviceModel,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        var result: Boolean
        var addressByte = byteArrayOf(0x00, 0x29)
        // utc is divided by 10 using integer division, which truncates toward zero: 25 becomes 2
        // and -25 becomes -2.
        var output = save24Byte(deviceModel.utc / 10, addressByte, deviceModel.device)
        println(TAG + " encoder utc" + byteArrayToHex(output))
        mCrcUtils.addSettingCrc(output, addressByte, deviceModel.device)
        result = blockWriter.saveBlock(null, addressByte, output)
        if (!result) {
            return result
        }
        notifyProgress(writeStatusChangeListener)
        addressByte = byteArrayOf(0x00, 0x25)
        output = save24Byte(deviceModel.longDeg, addressByte, deviceModel.device)
        println(TAG + " encoder lon deg" + byteArrayToHex(output))
        result = blockWriter.saveBlock(null, addressByte, output)
        if (!result) {
            return result
        }
        notifyProgress(writeStatusChangeListener)
        addressByte = byteArrayOf(0x00, 0x26)
        output = save24Byte(deviceModel.longMin, addressByte, deviceModel.device)
        println(TAG + " encoder lon min" + byteArrayToHex(output))
        result = blockWriter.saveBlock(null, addressByte, output)
        if (!result) {
            return result
        }
        notifyProgress(writeStatusChangeListener)
        addressByte = byteArrayOf(0x00, 0x27)
        output = save24Byte(deviceModel.latDeg, addressByte, deviceModel.device)
        println(TAG + " encoder lat deg" + byteArrayToHex(output))
        result = blockWriter.saveBlock(null, addressByte, output)
        if (!result) {
            return result
        }
        notifyProgress(writeStatusChangeListener)
        addressByte = byteArrayOf(0x00, 0x28)
        output = save24Byte(deviceModel.latMin, addressByte, deviceModel.device)
        println(TAG + " encoder lat min" + byteArrayToHex(output))
        result = blockWriter.saveBlock(null, addressByte, output)
        if (!result) {
            return result
        }
        notifyProgress(writeStatusChangeListener)
        addressByte = byteArrayOf(0, 0x22)
        // 1 marks user-entered coordinates and 0 a country preset.
        output = save24Byte(
            (if (deviceModel.countryEnum == CountryEnum.USER_SETTINGS) 1 else 0),
            addressByte,
            deviceModel.device
        )
        println(TAG + "encoder loc user or country: " + byteArrayToHex(output))
        result = blockWriter.saveBlock(null, addressByte, output)
        if (!result) {
            return result
        }
        notifyProgress(writeStatusChangeListener)
        // Any value other than USER_SETTINGS, including null, enters this branch, and the !! below
        // then needs countryEnum to be non-null.
        if (deviceModel.countryEnum != CountryEnum.USER_SETTINGS) {
            addressByte = byteArrayOf(0x00, 0x23)
            // The country value and the town code are both stored one lower, so a value of 1 is
            // written as 0.
            output = save24Byte(deviceModel.countryEnum!!.value - 1, addressByte, deviceModel.device)
            println(TAG + " encoder loc country: " + byteArrayToHex(output))
            result = blockWriter.saveBlock(null, addressByte, output)
            if (!result) {
                return result
            }
            notifyProgress(writeStatusChangeListener)
            addressByte = byteArrayOf(0x00, 0x24)
            output = save24Byte(deviceModel.townCode - 1, addressByte, deviceModel.device)
            println(TAG + " encoder loc city: " + byteArrayToHex(output))
            result = blockWriter.saveBlock(null, addressByte, output)
        }
        notifyProgress(writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        return result
    }

    // Packs each date range into a block: start month/day, end month/day and the "used" bit 0x80.
    private fun saveRange(
        deviceModel: DeviceModel,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        var result = true
        // Every slot up to MAX_DATE_RANGE is written, so slots beyond the model's list become zero
        // bytes plus CRC, with bit 0x80 unset.
        for (i in 0..<ConfigurationBlockAddress528.MAX_DATE_RANGE) {
            // Only the low byte of PERIOD + i is used, and the address high byte is always 0.
            val addressByte = byteArrayOf(0x00, (ConfigurationBlockAddress528.PERIOD + i).toByte())
            val output = byteArrayOf(0, 0, 0, 0)
            if (i < deviceModel.dateRanges.size) {
                val period: DateRange = deviceModel.dateRanges[i]
                // Each toByte keeps only the low 8 bits, so the days are split across bytes.
                // endDay goes into byte 2 via shl(5) and into byte 1 via shr(3); startDay goes
                // into byte 1 via shl(6) and into byte 0 via shr(2). The months go in whole via
                // shl(2) and shl(3).
                output[2] = (output[2] or (period.endDay.toShort().shl(5).toByte()))
                output[1] = (output[1] or (period.endDay.toShort().shr(3).toByte()))
                output[1] = (output[1] or (period.endMonth.toShort().shl(2).toByte()))
                output[1] = (output[1] or (period.startDay.toShort().shl(6).toByte()))
                output[0] = (output[0] or (period.startDay.toShort().shr(2).toByte()))
                output[0] = (output[0] or (period.startMonth.toShort().shl(3).toByte()))
                output[0] = (output[0] or (0x80.toByte()))
            }

            mCrcUtils.addSettingCrc(output, addressByte, deviceModel.device)
            println(
                TAG + " encoder period " + i
                        + " : " + byteArrayToHex(output) + "  " + byteArrayToByte(
                    output
                )
            )
            // A failed write returns right after its progress step, leaving the later slots
            // unwritten.
            result = blockWriter.saveBlock(null, addressByte, output)

            notifyProgress(writeStatusChangeListener)
            if (!result) {
                return result
            }
        }

        return result
    }

    // Packs each holiday into a block: month, day and the "used" bit 0x80.
    private fun saveHoliday(
        deviceModel: DeviceModel,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        var result = true
        // Every MAX_DAY_FREE slot is written, and slots without a holiday become zero bytes plus
        // CRC.
        for (i in 0..<ConfigurationBlockAddress528.MAX_DAY_FREE) {
            val addressByte = byteArrayOf(0, (ConfigurationBlockAddress528.HOLIDAY + i).toByte())
            val output = byteArrayOf(0, 0, 0, 0)
            if (i < deviceModel.holidayDates.size) {
                val holiday: HolidayDate = deviceModel.holidayDates[i]
                // The day is split: shl(6) puts its low part in byte 1, and shr(2) puts the rest
                // in byte 0 below the month.
                output[1] = (output[1] or (holiday.day.toShort().shl(6).toByte()))
                output[0] = (output[0] or (holiday.day.toShort().shr(2).toByte()))
                output[0] = (output[0] or (holiday.month.toShort().shl(3).toByte()))
                output[0] = (output[0] or (0x80.toByte()))
            }

            mCrcUtils.addSettingCrc(output, addressByte, deviceModel.device)
            println(
                TAG + " encoder holiday " + i
                        + " : " + byteArrayToHex(output) + "  " + byteArrayToByte(
                    output
                )
            )
            result = blockWriter.saveBlock(null, addressByte, output)
            notifyProgress(writeStatusChangeListener)
            if (!result) {
                return result
            }
        }

        return result
    }


    // Packs each program into a block: execution time, weekdays, date range (7 = free day), state and the "used" bit 0x80.
    private fun saveProgram(
        deviceModel: DeviceModel,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        var result = true
        for (i in 0..<ConfigurationBlockAddress528.MAX_PROGRAMS) {
            // Unlike ranges and holidays, the program address uses both bytes of PROGRAMS + i.
            val addressInt = ConfigurationBlockAddress528.PROGRAMS + i
            val addressByte: ByteArray =
                byteArrayOf((addressInt ushr 8).toByte(), addressInt.toByte())
            val output = byteArrayOf(0, 0, 0, 0)
            if (i < deviceModel.programs.size) {
                val program: Program = deviceModel.programs[i]
                // Fixed-time programs store timeMinutes as a 16-bit value in bytes 1 and 2, so 480
                // gives 01 E0. Otherwise byte 1 gets timePoint shifted left by 1 with the sign of
                // timeCorrect in bit 0, and byte 2 gets the absolute value, so -15 sets bit 0 and
                // makes byte 2 0x0F.
                if (program.typeTimeOfExecution) {
                    output[1] = (program.timeMinutes ushr 8).toByte()
                    output[2] = program.timeMinutes.toByte()
                } else {
                    output[1] = (output[1] or ((program.timePoint shl 1).toByte()))
                    output[2] = (output[2] or (if (program.timeCorrect < 0) {
                        (program.timeCorrect * -1)
                    } else {
                        program.timeCorrect
                    }).toByte())
                    output[1] =
                        (output[1] or ((if (program.timeCorrect < 0) 1 else 0).toByte()))
                }
                // Bit 3 of byte 1 is 0 for fixed time and 1 for the other type, and bits 4 to 7
                // hold Monday to Thursday, so the time fields share that byte below them.
                output[1] =
                    (output[1] or ((if (program.typeTimeOfExecution) 0 else 1) shl 3).toByte())

                val days: RecordDays = program.days
                output[1] = (output[1] or ((if (days.isMonday) 1 else 0) shl 4).toByte())
                output[1] = (output[1] or ((if (days.isTuesday) 1 else 0) shl 5).toByte())
                output[1] = (output[1] or ((if (days.isWednesday) 1 else 0) shl 6).toByte())
                output[1] = (output[1] or ((if (days.isThursday) 1 else 0) shl 7).toByte())
                // Byte 0 holds Friday to Sunday in bits 0 to 2, the range index (or 7 for a free
                // day) in bits 3 to 5, stateOn in bit 6 and the used flag in bit 7. Example: fixed
                // time 480, Monday only, range 0 and on give C0 11 E0 00 before the CRC.
                output[0] = (output[0] or ((if (days.isFriday) 1 else 0).toByte()))
                output[0] = (output[0] or ((if (days.isSaturday) 1 else 0) shl 1).toByte())
                output[0] = (output[0] or ((if (days.isSunday) 1 else 0) shl 2).toByte())
                output[0] =
                    (output[0] or (((if (program.freeDay) 7 else program.rangeDatePos) shl 3).toByte()))
                output[0] = (output[0] or ((if (program.stateOn) 1 else 0) shl 6).toByte())
                output[0] = (output[0] or (0x80).toByte())
            }
            mCrcUtils.addSettingCrc(output, addressByte, deviceModel.device)
            println(
                TAG + " encoder program " + byteArrayToHex(addressByte) +
                        " " + i + " : " + byteArrayToHex(output) + "  " + byteArrayToByte(
                    output
                )
            )
            result = blockWriter.saveBlock(null, addressByte, output)
            notifyProgress(writeStatusChangeListener)
            if (!result) {
                return result
            }
        }

        return result
    }

    private fun byteArrayToHex(a: ByteArray): String {
        val sb = java.lang.StringBuilder(a.size * 2)
        // Each byte is formatted signed and without padding, so 0x05 prints as 5 and 0xFF as -1;
        // the string is for logs and cannot be turned back into bytes.
        for (b in a) sb.append(b.toString(16))
        return sb.toString()
    }

    private fun byteArrayToByte(data: ByteArray): String {
        // Shows the block's toInt value without its lowest 8 bits, in binary.
        return (data.toInt() shr 8).toString(2)
    }

    private fun wrapBlock24(blocks: List<ByteArray>, index: Int): Int {
        // Returns the toInt value of the block at index shifted right by 8, which drops its lowest
        // byte.
        return blocks[index].toInt() shr 8
    }
}
