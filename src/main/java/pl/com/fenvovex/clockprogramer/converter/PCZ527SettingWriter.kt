/*
 * Encodes a DeviceModel into four-byte configuration blocks for a two-channel PCZ527 device and
 * writes them one at a time to an NFC Tag through BlockWriter. save drives the whole sequence:
 * general settings, mode flags and location, then for each channel the per-day on/off and break
 * values, the exception slots and the weekly program slots, and last a change flag. Most blocks
 * are passed, with their two-byte address and the device, to a shared CrcUtils before they are
 * saved, and its collected map is logged at the end. A shared counter reports progress to the
 * listener after each step. Outside saveSettings, a failed write never stops the remaining blocks
 * from being written; it only makes the result false and keeps the change flag from being written.
 */
package pl.com.fenvovex.clockprogramer.converter

import android.nfc.Tag
import android.util.Log
import java.math.BigInteger
import kotlin.experimental.or
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress527
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener
import pl.com.fenvovex.clockprogramer.model.CountryEnum
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.Power
import pl.com.fenvovex.clockprogramer.model.RecordDays
import pl.com.fenvovex.clockprogramer.model.RecordModel

/**
 * Implements SettingWriter; the instance keeps the progress count and the CrcUtils state between
 * calls.
 */
class PCZ527SettingWriter : SettingWriter {
    private val TAG: String = javaClass.simpleName
    /**
     * Number of progress steps treated as 100 percent; notifyProgress caps the reported value if
     * more steps than this occur.
     */
    private val MAX_PROGRESS: Int = 380
    /**
     * Only ever incremented, so a second save on the same instance starts counting from where the
     * previous one stopped.
     */
    private var progressCount: Int = 0
    /**
     * Performs every tag write; each call gets a two-byte address and a four-byte value.
     */
    protected val blockWriter = BlockWriter()

    /**
     * Shared by every save method: addSettingCrc is called with each value and address before the
     * write, and its list map is logged after the run.
     */
    private val mCrcUtils = CrcUtils()

    /**
     * Counts one step and reports it as a percentage of MAX_PROGRESS.
     */
    private fun notifyProgress(writeStatusChangeListener: WriteStatusChangeListener) {
        progressCount++
        val progress: Int = (progressCount.toFloat() / MAX_PROGRESS.toFloat() * 100).toInt()
        // Steps beyond 380 would give more than 100, so the value is clamped to 100.
        writeStatusChangeListener.onProgressChange(if (progress <= 100) progress else 100)
    }

    /**
     * Runs the whole write sequence and returns true only when every block, the change flag
     * included, was written.
     */
    override fun save(model: DeviceModel, tag: Tag, decoder: ModelToBinaryDecoder, writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        // Each later step is written as call && ok, so the call runs first and a failed earlier
        // write never skips the blocks that follow.
        var ok = saveSettings(model, tag, decoder, writeStatusChangeListener)
        notifyProgress(writeStatusChangeListener)
        ok = saveMode(model, tag, writeStatusChangeListener) && ok
        notifyProgress(writeStatusChangeListener)
        ok = saveLoc(model, tag, writeStatusChangeListener) && ok
        notifyProgress(writeStatusChangeListener)
        // The four addresses are the start of the on, off, break-start and break-duration ranges
        // for channel 1; saveDaysPower adds the day offset to each.
        ok = saveDaysPower(model, tag, intArrayOf(ConfigurationBlockAddress527.SUNRISE_CH1_START,
                ConfigurationBlockAddress527.SUNSET_CH1_START, ConfigurationBlockAddress527.BREAK_CH1_START,
                ConfigurationBlockAddress527.BREAK_DURATION_CH1_START), model.daysPower, writeStatusChangeListener) && ok
        // Start addresses of the three exception ranges for channel 1: date and state, start time
        // and duration.
        ok = saveException(model, tag, intArrayOf(ConfigurationBlockAddress527.EXCEPTION_CH1,
                ConfigurationBlockAddress527.EXCEPTION_CH1_START, ConfigurationBlockAddress527.EXCEPTION_CH1_DURATION), model.exceptionChn1, writeStatusChangeListener) && ok
        // The same three kinds of block are then written again for channel 2 with its own
        // addresses and data.
        ok = saveWeeklyPrograms(model, tag, ConfigurationBlockAddress527.WEEKLY_CH1, model.records, writeStatusChangeListener) && ok
        // channel 2
        ok = saveDaysPower(model, tag, intArrayOf(ConfigurationBlockAddress527.SUNRISE_CH2_START,
                ConfigurationBlockAddress527.SUNSET_CH2_START, ConfigurationBlockAddress527.BREAK_CH2_START,
                ConfigurationBlockAddress527.BREAK_DURATION_CH2_START), model.daysPowerSecond, writeStatusChangeListener) && ok
        ok = saveException(model, tag, intArrayOf(ConfigurationBlockAddress527.EXCEPTION_CH2,
                ConfigurationBlockAddress527.EXCEPTION_CH2_START, ConfigurationBlockAddress527.EXCEPTION_CH2_DURATION), model.exceptionChn2, writeStatusChangeListener) && ok
        ok = saveWeeklyPrograms(model, tag, ConfigurationBlockAddress527.WEEKLY_CH2, model.recordsSecond, writeStatusChangeListener) && ok
        // The change flag at 0x0003 is written only after every other block has been written.
        val result: Boolean = ok && saveChangeDataNfc(model, tag)
        notifyProgress(writeStatusChangeListener)
        // Debug output of the map collected in CrcUtils during this run.
        printMap(mCrcUtils.list)
        return result
    }

