/*
 * Fills a DeviceModel from raw byte blocks read from a clock device. encode runs the steps in a
 * fixed order: mode flags, on/off state, contrast and time calibration, location, then for each of
 * two channels the astro power per weekday, the date exceptions and the weekly programs. Block
 * positions come from ConfigurationBlockAddress527. Most multi-byte values come from wrapBlock24.
 * Every step writes into the model that was passed in, and that same model is returned.
 */
package pl.com.fenvovex.clockprogramer.converter

import android.util.Log
import java.math.BigInteger
import kotlin.experimental.and
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress527
import pl.com.fenvovex.clockprogramer.model.CountryEnum
import pl.com.fenvovex.clockprogramer.model.DeviceModel
import pl.com.fenvovex.clockprogramer.model.Power
import pl.com.fenvovex.clockprogramer.model.RecordDays
import pl.com.fenvovex.clockprogramer.model.RecordModel
import pl.com.fenvovex.clockprogramer.utils.ConvertUtils.getBit

class Pcz527ModelEncoder {

    private val TAG = javaClass.toString()

    /**
     * The exception lists are appended to, not replaced, so decoding twice into one model adds the
     * exceptions twice.
     */
    fun encode(deviceModel: DeviceModel, blocks: List<ByteArray>): DeviceModel {
        blocks.forEachIndexed { index, item -> Log.d("TEST", "encoder: $index data: ${byteArrayToHex(item)}") }

        encodeMode(deviceModel, blocks)
        encodeState(deviceModel, blocks)
        encodeSettings(deviceModel, blocks)
        encodeLoc(deviceModel, blocks)

        deviceModel.daysPower = encodeAstro(blocks, ConfigurationBlockAddress527.SUNRISE_CH1_START)
        encodeExceptions(blocks, ConfigurationBlockAddress527.EXCEPTION_CH1).forEach { deviceModel.exceptionChn1.add(it) }
        deviceModel.records = encodeWeeklyProgram(blocks, ConfigurationBlockAddress527.WEEKLY_CH1)

        deviceModel.daysPowerSecond = encodeAstro(blocks, ConfigurationBlockAddress527.SUNRISE_CH2_START)
        encodeExceptions(blocks, ConfigurationBlockAddress527.EXCEPTION_CH2).forEach { deviceModel.exceptionChn2.add(it) }

        deviceModel.recordsSecond = encodeWeeklyProgram(blocks, ConfigurationBlockAddress527.WEEKLY_CH2)


        Log.d(TAG, deviceModel.toString())
        return deviceModel
    }


    private fun encodeMode(deviceModel: DeviceModel, blocks: List<ByteArray>) : DeviceModel {
        val block4a = blocks[ConfigurationBlockAddress527.MODE]
        Log.d(TAG, "encodeMode: ${byteArrayToHex(blocks[ConfigurationBlockAddress527.MODE])}")
        // Bit 0 of byte 0 belongs to channel 1 and bit 0 of byte 1 to channel 2. Each current
        // field and its Prev copy get the same value, so they match right after decoding.
        deviceModel.isControlModeWeekly = getBit(block4a[0], 0).toInt() == 1
        deviceModel.isControlModeWeeklyPrev = getBit(block4a[0], 0).toInt() == 1
        deviceModel.isControlModeWeeklySecond = getBit(block4a[1], 0).toInt() == 1
        deviceModel.isControlModeWeeklySecondPrev = getBit(block4a[1], 0).toInt() == 1
        // Manual mode is inverted: a cleared bit 1 means manual.
        deviceModel.isManualMode = getBit(block4a[0], 1).toInt() == 0
        deviceModel.isManualModePrev = getBit(block4a[0], 1).toInt() == 0
        deviceModel.isManualModeSecond = getBit(block4a[1], 1).toInt() == 0
        deviceModel.isManualModeSecondPrev = getBit(block4a[1], 1).toInt() == 0
        return deviceModel
    }

    private fun encodeState(deviceModel: DeviceModel, blocks: List<ByteArray>) : DeviceModel {
        // Only a byte of exactly 0x01 counts as on; any other value is off.
        deviceModel.isState = blocks[ConfigurationBlockAddress527.STATE][0].toInt() == 0x01
        deviceModel.isStateSecond = blocks[ConfigurationBlockAddress527.STATE][1].toInt() == 0x01
        return deviceModel
    }

    private fun encodeSettings(deviceModel: DeviceModel, blocks: List<ByteArray>): DeviceModel {
        // Stored contrast carries an offset of 4, so raw 0x06 gives contrast 2. Byte minus Int
        // yields an Int.
        deviceModel.contrast = blocks[ConfigurationBlockAddress527.CONTRAST][0] - 0x04
        Log.d(TAG, "encoder contrast: ${deviceModel.contrast}")
        // Read as a signed byte, so 0xFE gives -2.
        deviceModel.correctionTime = blocks[ConfigurationBlockAddress527.TIME_CALIBRATION][0].toInt()
        Log.d(TAG, "encoder correction time: ${deviceModel.correctionTime}")
        return deviceModel
    }

