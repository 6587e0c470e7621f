/*
 * Turns a DeviceModel into a fixed sequence of small binary blocks and writes them one at a time
 * through a BlockWriter, each under a two-byte address. save runs the steps in a set order: device
 * settings, mode flags, location, then for each of two channels the per-day times, ten exception
 * slots and a hundred weekly program slots, and finally a block at address 3. Every buffer built
 * here goes through the shared CrcUtils instance before it is written. Any failed write ends the
 * run with false and no later blocks are sent. Progress is counted per step in a field shared by
 * all methods and reported as a percentage capped at 100.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.wirter

import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.shared.DateTimeProvider
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.shared.converter.BlockWriter
import pl.com.fenvovex.clockprogramer.shared.converter.SettingWriter
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ConfigurationBlockAddress527
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.shared.model.CountryEnum
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.Power
import pl.com.fenvovex.clockprogramer.shared.model.RecordDays
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel
import pl.com.fenvovex.clockprogramer.shared.toInt

/**
 * dateTimeProvider is only handed to the decoder when the current date and time are encoded.
 * blockWriter receives every block, always with null as its first argument.
 */
class PCZ527SettingWriter(
    private val dateTimeProvider: DateTimeProvider,
    val blockWriter: BlockWriter
) : SettingWriter {
    /**
     * This counter is only ever incremented in this class, so on a reused instance the percentage
     * keeps rising from the previous run and then sits at the 100 cap.
     */
    private var progressCount = 0
    private val TAG = "PCZ527SettingWriter"
    private val mCrcUtils: CrcUtils = CrcUtils()
    /**
     * A complete successful save makes 329 progress steps: 13 from settings, mode and location,
     * plus (28 + 30 + 100) for each channel, plus 1 at the end. That reports (329 / 380 *
     * 100).toInt() = 86 as its last value.
     */
    private val MAX_PROGRESS = 380
    /**
     * Percent is the step count over MAX_PROGRESS, truncated toward zero. For example, step 190
     * gives 50, and any count above 380 is clamped to 100.
     */
    private fun notifyProgress(writeStatusChangeListener: WriteStatusChangeListener) {
        progressCount++
        val percent = ((progressCount).toFloat() / MAX_PROGRESS * 100).toInt()
        writeStatusChangeListener.onProgressChange(if (percent <= 100) percent else 100)
    }

    /**
     * The order matters because each step returns early on failure, so later blocks are only
     * written once every earlier block was accepted. The channel helpers notify per block, which
     * is why no notification follows them here.
     */
    override fun save(
        model: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        var result: Boolean = saveSettings(model, decoder, writeStatusChangeListener)
        if (!result) return false
        notifyProgress(writeStatusChangeListener)
        // mode
        result = saveMode(model, writeStatusChangeListener)
        if (!result) return false
        notifyProgress(writeStatusChangeListener)
        //loc
        result = saveLoc(model, writeStatusChangeListener)
        if (!result) return false
        notifyProgress(writeStatusChangeListener)
//                Chanel1
//                1. daysPower
        result = saveDaysPower(
            model, intArrayOf(ConfigurationBlockAddress527.SUNRISE_CH1_START, ConfigurationBlockAddress527.SUNSET_CH1_START, ConfigurationBlockAddress527.BREAK_CH1_START, ConfigurationBlockAddress527.BREAK_DURATION_CH1_START),
            model.daysPower,
            writeStatusChangeListener
        )
        if (!result) return false

//                2. exceptions
        result =
            saveException(
                model, intArrayOf(ConfigurationBlockAddress527.EXCEPTION_CH1, ConfigurationBlockAddress527.EXCEPTION_CH1_START, ConfigurationBlockAddress527.EXCEPTION_CH1_DURATION),
                model.exceptionChn1,
                writeStatusChangeListener
            )
        if (!result) return false

//                3. weekly programs
        result = saveWeeklyPrograms(model, ConfigurationBlockAddress527.WEEKLY_CH1, model.records, writeStatusChangeListener)
        if (!result) return false

//                Chanel2
//                1. daysPower
        result =
            saveDaysPower(model, intArrayOf(ConfigurationBlockAddress527.SUNRISE_CH2_START, ConfigurationBlockAddress527.SUNSET_CH2_START, ConfigurationBlockAddress527.BREAK_CH2_START, ConfigurationBlockAddress527.BREAK_DURATION_CH2_START), model.daysPowerSecond, writeStatusChangeListener)
        if (!result) return false

//                2. exceptions
        result =
            saveException(model, intArrayOf(ConfigurationBlockAddress527.EXCEPTION_CH2, ConfigurationBlockAddress527.EXCEPTION_CH2_START, ConfigurationBlockAddress527.EXCEPTION_CH2_DURATION), model.exceptionChn2, writeStatusChangeListener)
        if (!result) return false

//                3. weekly programs
        result = saveWeeklyPrograms(model, ConfigurationBlockAddress527.WEEKLY_CH2, model.recordsSecond, writeStatusChangeListener)
        if (!result) return false
//        ChangeDataNfc
        result = saveChangeDataNfc(model)
        // The last block's result is not checked before this final notification; it becomes the
        // return value of save instead.
        notifyProgress(writeStatusChangeListener)
        // Dumps the CrcUtils map after every run that reaches this point, including one whose last
        // write failed.
        printMap(mCrcUtils.list)
        return result
    }

    /**
     * Logs each entry of the given map as the key followed by byteArrayToHex of its value, then a
     * separator line. It writes only to standard output and changes nothing.
     */
    fun printMap(map: MutableMap<Int, ByteArray>) {
        for ((key, value) in map) {
            println("$TAG $key => ${byteArrayToHex(value)}")
        }
        println("========================")
    }

//      save change data nfc
    private fun saveChangeDataNfc(deviceModel: DeviceModel): Boolean {
        // This block is written last, after both channels, with 1 in its first byte.
        val address = byteArrayOf(0, 3)
        var buffer = byteArrayOf(1, 0, 0, 0)
        mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
        return blockWriter.saveBlock(null, address, buffer)
    }

//      model settings
    private fun saveSettings(
        deviceModel: DeviceModel,
        decoder: ModelToBinaryDecoder,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        // result starts as true, so if none of the three flags is set no block is written and the
        // method still succeeds.
        var result: Boolean = true
        if (deviceModel.isSetContrast) {
            val address = byteArrayOf(0, 12)
            // Buffers from the decoder are written as returned; unlike the buffers built locally
            // here, they are not passed to mCrcUtils.addSettingCrc in this class.
            val buffer = decoder.decodeDeviceContrast(deviceModel.contrast, address, deviceModel.device)
            result = blockWriter.saveBlock(null, address, buffer)
            if (!result) return false
        }
         notifyProgress(writeStatusChangeListener)
        // correct time
        if (deviceModel.isSetCorrectTime) {
            val address = byteArrayOf(0, 13)
            val buffer =
                decoder.decodeDeviceCorrectionTime(
                    deviceModel.correctionTime,
                    address,
                    deviceModel.device
                )
            result = blockWriter.saveBlock(null, address, buffer)
            if (!result) return false
        }

         notifyProgress(writeStatusChangeListener)
        // actual date
        if (deviceModel.isSetActullDate) {
            // The date at address 5 is written before the time at address 4. A failed date write
            // returns at once, so the time is not sent.
            var address: ByteArray = byteArrayOf(0, 5)
            var buffer: ByteArray =
                decoder.decodeCurrentDate(address, deviceModel.device, deviceModel, dateTimeProvider)
            result = blockWriter.saveBlock(null, address, buffer)
            if (!result) return false
            // actual time
            address = byteArrayOf(0, 4)
            buffer = decoder.decodeCurrentTime(address, deviceModel.device, deviceModel, dateTimeProvider)
            // This result is not checked here; the notifications below still run, and the value is
            // returned to save, which stops on false.
            result = blockWriter.saveBlock(null, address, buffer)
        }

         // Two notifications here, plus one after each optional block, keep this method at four
         // steps whether or not anything was written.
         notifyProgress(writeStatusChangeListener)
         notifyProgress(writeStatusChangeListener)
        return result
    }

    /**
     * Packs the two channel state flags into bytes 0 and 1 as 1 or 0, writes them to address 14,
     * and returns the write result.
     */
    private fun saveState(deviceModel: DeviceModel): Boolean {
        // state
        val address: ByteArray = byteArrayOf(0, 14)
        val buffer: ByteArray = byteArrayOf(0, 0, 0, 0)
        buffer[0] = (if(deviceModel.isState) 1 else 0).toByte()
        buffer[1] = (if(deviceModel.isStateSecond) 1 else 0).toByte()
        mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
        return blockWriter.saveBlock(null, address, buffer)
    }
    //    model mode
    private fun saveMode(deviceModel: DeviceModel, writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        // bit 0: weekly control mode
        val address: ByteArray = byteArrayOf(0, 74)
        // Byte 0 carries channel 1 and byte 1 carries channel 2, each using the two bit flags
        // marked below.
        val buffer: ByteArray = byteArrayOf(0, 0, 0, 0)
        // When a setting was not changed, the stored previous value is used. This keeps the
        // device's current bit instead of clearing it, because the whole block is rewritten every
        // time. Example: channel 1 weekly and automatic gives byte 0 = 0x03; channel 2 manual and
        // not weekly gives byte 1 = 0x00.
        if (deviceModel.isSetModeControl) {
            if (deviceModel.isControlModeWeekly) {
                buffer[0] = (buffer[0].toInt() or 1).toByte()
            }
        } else {
            if (deviceModel.isControlModeWeeklyPrev) {
                buffer[0] = (buffer[0].toInt() or 1).toByte()
            }
        }
        if (deviceModel.isSetModeControlSecond) {
            if (deviceModel.isControlModeWeeklySecond) {
                buffer[1] = (buffer[1].toInt() or 1).toByte()
            }
        } else {
            if (deviceModel.isControlModeWeeklySecondPrev) {
                buffer[1] = (buffer[1].toInt() or 1).toByte()
            }
        }
        //      mode
        // bit 1: automatic mode
        if (deviceModel.isSetMode) {
            // The bit is set for automatic mode, that is when manual mode is off.
            if (!deviceModel.isManualMode) {
                buffer[0] = (buffer[0].toInt() or 2).toByte()
            }
        } else {
             if (!deviceModel.isManualModePrev) {
                buffer[0] = (buffer[0].toInt() or 2).toByte()
            }
        }
        //      second channel mode
        if (deviceModel.isSetModeSecond) {
            if (!deviceModel.isManualModeSecond) {
                buffer[1] = (2 or buffer[1].toInt()).toByte()
            }
        } else {
            if (!deviceModel.isManualModeSecondPrev) {
                buffer[1] = (2 or buffer[1].toInt()).toByte()
            }
        }


        mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
        println(TAG + "saveMode: hex: "+byteArrayToHex(buffer) + " binary: " + byteArrayToByte(buffer))
        val saveOK = blockWriter.saveBlock(null, address, buffer)
         // Unlike the other steps, progress is reported before the write result is looked at, so a
         // failed mode write still counts one step.
         notifyProgress(writeStatusChangeListener)
        return saveOK
    }

    //    location and time zone
    private fun saveLoc(deviceModel: DeviceModel, writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        var address: ByteArray
        var buffer: ByteArray

//        UTC
        address = byteArrayOf(0, 17)
        // Integer division truncates toward zero: 25 becomes 2 and -35 becomes -3. Only one byte
        // is sent.
        buffer = byteArrayOf((deviceModel.utc / 10).toByte(), 0, 0, 0)
        println("$TAG encoder utc${byteArrayToHex(buffer)}")
        mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
        var status = blockWriter.saveBlock(null, address, buffer)
        if (!status) return false
        notifyProgress(writeStatusChangeListener)
//        lon
        address = byteArrayOf(0, 16)
        // Degrees and minutes are joined as degrees * 100 + minutes and sent high byte first.
        // Example: 21 deg 1 min gives 2101 = 0x0835, so the buffer starts 0x08, 0x35.
        val lon = deviceModel.longDeg * 100 + deviceModel.longMin
        buffer = byteArrayOf((lon shr 8).toByte(), lon.toByte(), 0, 0)
        mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
        println("$TAG encoder lon${byteArrayToHex(buffer)}")
        status = blockWriter.saveBlock(null, address, buffer)
        if (!status) return false
        notifyProgress(writeStatusChangeListener)
//        lat
        address = byteArrayOf(0, 15)
        // Latitude uses the same packing as longitude: 52 deg 13 min gives 5213 = 0x145D, so the
        // bytes are 0x14, 0x5D.
        val lat = deviceModel.latDeg * 100 + deviceModel.latMin
        buffer = byteArrayOf((lat shr 8).toByte(), lat.toByte(), 0, 0)
        mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
        println("$TAG encoder lat${byteArrayToHex(buffer)}")
        status = blockWriter.saveBlock(null, address, buffer)
        if (!status) return false
        notifyProgress(writeStatusChangeListener)
//        townCode
        address = byteArrayOf(0, 11)
        buffer = byteArrayOf(0, 0, 0, 0)
        // For USER_SETTINGS both bytes stay 0. A null countryEnum also differs from USER_SETTINGS,
        // so it reaches the !! below and throws a NullPointerException.
        if (deviceModel.countryEnum !=
            CountryEnum.USER_SETTINGS
        ) {
            // The country value is stored one lower. Both values are truncated to their low 8
            // bits.
            buffer[0] = (deviceModel.countryEnum!!.value - 1).toByte()
            buffer[1] = deviceModel.townCode.toByte()
        }
        mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
        println("$TAG encoder town country${byteArrayToHex(buffer)}")
        status = blockWriter.saveBlock(null, address, buffer)
        notifyProgress(writeStatusChangeListener)

        return status
    }

//    saveDaysPower
    private fun saveDaysPower(
        deviceModel: DeviceModel,
        startAddress: IntArray,
        days: HashMap<Int, Power>,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {
        var lastClockProgramStartAddress = 0
        var address: ByteArray
        var buffer: ByteArray
        var status = false
        // Days are keyed 1 to 7. A missing day is written as a default Power(), so all 28 blocks
        // are sent unless a write fails, which stops the loop. Each of the four values uses 7
        // consecutive addresses; channel 1 sunrise is at 18 to 24 and channel 2 at 25 to 31.
        for (i in 1..7) {
            // A missing day is written as a default Power(), so an empty map still overwrites all
            // seven days.
            var power = days[i]
            if (power == null) {
                power = Power()
            }
            // sunrise on
            address = byteArrayOf(0, (startAddress[0] + (i - 1)).toByte())
            // Times are written high byte first with two trailing zero bytes. Values above 65535
            // lose their upper bits.
            buffer = byteArrayOf(
                (power.onValue shr 8).toByte(),
                power.onValue.toByte(),
                0, 0
            )
            mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
            println("$TAG save address: ${(startAddress[0] + (i - 1))} day $i sunrise on power: ${byteArrayToHex(buffer)}")
            status = blockWriter.saveBlock(null, address, buffer)
            if (!status) break
            notifyProgress(writeStatusChangeListener)
            // sunset off
            address = byteArrayOf(0, (startAddress[1] + (i - 1)).toByte())
            buffer = byteArrayOf(
                (power.offValue shr 8).toByte(),
                (power.offValue).toByte(),
                0, 0
            )
            mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
            println("$TAG save address: ${(startAddress[1] + (i - 1))} day $i sunset off power: ${byteArrayToHex(buffer)}")
            status = blockWriter.saveBlock(null, address, buffer)
            if (!status) break
             notifyProgress(writeStatusChangeListener)
            // p1Off
            address = byteArrayOf(0, (startAddress[2] + (i - 1)).toByte())
            buffer = byteArrayOf(
                (power.p1Off shr 8).toByte(),
                power.p1Off.toByte(),
                0, 0
            )
            mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
            println("$TAG save address: ${(startAddress[2] + (i - 1))} day $i p2On power: ${byteArrayToHex(buffer)} start: ${power.p1Off}")
            status = blockWriter.saveBlock(null, address, buffer)
            if (!status) break
             notifyProgress(writeStatusChangeListener)
            // duration
            address = byteArrayOf(0, (startAddress[3] + (i - 1)).toByte())
            // The break block stores its length rather than its end. Example: p1Off 720 and p2On
            // 780 give 60, bytes 0x00, 0x3C. A p2On before p1Off gives a negative number, for
            // example -30 becomes 0xFF, 0xE2.
            val duration = power.p2On - power.p1Off
            buffer = byteArrayOf(
                (duration shr 8).toByte(),
                duration.toByte(),
                0, 0
            )
            mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
            println("$TAG save address: ${(startAddress[3] + (i - 1))} day $i p1Off power: ${byteArrayToHex(buffer)} duration: $duration")
            status = blockWriter.saveBlock(null, address, buffer)
            if (!status) break
             notifyProgress(writeStatusChangeListener)
            // This value only feeds the summary log line; it holds the last duration address
            // written.
            lastClockProgramStartAddress = startAddress[3] + (i - 1)
        }
        println("$TAG days power start address:  1: ${startAddress[0]} 2: ${startAddress[1]} 3: ${startAddress[2]} 4: ${startAddress[3]} end: $lastClockProgramStartAddress")
        return status
    }

    private fun saveException(
        deviceModel: DeviceModel,
        startAddress: IntArray,
        exceptions: MutableList<RecordModel>,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {

        var status = false
        var lastClockProgramStartAddress = 0
        var address: ByteArray
        var buffer: ByteArray
        // There are always ten slots. Exceptions past the tenth are ignored, and slots beyond the
        // list are written as zero buffers, so an empty list clears all 30 blocks.
        for (i in 0..9) {
            val clockProgramModel = if (i < exceptions.size) exceptions[i] else null
            // day
            address = byteArrayOf(0, (startAddress[0] + i).toByte())
            buffer = byteArrayOf(0, 0, 0, 0)
            if (clockProgramModel != null) {
                val d: RecordDays = clockProgramModel.days
                // The month's top bit marks the off state. Example: month 3, day 15, off gives
                // bytes 0x83, 0x0F.
                var month: Byte = d.month.toByte()
                if (!clockProgramModel.isStateOn) // 1 OFF
                    month = month or 0x80.toByte()
                buffer =
                    byteArrayOf(month, d.day.toByte(), 0, 0)
            }
            mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
            println("$TAG save address: ${(startAddress[0] + i)} day and state: ${byteArrayToHex(buffer)}")
            status = blockWriter.saveBlock(null, address, buffer)
            if (!status) break
             notifyProgress(writeStatusChangeListener)
            // time
            address = byteArrayOf(0, (startAddress[1] + i).toByte())
            buffer = byteArrayOf(0, 0, 0, 0)
            if (clockProgramModel != null) {
                val timeStart: Int = clockProgramModel.timeMinutes
                buffer = byteArrayOf(
                    (timeStart shr 8).toByte(),
                    timeStart.toByte(),
                    0, 0
                )
            }
            mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
            println("$TAG save address: ${(startAddress[2] + i)} time start: ${byteArrayToHex(buffer)}")
            status = blockWriter.saveBlock(null, address, buffer)
            if (!status) break
             notifyProgress(writeStatusChangeListener)
            // duration
            var duration = 0
            address = byteArrayOf(0, (startAddress[2] + i).toByte())
            buffer = byteArrayOf(0, 0, 0, 0)
            if (clockProgramModel != null) {
                // Like the daily break, the exception is stored as start and length. For example,
                // 480 to 540 minutes gives a duration of 60.
                duration = clockProgramModel.timeEndMinutes - clockProgramModel.timeMinutes
                buffer = byteArrayOf(
                    (duration shr 8).toByte(),
                    duration.toByte(),
                    0, 0
                )
            }
            mCrcUtils.addSettingCrc(buffer, address, deviceModel.device)
            println("$TAG save address: ${(startAddress[2] + i)} duration: ${byteArrayToHex(buffer)} duration: $duration")
            status = blockWriter.saveBlock(null, address, buffer)
            // Any failed write stops the loop.
            if (!status) break
            notifyProgress(writeStatusChangeListener)
            lastClockProgramStartAddress = startAddress[2] + i
        }
        println("$TAG exception start address:  start 1 ${startAddress[0]} " + "start 2 ${startAddress[1]}" +
                " start 3 ${startAddress[2]} end: $lastClockProgramStartAddress")
        return status
    }

    //    weekly programs
    private fun saveWeeklyPrograms(
        device: DeviceModel,
        startAddress: Int,
        records: List<RecordModel>,
        writeStatusChangeListener: WriteStatusChangeListener
    ): Boolean {

        var lastClockProgramStartAddress = 0
        var status = false
        // There are always 100 slots; records beyond index 99 are ignored, and unused slots are
        // written as zero buffers. Addresses can pass 255 here, so both bytes are filled: 300
        // gives 0x01, 0x2C.
        for (i in 0..99) {

            val clockProgramStartAddress = startAddress + i
            lastClockProgramStartAddress = clockProgramStartAddress
            println("$TAG New weekly program for: ${i+1}")
            val clockProgramModel = if (i < records.size) records[i] else null
            var buffer: ByteArray = byteArrayOf(0, 0, 0, 0)
            val address = byteArrayOf(
                (clockProgramStartAddress shr 8).toByte(),
                (clockProgramStartAddress).toByte(),
            )
            if (clockProgramModel != null) {
                val days: RecordDays = clockProgramModel.days
                var daysToInt: Int = 0
                // The weekday mask uses bit 1 for Monday through bit 7 for Sunday, and bit 0 marks
                // off.
                if (days.isMonday)
                    daysToInt = (daysToInt or 0x2)
                if (days.isTuesday)
                daysToInt = daysToInt or 0x4
                if (days.isWednesday)
                    daysToInt = (daysToInt or 0x8)
                if (days.isThursday)
                    daysToInt = (daysToInt or 0x10)
                if (days.isFriday)
                    daysToInt = (daysToInt or 0x20)
                if (days.isSaturday)
                    daysToInt = (daysToInt or 0x40)
                if (days.isSunday)
                    daysToInt = (daysToInt or 0x80)
                if (!clockProgramModel.isStateOn) // OFF
                    daysToInt = daysToInt or 0x1

                val timeStart: Int = clockProgramModel.timeMinutes
                // The layout is mask, then start minutes high and low, then a trailing 0. Example:
                // Monday and Friday on at 390 minutes gives 0x22, 0x01, 0x86, 0x00.
                buffer = byteArrayOf(daysToInt.toByte(), (timeStart shr 8).toByte(), (timeStart).toByte(), 0)
            }
            mCrcUtils.addSettingCrc(buffer, address, device.device)
            println("$TAG save address: ${address.toInt()} data: ${byteArrayToHex(buffer)} days: ${byteArrayToByte(buffer)}")
            status = blockWriter.saveBlock(null, address, buffer)
            // Progress is reported before the status check, so a failed slot still counts one step
            // before the loop stops.
            notifyProgress(writeStatusChangeListener)
            if (!status) break
        }
        println("$TAG saveWeeklyPrograms() programm start address: $startAddress end $lastClockProgramStartAddress")
        return status
    }

     /**
      * Each byte is rendered with Byte.toString(16), which is signed and not zero-padded. For
      * example, 0x08, 0x35, 0, 0 prints as "83500", and a byte of -1 prints as "-1".
      */
     fun byteArrayToHex(a: ByteArray): String {
        val sb = StringBuilder(a.size * 2)
        for (b in a)
            sb.append(b.toString(16))
        return sb.toString()
    }

     /**
      * A two-byte array gets two leading zero bytes. Any other size uses only its first three
      * bytes behind one zero, so arrays of length 0 or 1 throw an index error. The shared toInt
      * result is printed in base 2.
      */
     private fun byteArrayToByte(data: ByteArray): String {
        if(data.size == 2){
            return byteArrayOf(0, 0, data[0], data[1]).toInt().toString(2);
        }
        return byteArrayOf(0, data[0], data[1], data[2]).toInt().toString(2);
    }
}