    /**
     * Logs each entry of the map as its key and hex bytes under the tag TEST, then prints a
     * separator line to standard output.
     */
    fun printMap(map: Map<Int, ByteArray>) {
        for ((key, value) in map) {
            Log.d("TEST", "$key => ${byteArrayToHex(value)}")
        }
        println("========================")
    }

    /**
     * Writes the value 1 in the first byte of the block at 0x0003, after passing it to CrcUtils
     * like the other setting blocks.
     */
    private fun saveChangeDataNfc(item: DeviceModel, myTag: Tag): Boolean {
        val address = byteArrayOf(0x00, 0x03)
        val data = byteArrayOf(0x01, 0x00, 0x00, 0x00)
        mCrcUtils.addSettingCrc(data, address, item.device)
        return blockWriter.saveBlock(null, myTag, address, data)
    }

    /**
     * Writes contrast, time calibration and current date and time, each only when its isSet flag
     * is true; here the converter builds the value from the address and device.
     */
    private fun saveSettings(item: DeviceModel, myTag: Tag, converter: ModelToBinaryDecoder,
                             writeStatusChangeListener: WriteStatusChangeListener): Boolean {

        // Stays true when no flag is set, so a model that changes none of these settings succeeds
        // without writing anything.
        var result = true
        //save contrast
        if (item.isSetContrast) {
            val address = byteArrayOf(0x00, ConfigurationBlockAddress527.CONTRAST.toByte())
            val settingsContrast: ByteArray? = converter.decodeDeviceContrast(item.contrast, address, item.device)
            result = blockWriter.saveBlock(null, myTag, address, settingsContrast)
            // Unlike the later stages, a failed write here returns at once and the remaining
            // settings in this method are skipped.
            if (!result) {
                return false
            }
        }

        notifyProgress(writeStatusChangeListener)

        //save correctionTime
        if (item.isSetCorrectTime) {
            val address = byteArrayOf(0x00, ConfigurationBlockAddress527.TIME_CALIBRATION.toByte())
            val settingsCorrectionTime: ByteArray? = converter.decodeDeviceCorrectionTime(item.correctionTime, address, item.device)
            result = blockWriter.saveBlock(null, myTag, address, settingsCorrectionTime)
            if (!result) {
                return false
            }
        }

        notifyProgress(writeStatusChangeListener)

        //save time date
        if (item.isSetActullDate) {
            // The date block at 0x05 is written before the time block at 0x04; if the date write
            // fails, the time is not written.
            var address = byteArrayOf(0x00, 0x05)
            result = blockWriter.saveBlock(null, myTag, address, converter.decodeCurrentDate(address, item.device, item))
            if (!result) {
                return false
            }

            address = byteArrayOf(0x00, 0x04)
            // The time write is not checked here; its result becomes the return value.
            result = blockWriter.saveBlock(null, myTag, address, converter.decodeCurrentTime(address, item.device, item))

        }

        // Two steps are reported here, so a run without early return always counts four steps in
        // this method, whichever flags were set.
        notifyProgress(writeStatusChangeListener)

        notifyProgress(writeStatusChangeListener)
        return result
    }