    private fun encodeLoc(deviceModel: DeviceModel, blocks: List<ByteArray>) : DeviceModel {
        var byteRecord = blocks[ConfigurationBlockAddress527.UTC][0]
        Log.d(TAG, "encoder utc" + byteArrayToHex(blocks[ConfigurationBlockAddress527.UTC]))
        // The signed UTC byte is scaled by ten, so raw 2 gives 20 and raw 0xFE gives -20.
        deviceModel.utc = byteRecord * 0x0a

        byteRecord = blocks[ConfigurationBlockAddress527.COUNTRY_CITY][1]
        deviceModel.townCode = byteRecord.toInt()
        Log.d(TAG, "encoder town: ${byteRecord.toInt()}")
        // Town code 0 means no preset city, and the country becomes USER_SETTINGS. Otherwise the
        // stored country code is zero-based, so 1 is added before the CountryEnum lookup.
        if (byteRecord != 0x00.toByte()) {
            val contryValue = (blocks[ConfigurationBlockAddress527.COUNTRY_CITY][0] + 0x01)
            val country = CountryEnum.valueOf(contryValue)
            deviceModel.countryEnum = country
            Log.d(TAG, "encoder country: $contryValue ${country.name}")
        } else {
            deviceModel.countryEnum = CountryEnum.USER_SETTINGS
        }

        // Longitude is stored as degrees times 100 plus minutes: 0x0834 = 2100 gives 21°00'.
        // Values at or above 0x4650 (18000) are clamped to 0x4627 (17959), that is 179°59'.
        var loc: Int = wrapBlock24(blocks, ConfigurationBlockAddress527.LON)

        if (loc >= 0x4650) {
            loc = 0x4627
        }
        Log.d(TAG, "encoder lon" + byteArrayToHex(blocks[ConfigurationBlockAddress527.LON]))
        deviceModel.longDeg = loc / 0x64
        deviceModel.longMin = loc % 0x64

        // Latitude uses the same encoding but has no clamp.
        loc = wrapBlock24(blocks, ConfigurationBlockAddress527.LAT)
        Log.d(TAG, "encoder lat" + byteArrayToHex(blocks[ConfigurationBlockAddress527.LAT]))
        deviceModel.latDeg = loc / 0x64
        deviceModel.latMin = loc % 0x64

        return deviceModel
    }
    /**
     * Writes two lowercase hex digits per byte, so {0x0a, -1} gives "0aff".
     */
    fun byteArrayToHex(a: ByteArray): String {
        val sb = StringBuilder(a.size * 2)
        for (b in a)
            sb.append(String.format("%02x", b))
        return sb.toString()
    }


    /**
     * Decode power settings for astro program
     */

    private fun encodeAstro(blocks: List<ByteArray>, firstAddress: Int): HashMap<Int, Power> {
        // Four tables are read for each weekday, spaced 0x0e blocks apart: sunrise, sunset, break
        // start and break duration. The map keys run from 1 to 7. p2On is the break start plus the
        // duration, so a start of 60 and a duration of 30 give 90.
        val daysPowerProgram = HashMap<Int, Power>()

        for (dayOfWeek in 0..6) {
            Log.d(TAG, "New power for day: ${dayOfWeek + 1}")
            var power = Power()
            val sunriseBlockId = dayOfWeek + firstAddress
            Log.d(TAG, "sunrise address: ${sunriseBlockId} value: ${byteArrayToHex(blocks[sunriseBlockId])}")
            power.onValue = wrapBlock24(blocks, sunriseBlockId)
            val sunsetBlockId = sunriseBlockId + 0x0e
            Log.d(TAG, "sunset address: ${sunsetBlockId} value: ${byteArrayToHex(blocks[sunsetBlockId])}")
            power.offValue = wrapBlock24(blocks, sunsetBlockId)
            val breakBlockId = sunriseBlockId + 0x1c
            power.p1Off = wrapBlock24(blocks, breakBlockId)
            Log.d(TAG, "start break address: ${breakBlockId} value: ${byteArrayToHex(blocks[breakBlockId])} start: ${power.p1Off}")

            val durationBlockId = sunriseBlockId + 0x2a
            val duration = wrapBlock24(blocks, durationBlockId)
            Log.d(TAG, "duration address: ${durationBlockId} value: ${byteArrayToHex(blocks[durationBlockId])} duration ${duration}")
            power.p2On = power.p1Off + duration

            daysPowerProgram[dayOfWeek + 1] = power

            Log.d(TAG, "encodeAstro: day: ${dayOfWeek + 1} address: $sunriseBlockId,$sunsetBlockId,$breakBlockId,$durationBlockId power: ${power}")

        }

        return daysPowerProgram
    }

    /**
     * Convert exception records in byte format to exception records
     */