    /**
     * Packs the two channel state flags into the block: byte 0 is 1 when channel 1 is on, byte 1
     * the same for channel 2, the rest stays zero.
     */
    private fun saveState(item: DeviceModel, myTag: Tag): Boolean {
        val address = byteArrayOf(0x00, ConfigurationBlockAddress527.STATE.toByte())
        val stateArray = byteArrayOf(0x00, 0x00, 0x00, 0x00)

        stateArray[0] = (if (item.isState) byteArrayOf(0x01) else byteArrayOf(0x00))[0]
        stateArray[1] = (if (item.isStateSecond) byteArrayOf(0x01) else byteArrayOf(0x00))[0]
        mCrcUtils.addSettingCrc(stateArray, address, item.device)
        return blockWriter.saveBlock(null, myTag, address, stateArray)
    }

    /**
     * Builds one block for both channels: byte 0 holds channel 1 and byte 1 channel 2, with bit
     * 0x01 for weekly control and bit 0x02 for non-manual mode.
     */
    private fun saveMode(item: DeviceModel, myTag: Tag, writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        val address = byteArrayOf(0x00, ConfigurationBlockAddress527.MODE.toByte())
        val modeArray = byteArrayOf(0x00, 0x00, 0x00, 0x00)

        // When a setting is not marked as changed, the matching Prev flag is used instead, so the
        // device keeps its earlier mode.
        if (item.isSetModeControl) { // nastawa trybu sterowania pomiarowego dla kanału 1
            if (item.isControlModeWeekly) {
                modeArray[0] = (modeArray[0] or 0x01)
            }
        } else if (item.isControlModeWeeklyPrev) { // zachowanie wcześniejszego trybu
            modeArray[0] = (modeArray[0] or 0x01)
        }

        if (item.isSetModeControlSecond) { // nastawa trybu sterowania pomiarowego dla kanału 2
            if (item.isControlModeWeeklySecond) {
                modeArray[1] = (modeArray[1] or 0x01)
            }
        } else if (item.isControlModeWeeklySecondPrev) { // zachowanie wcześniejszego trybu
            modeArray[1] = (modeArray[1] or 0x01)
        }

        // Example: channel 1 set to weekly control and not manual gives byte 0 = 0x01 | 0x02 =
        // 0x03.
        if (item.isSetMode) { // nastawa trybu pracy dla kanału 1
            if (!item.isManualMode) {
                modeArray[0] = (modeArray[0] or 0x02)
            }
        } else if (!item.isManualModePrev) { // zachowanie wcześniejszego trybu
            modeArray[0] = (modeArray[0] or 0x02)
        }

        if (item.isSetModeSecond) { // nastawa trybu pracy dla kanału 2
            if (!item.isManualModeSecond) {
                modeArray[1] = (modeArray[1] or 0x02)
            }
        } else if (!item.isManualModeSecondPrev) { // zachowanie wcześniejszego trybu
            modeArray[1] = (modeArray[1] or 0x02)
        }
        mCrcUtils.addSettingCrc(modeArray, address, item.device)
        // Logs the block as hex and as a binary string; the binary form drops leading zeros.
        Log.d(TAG, "saveMode: hex: ${byteArrayToHex(modeArray)} binary: ${byteArrayToByte(modeArray)}")
        val result = blockWriter.saveBlock(null, myTag, address, modeArray)
        notifyProgress(writeStatusChangeListener)

        return result
    }