    private fun encodeExceptions(blocks: List<ByteArray>, firstAddress: Int): MutableList<RecordModel> {

        // Each of the EXCEPTION_COUNT slots has a date block. Its start time block is 0x28 blocks
        // after the date block, and its duration block is 0x3c blocks after it. The end time is
        // the start plus the duration.
        val exceptions = mutableListOf<RecordModel>()

        for (i in 0 until ConfigurationBlockAddress527.EXCEPTION_COUNT) {
            Log.d(TAG, "New exception for: ${i + 1}")

            val program = RecordModel()
            val dateBlockId = i + firstAddress

            Log.d(TAG, "date address: $dateBlockId value: ${byteArrayToHex(blocks[dateBlockId])}")

            /* Decode date and state */
            val dateBlock = blocks[dateBlockId]
            val day = dateBlock[1]
            // The low nibble of byte 0 holds the month. The upper bits hold the state flag tested
            // below.
            val month = (dateBlock[0] and 0x0f.toByte()).toByte()
            Log.d(TAG, "date address: $dateBlockId month: ${month.toInt()}")
            program.days = RecordDays().apply {
                this.month = month.toInt()
                this.day = day.toInt()
            }

            // A cleared bit 7 means the exception switches on.
            program.isStateOn = getBit(dateBlock[0], 7).toInt() == 0
            /* Decode start and end time */
            val startTimeBlockId = dateBlockId + 0x28
            Log.d(TAG, "start time address: ${startTimeBlockId} value: ${byteArrayToHex(blocks[startTimeBlockId])}")
            program.timeMinutes = wrapBlock24(blocks, startTimeBlockId)

            val durationBlockId = dateBlockId + 0x3c
            Log.d(TAG, "duration address: ${durationBlockId} value: ${byteArrayToHex(blocks[durationBlockId])}")
            program.timeEndMinutes = program.timeMinutes + wrapBlock24(blocks, durationBlockId)

            // A zero month or day marks an unused slot. Such a slot is decoded but not returned.
            if (program.days.month != 0x00 && program.days.day != 0x00) {
                exceptions.add(program)
            }

            Log.d(TAG, "encodeAstroException: count: ${i + 1} address: $dateBlockId,${dateBlockId + 20},$startTimeBlockId,$durationBlockId exception: ${program}")


        }


        return exceptions
    }

    /**
     * Convert records in byte format to weekly program records
     */

    private fun encodeWeeklyProgram(blocks: List<ByteArray>, firstAddress: Int): MutableList<RecordModel> {

        // In byte 0, bit 0 holds the state (0 means on) and bits 1 to 7 hold Monday to Sunday.
        val programs = mutableListOf<RecordModel>()

        for (i in 0 until ConfigurationBlockAddress527.WEEKLY_COUNT_PER_CHANNEL) {
            Log.d(TAG, "New weekly program for: ${i + 1}")
            val program = RecordModel()

            val daysBlockId = i + firstAddress

            Log.d(TAG, "date address: ${daysBlockId} value: ${byteArrayToHex(blocks[daysBlockId])} days: ${byteArrayToByte(blocks[daysBlockId].sliceArray(0..0))}")

            // wrapBlock24 reflects only bytes 0 and 1, so a slot counts as empty when both are
            // zero.
            if (wrapBlock24(blocks, daysBlockId) == 0) {
                continue
            }

            val daysBlock = blocks[daysBlockId]
            program.days = RecordDays().apply {
                this.isMonday = getBit(daysBlock[0], 1).toInt() == 1
                this.isTuesday = getBit(daysBlock[0], 2).toInt() == 1
                this.isWednesday = getBit(daysBlock[0], 3).toInt() == 1
                this.isThursday = getBit(daysBlock[0], 4).toInt() == 1
                this.isFriday = getBit(daysBlock[0], 5).toInt() == 1
                this.isSaturday = getBit(daysBlock[0], 6).toInt() == 1
                this.isSunday = getBit(daysBlock[0], 7).toInt() == 1
            }

            program.isStateOn = getBit(daysBlock[0], 0).toInt() == 0
            // Positions count only kept programs. If slots 0 and 2 are filled, they get pos 1 and
            // 2.
            program.pos = programs.size + 1
            // Bytes 1 and 2 are a signed big-endian minute count, so 0x01, 0x2C gives 300 (05:00).
            program.timeMinutes = BigInteger(byteArrayOf(daysBlock[1], daysBlock[2])).toInt()

            programs.add(program)

            Log.d(TAG, "encode weekly program: count: ${i + 1} address: $daysBlockId program: $program")

        }

        return programs
    }

    /**
     * BigInteger reads the three bytes as a signed big-endian number, and shr 8 drops byte 2. The
     * result is the signed 16-bit value of bytes 0 and 1, so {0x01, 0x2C, 0x7F} gives 300. Blocks
     * shorter than three bytes throw.
     */
    private fun wrapBlock24(blocks: List<ByteArray>, blockId: Int): Int {
        return (BigInteger(byteArrayOf( blocks[blockId][0],
            blocks[blockId][1],
            blocks[blockId][2])
        ).toInt() shr 8)
    }

    private fun byteArrayToByte(data: ByteArray): String {
        // Used only for logging. {0x05} gives "101", and negative values keep a minus sign, so
        // {-1} gives "-1".
        val thisNumber = BigInteger(data)
        return thisNumber.toString(2) // Convert to binary (base2)
    }
}