    /**
     * Writes time offset, longitude, latitude and country/town as four separate blocks; every
     * block is written even after a failure, and the results are ANDed.
     */
    private fun saveLoc(item: DeviceModel, myTag: Tag, writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        var address: ByteArray?
        var result: Boolean
        var value: ByteArray
        // save utc
        address = byteArrayOf(0x00, ConfigurationBlockAddress527.UTC.toByte())
        // The offset is divided by 10 and stored as one signed byte; for example 120 becomes 12
        // (0x0c) and -30 becomes -3 (0xfd).
        value = byteArrayOf((item.utc / 10).toByte(), 0x00, 0x00, 0x00)
        Log.d(TAG, "encoder utc" + byteArrayToHex(value))
        mCrcUtils.addSettingCrc(value, address, item.device)
        result = blockWriter.saveBlock(null, myTag, address, value)

        notifyProgress(writeStatusChangeListener)

        // save longDeg
        address = byteArrayOf(0x00, ConfigurationBlockAddress527.LON.toByte())
        // Degrees times 100 plus minutes, stored big-endian in the first two bytes; for example 19
        // degrees 56 minutes gives 1956 = 0x07a4, so the block is 07 a4 00 00.
        var number = item.longDeg * 100 + item.longMin
        value = byteArrayOf((number shr 8).toByte(), number.toByte(), 0x0, 0x0)
        mCrcUtils.addSettingCrc(value, address, item.device)
        Log.d(TAG, "encoder lon" + byteArrayToHex(value))
        result = blockWriter.saveBlock(null, myTag, address, value) && result

        notifyProgress(writeStatusChangeListener)

        //save latDeg
        address = byteArrayOf(0x00, ConfigurationBlockAddress527.LAT.toByte())
        number = item.latDeg * 100 + item.latMin
        value = byteArrayOf((number shr 8).toByte(), number.toByte(), 0x0, 0x0)
        mCrcUtils.addSettingCrc(value, address, item.device)
        Log.d(TAG, "encoder lat" + byteArrayToHex(value))
        result = blockWriter.saveBlock(null, myTag, address, value) && result

        notifyProgress(writeStatusChangeListener)

        //save townCode
        address = byteArrayOf(0x00, ConfigurationBlockAddress527.COUNTRY_CITY.toByte())
        value = byteArrayOf(0x00, 0x00, 0x00, 0x00)
        // For USER_SETTINGS both bytes stay zero; otherwise byte 0 is the enum value minus one and
        // byte 1 the town code, each truncated to a byte.
        if (item.countryEnum != CountryEnum.USER_SETTINGS) {
            value[0] = (item.countryEnum.value - 1).toByte()
            value[1] = item.townCode.toByte()
        }
        mCrcUtils.addSettingCrc(value, address, item.device)
        Log.d(TAG, "encoder town country" + byteArrayToHex(value))
        result = blockWriter.saveBlock(null, myTag, address, value) && result

        notifyProgress(writeStatusChangeListener)

        return result
    }

    /**
     * Writes four blocks for each day 1 to 7, each at the start address of its range plus day - 1,
     * so each range holds seven consecutive blocks.
     */
    private fun saveDaysPower(item: DeviceModel, myTag: Tag, address: IntArray, daysPower: HashMap<Int, Power>
                              , writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        var addr: ByteArray
        var value: ByteArray
        var result = true
        var number: Int
        var endAddress: Int = 0

        (1..7).forEach { day ->
            val step = day - 1
            daysPower[day].let {
                // A day missing from the map is written with the values of a default Power, so all
                // seven slots are always overwritten.
                val power = it ?: Power()

                // Only the low address byte is set from the integer, so a start address plus 6
                // must fit in one byte.
                addr = byteArrayOf(0x00, (address[0] + step).toByte())
                number = power.onValue
                value = byteArrayOf((number shr 8).toByte(), number.toByte(), 0x0, 0x0)
                mCrcUtils.addSettingCrc(value, addr, item.device)
                Log.d(TAG, "save address: ${address[0] + step} day $day sunrise on power: ${byteArrayToHex(value)}")
                result = blockWriter.saveBlock(null, myTag, addr, value) && result

                notifyProgress(writeStatusChangeListener)

                addr = byteArrayOf(0x00, (address[1] + step).toByte())
                number = power.offValue
                value = byteArrayOf((number shr 8).toByte(), number.toByte(), 0x0, 0x0)
                mCrcUtils.addSettingCrc(value, addr, item.device)
                Log.d(TAG, "save address: ${address[1] + step} day $day sunset off power: ${byteArrayToHex(value)}")
                result = blockWriter.saveBlock(null, myTag, addr, value) && result

                notifyProgress(writeStatusChangeListener)

                addr = byteArrayOf(0x00, (address[2] + step).toByte())
                number = power.p1Off
                value = byteArrayOf((number shr 8).toByte(), number.toByte(), 0x0, 0x0)
                mCrcUtils.addSettingCrc(value, addr, item.device)
                Log.d(TAG, "save address: ${address[2] + step} day $day p2On power: ${byteArrayToHex(value)} start: $number")
                result = blockWriter.saveBlock(null, myTag, addr, value) && result

                notifyProgress(writeStatusChangeListener)

                addr = byteArrayOf(0x00, (address[3] + step).toByte())
                // Stored as a duration, not an end time: p1Off 720 and p2On 780 give 60, written
                // as 00 3c 00 00.
                number = power.p2On - power.p1Off
                value = byteArrayOf((number shr 8).toByte(), number.toByte(), 0x0, 0x0)
                mCrcUtils.addSettingCrc(value, addr, item.device)
                Log.d(TAG, "save address: ${address[3] + step} day $day p1Off power: ${byteArrayToHex(value)} duration: $number")
                result = blockWriter.saveBlock(null, myTag, addr, value) && result

                notifyProgress(writeStatusChangeListener)

                endAddress = address[3] + step
            }
        }
        Log.d(TAG, " days power start address:  1: ${address[0]} 2: ${address[1]} 3: ${address[2]} 4: ${address[3]} end: $endAddress")
        return result
    }

    /**
     * Writes three blocks for each of the EXCEPTION_COUNT slots; slots past the end of the list
     * are written as zeros, which clears entries no longer in the model.
     */
    private fun saveException(item: DeviceModel, myTag: Tag, address: IntArray, exception: List<RecordModel>
                              , writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        var result = true
        var endAddress: Int = 0
        (0 until ConfigurationBlockAddress527.EXCEPTION_COUNT).forEach {
            val record = if (it < exception.size) exception[it] else null

            var addr = byteArrayOf(0x00, (address[0] + it).toByte())
            var value = byteArrayOf(0x00, 0x00, 0x00, 0x00)
            record.let {
                if (it != null) {
                    val day: Int = it.days.day
                    var month: Byte = it.days.month.toByte()
                    if (!it.isStateOn) {
                        // The top bit of the month byte marks an off state; for example 24
                        // December, off, gives 0x8c 0x18 00 00.
                        month = (month or 0x80.toByte())
                    }
                    value = byteArrayOf(month, day.toByte(), 0x0, 0x0)
                }
            }
            mCrcUtils.addSettingCrc(value, addr, item.device)
            Log.d(TAG, "save address: ${address[0] + it} day and state: ${byteArrayToHex(value)}")
            result = blockWriter.saveBlock(null, myTag, addr, value) && result

            notifyProgress(writeStatusChangeListener)

            addr = byteArrayOf(0x00, (address[1] + it).toByte())
            var number = 0
            value = byteArrayOf(0x00, 0x00, 0x00, 0x00)
            record.let {
                if (it != null) {
                    number = it.timeMinutes
                    // Start time in minutes, big-endian in the first two bytes.
                    value = byteArrayOf((number shr 8).toByte(), number.toByte(), 0x0, 0x0)
                }
            }
            mCrcUtils.addSettingCrc(value, addr, item.device)
            Log.d(TAG, "save address: ${address[2] + it} time start: ${byteArrayToHex(value)}")
            result = blockWriter.saveBlock(null, myTag, addr, value) && result

            notifyProgress(writeStatusChangeListener)

            addr = byteArrayOf(0x00, (address[2] + it).toByte())
            value = byteArrayOf(0x00, 0x00, 0x00, 0x00)
            record.let {
                if (it != null) {
                    // Duration is end minus start; for example 480 to 540 gives 60.
                    number = it.timeEndMinutes - it.timeMinutes
                    value = byteArrayOf((number shr 8).toByte(), number.toByte(), 0x0, 0x0)
                }
            }
            mCrcUtils.addSettingCrc(value, addr, item.device)
            Log.d(TAG, "save address: ${address[2] + it} duration: ${byteArrayToHex(value)} duration: $number")
            result = blockWriter.saveBlock(null, myTag, addr, value) && result

            notifyProgress(writeStatusChangeListener)
            endAddress = address[2] + it
        }
        Log.d(TAG, "exception start address:  start 1 ${address[0]} start 2 ${address[1]} start 3 ${address[2]} end: $endAddress")
        return result
    }

    /**
     * Writes one block per slot from startAddress onward, up to WEEKLY_COUNT_PER_CHANNEL; slots
     * past the end of the records list are written as zeros.
     */
    private fun saveWeeklyPrograms(item: DeviceModel, myTag: Tag, startAddress: Int, records: List<RecordModel>
                                   , writeStatusChangeListener: WriteStatusChangeListener): Boolean {
        var result = true
        var address = 0
        (0 until ConfigurationBlockAddress527.WEEKLY_COUNT_PER_CHANNEL).forEach {

            address = startAddress + it
            Log.d(TAG, "New weekly program for: ${it + 1}")

            val record = if (records.size > it) records[it] else null

            var value = byteArrayOf(0, 0, 0, 0)
            // The address can exceed one byte here, so it is split into high and low bytes, unlike
            // the other methods that fix the high byte at 0x00.
            val addr = byteArrayOf((address shr 8).toByte(), address.toByte())

            record.let {
                if (it != null) {
                    var b: Byte = 0x00
                    val days: RecordDays = it.days
                    // Monday to Sunday occupy bits 0x02 to 0x80, and bit 0x01 marks an off state.
                    if (days.isMonday) b = (b or 0x02.toByte())
                    if (days.isTuesday) b = (b or 0x04.toByte())
                    if (days.isWednesday) b = (b or 0x08.toByte())
                    if (days.isThursday) b = (b or 0x10.toByte())
                    if (days.isFriday) b = (b or 0x20.toByte())
                    if (days.isSaturday) b = (b or 0x40.toByte())
                    if (days.isSunday) b = (b or 0x80.toByte())
                    if (!it.isStateOn) b = (b or 0x01.toByte())

                    val minutes: Int = it.timeMinutes
                    // Example: Monday and Friday, on, at 390 minutes (6:30) give 0x22 0x01 0x86
                    // 0x00.
                    value = byteArrayOf(b, (minutes shr 8).toByte(), minutes.toByte(), 0x0)

                }
            }

            mCrcUtils.addSettingCrc(value, addr, item.device)
            Log.d(TAG, "save address: ${BigInteger(addr).toInt()} data: ${byteArrayToHex(value)} days: ${byteArrayToByte(byteArrayOf(value[0]))}")
            result = blockWriter.saveBlock(null, myTag, addr, value) && result

            notifyProgress(writeStatusChangeListener)
        }
        Log.d(TAG, "weekly programm start address: $startAddress end $address")
        return result
    }

    /**
     * Two lowercase hex digits per byte, no separators; a negative byte such as -1 is formatted as
     * ff, not with a sign.
     */
    fun byteArrayToHex(a: ByteArray): String {
        val sb = StringBuilder(a.size * 2)
        for (b in a)
            sb.append(String.format("%02x", b))
        return sb.toString()
    }

    /**
     * The array is read as a signed big-endian number, so leading zeros are dropped (0x03 gives
     * 11) and a first byte with its top bit set gives a minus sign.
     */
    private fun byteArrayToByte(data: ByteArray): String {
        return BigInteger(data).toString(2)
    }

}
