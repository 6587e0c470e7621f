/*
 * Decodes a device's configuration, read as a list of byte blocks, into the fields of a
 * DeviceModel for two channels. encode calls the private decoders in a fixed order: mode, state,
 * settings and location first, then for each channel the astronomical times, the exception dates
 * and the weekly program. Each decoder picks blocks by indexes from ConfigurationBlockAddress527.
 * The decoders read fixed byte positions in those blocks and write into the same model instance.
 * Multi-byte values go through wrapBlock24, and every step logs its raw blocks with println.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

import pl.com.fenvovex.clockprogramer.shared.toInt
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ConfigurationBlockAddress527
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ConvertUtils
import pl.com.fenvovex.clockprogramer.shared.model.CountryEnum
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.Power
import pl.com.fenvovex.clockprogramer.shared.model.RecordDays
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel

class Pcz527ModelEncoder  {

    /**
     * Prefix for the println log lines written by this class.
     */
    private val TAG = "Pcz527ModelEncoder"

    /**
     * Mutates and returns the same deviceModel it is given. Exceptions are appended to
     * exceptionChn1 and exceptionChn2 rather than replacing them, so a model that already holds
     * exceptions keeps the old entries too. Every index read must exist in blocks, or the list
     * access throws.
     */
    fun encode(deviceModel: DeviceModel, blocks: List<ByteArray>): DeviceModel {
        blocks.forEachIndexed { index, bytes -> println("TEST encoder: $index data: ${byteArrayToHex(bytes)}") }
        encodeMode(deviceModel, blocks)
        encodeState(deviceModel, blocks)
        encodeSettings(deviceModel, blocks)
        encodeLoc(deviceModel, blocks)

        deviceModel.daysPower = encodeAstro(blocks, ConfigurationBlockAddress527.SUNRISE_CH1_START)
        encodeExceptions(blocks, ConfigurationBlockAddress527.EXCEPTION_CH1).forEach{
            deviceModel.exceptionChn1.add(it)
        }

        deviceModel.records = encodeWeeklyProgram(blocks, ConfigurationBlockAddress527.WEEKLY_CH1)

        deviceModel.daysPowerSecond = encodeAstro(blocks, ConfigurationBlockAddress527.SUNRISE_CH2_START)
        encodeExceptions(blocks, ConfigurationBlockAddress527.EXCEPTION_CH2).forEach{
            deviceModel.exceptionChn2.add(it)
        }
        deviceModel.recordsSecond = encodeWeeklyProgram(blocks, ConfigurationBlockAddress527.WEEKLY_CH2)

        println("$TAG $deviceModel")

        return deviceModel
    }

    /**
     * Bit 0 of byte 0 (channel 1) or byte 1 (channel 2) set means weekly control. A clear bit 1 in
     * the same byte means manual mode. Each current flag and its Prev twin are set from the same
     * bit.
     */
    private fun encodeMode(deviceModel: DeviceModel, data: List<ByteArray>): DeviceModel {
        val modeArray: ByteArray = data[ConfigurationBlockAddress527.MODE]
        println("$TAG encodeMode: ${byteArrayToHex(data[ConfigurationBlockAddress527.MODE])}")

        deviceModel.isControlModeWeekly = ConvertUtils.getBit(modeArray[0], 0) == 1
        deviceModel.isControlModeWeeklyPrev = ConvertUtils.getBit(modeArray[0], 0) == 1

        deviceModel.isControlModeWeeklySecond = ConvertUtils.getBit(modeArray[1], 0) == 1
        deviceModel.isControlModeWeeklySecondPrev = ConvertUtils.getBit(modeArray[1], 0) == 1

        deviceModel.isManualMode = ConvertUtils.getBit(modeArray[0], 1) == 0
        deviceModel.isManualModePrev = ConvertUtils.getBit(modeArray[0], 1) == 0

        deviceModel.isManualModeSecond = ConvertUtils.getBit(modeArray[1], 1) == 0
        deviceModel.isManualModeSecondPrev = ConvertUtils.getBit(modeArray[1], 1) == 0

        return deviceModel
    }

    /**
     * A channel counts as on only when its byte is exactly 1, so any other nonzero value reads as
     * off.
     */
    private fun encodeState(deviceModel: DeviceModel, data: List<ByteArray>): DeviceModel {
        val stateArray: ByteArray = data[ConfigurationBlockAddress527.STATE]
        deviceModel.isState =stateArray[0] == 1.toByte()
        deviceModel.isStateSecond =stateArray[1] == 1.toByte()
        return deviceModel
    }

    private fun encodeSettings(deviceModel: DeviceModel, data: List<ByteArray>): DeviceModel {
        // Byte.minus returns an Int, so a raw byte of 9 gives contrast 5. Bytes above 127 read as
        // negative before the subtraction.
        deviceModel.contrast = data[ConfigurationBlockAddress527.CONTRAST][0].minus(4)
        println("$TAG encoder contrast: ${deviceModel.contrast}")
        deviceModel.correctionTime =data[ConfigurationBlockAddress527.TIME_CALIBRATION][0].toInt()
        println("$TAG encoder correction time: ${deviceModel.correctionTime}")
        return deviceModel
    }


    private fun encodeLoc(deviceModel: DeviceModel, data: List<ByteArray>): DeviceModel {
        val utcByte = data[ConfigurationBlockAddress527.UTC][0]
        println("$TAG encoder utc${byteArrayToHex(data[ConfigurationBlockAddress527.UTC])}")
        // The stored value is multiplied by ten, so a raw 2 becomes utc 20.
        deviceModel.utc = utcByte.times(10)

        val townCode =data[ConfigurationBlockAddress527.COUNTRY_CITY][1]
        deviceModel.townCode = townCode.toInt()
        println("$TAG encoder town: ${townCode.toInt()}")
        // A town code of 0 marks user-entered coordinates, so no country is looked up. Otherwise
        // the stored country index is shifted up by one before CountryEnum.valueOf. That lookup
        // can give null, as the safe call in the log shows.
        if(townCode != 0.toByte()){
            val country = data[ConfigurationBlockAddress527.COUNTRY_CITY][0].plus(1)
            val countryEnum = CountryEnum.valueOf(country)
            deviceModel.countryEnum = countryEnum
            println("encoder country: $country ${countryEnum?.name}")
        }else{
            deviceModel.countryEnum = CountryEnum.USER_SETTINGS
        }


        // longitude is limited to 179 degrees 59 minutes
        var inputLong = wrapBlock24(data, ConfigurationBlockAddress527.LON)
        // Coordinates are stored as degrees*100 + minutes, so 12345 splits into 123° 45'. Values
        // of 18000 or more are clamped to 179° 59'.
        if(inputLong >= 180*100){
            inputLong = 17959
        }
        println("$TAG encoder lon${byteArrayToHex(data[ConfigurationBlockAddress527.LON])}")
        deviceModel.longDeg = inputLong.div(100)
        deviceModel.longMin = inputLong.rem(100)

        // Latitude uses the same degrees*100 + minutes split but is not clamped.
        val inputLat = wrapBlock24(data, ConfigurationBlockAddress527.LAT)
        println("$TAG encoder lat${byteArrayToHex(data[ConfigurationBlockAddress527.LAT])}")
        deviceModel.latDeg = inputLat.div(100)
        deviceModel.latMin = inputLat.rem(100)

       return deviceModel
    }

    /**
     * Returns a map keyed by day 1..7. Each day's blocks sit at fixed offsets from its sunrise
     * block: sunset at +14, break start at +28 and break duration at +42. So the channel's astro
     * area spans 56 consecutive blocks from baseAddress.
     */
    private fun encodeAstro(data: List<ByteArray>, baseAddress: Int): HashMap<Int,Power>{
        val retVal = HashMap<Int, Power>()

        (1..7).forEach { dayNr ->
            println("$TAG New power for day: $dayNr")
            val power = Power()
            val sunriseAddress = baseAddress.plus(dayNr.minus(1))
            println("$TAG sunrise address: $sunriseAddress value: ${byteArrayToHex(data[sunriseAddress])}")
            power.onValue = wrapBlock24(data, sunriseAddress)

            //sunsetAdress
            val sunsetAddress = sunriseAddress.plus(14)
            println("$TAG sunset address: $sunsetAddress value: ${byteArrayToHex(data[sunsetAddress])}")
            power.offValue = wrapBlock24(data, sunsetAddress)

            val startAddress = sunriseAddress.plus(28)
            power.p1Off = wrapBlock24(data, startAddress)
            println("$TAG start break address: $startAddress value: ${byteArrayToHex(data[startAddress])} start: ${power.p1Off}")

            val durationAddress = sunriseAddress.plus(42)
            val duration = wrapBlock24(data, durationAddress)
            println("$TAG duration address: $durationAddress value: ${byteArrayToHex(data[durationAddress])} duration $duration")
            // The break end is derived rather than stored. For example, a start of 60 and a
            // duration of 30 give p2On 90.
            power.p2On = power.p1Off + duration
            retVal[dayNr] = power
            println("$TAG encodeAstro: day: $dayNr address: " +
                    "${sunriseAddress},${sunsetAddress},${startAddress},${durationAddress} power: $power")
        }

        return retVal
    }

    /**
     * Reads EXCEPTION_COUNT date slots starting at baseAddress. Each slot's start time is 40
     * blocks later and its duration 60 blocks later.
     */
    private fun encodeExceptions(data: List<ByteArray>, baseAddress: Int): MutableList<RecordModel>{
        val retVal = mutableListOf<RecordModel>()
        (1..ConfigurationBlockAddress527.EXCEPTION_COUNT).forEach { exception ->
            println("$TAG New exception for: $exception")
            val record = RecordModel()
            val timeAddress = baseAddress.plus(exception.minus(1))
            println("$TAG date address: $timeAddress value: ${byteArrayToHex(data[timeAddress])}")
            val inputByteArray = data[timeAddress]
            val day = inputByteArray[1]
            // Only the low nibble of byte 0 holds the month. Bit 7 of that byte is the state flag,
            // where a clear bit means on.
            val month = (inputByteArray[0].toInt() and 0x0F).toByte()
           println("$TAG date address: $timeAddress month: $month")
            val daysModel = RecordDays()
            daysModel.day = day.toInt()
            daysModel.month = month.toInt()
            record.days = daysModel
            record.isStateOn = ConvertUtils.getBit(inputByteArray[0], 7) == 0

            val startTimeAddress = timeAddress.plus(40)
            println("$TAG start time address: $startTimeAddress value: ${byteArrayToHex(data[startTimeAddress])}")
            record.timeMinutes = wrapBlock24(data, startTimeAddress)

            val durationAddress = timeAddress.plus(60)

            println("$TAG duration address: $durationAddress value: ${byteArrayToHex(data[durationAddress])}")
            val duration = wrapBlock24(data, durationAddress)

            record.timeEndMinutes = record.timeMinutes + duration
            // A slot with month or day 0 is treated as empty and dropped. pos counts only kept
            // entries, so it runs 1, 2, 3… without gaps.
            if (!(record.days.month == 0 || record.days.day == 0)) {
                record.pos = retVal.size + 1
                retVal.add(record)
            }
            // The +20 address appears in this log line only and is never read.
            println("$TAG encodeAstroException: count: $exception address: ${timeAddress},${timeAddress.plus(20)},${startTimeAddress},${durationAddress} exception: $record")
        }
        return retVal
    }

    /**
     * Scans WEEKLY_COUNT_PER_CHANNEL consecutive slots. A slot whose wrapBlock24 value is zero is
     * treated as unused and skipped. pos numbers only the kept records from 1.
     */
    private fun encodeWeeklyProgram(data: List<ByteArray>, baseAddress: Int): MutableList<RecordModel>{
        val retVal = mutableListOf<RecordModel>()


        (1..ConfigurationBlockAddress527.WEEKLY_COUNT_PER_CHANNEL).forEach { position ->
            println("$TAG New weekly program for: $position")
            val record = RecordModel()
            val timeAddress = baseAddress.plus(position.minus(1))
            println("$TAG date address: $timeAddress value: ${byteArrayToHex(data[timeAddress])} days: ${byteArrayToByte(data[timeAddress][0])}")


            val blockValue = wrapBlock24(data, timeAddress)
            if(blockValue != 0){
                val inputArray = data[timeAddress]
                val dayModel = RecordDays()
                // In byte 0, bits 1 to 7 map to Monday through Sunday. Bit 0 is the state flag,
                // with a clear bit meaning on.
                dayModel.isMonday = ConvertUtils.getBit(inputArray[0], 1) == 1
                dayModel.isTuesday = ConvertUtils.getBit(inputArray[0], 2) == 1
                dayModel.isWednesday = ConvertUtils.getBit(inputArray[0], 3) == 1
                dayModel.isThursday = ConvertUtils.getBit(inputArray[0], 4) == 1
                dayModel.isFriday = ConvertUtils.getBit(inputArray[0], 5) == 1
                dayModel.isSaturday = ConvertUtils.getBit(inputArray[0], 6) == 1
                dayModel.isSunday = ConvertUtils.getBit(inputArray[0], 7) == 1
                record.days = dayModel
                record.isStateOn = ConvertUtils.getBit(inputArray[0], 0) == 0
                record.pos = retVal.size + 1

                // The start time comes from bytes 1 and 2 of the slot, padded with two leading
                // zero bytes before conversion. Unlike exceptions, weekly records get no end time.
                record.timeMinutes = byteArrayOf(0,0,inputArray[1],inputArray[2]).toInt()
                retVal.add(record)
                println("$TAG encode weekly program: count: $position address: $timeAddress program: $record")

            }
        }


        return retVal

    }

    // reads the first three bytes of the block as a big-endian 24-bit value
    private fun wrapBlock24(wrapArray: List<ByteArray>, index: Int): Int {
        val toWrap = wrapArray[index]
        // The fourth byte is padding so the shared toInt extension gets a four-byte array.
        val word = byteArrayOf(toWrap[0], toWrap[1], toWrap[2], 0x00)
        return word.toInt() shr 16
    }

    /**
     * Used only for log output. Each byte is printed in hex without zero padding and with a minus
     * sign when negative. For example, 5, 0x1F and -1 give "5", "1f" and "-1", so the string has
     * no fixed width.
     */
    fun byteArrayToHex(a: ByteArray): String {
        return a.fold(StringBuilder(a.size * 2)) { acc, byte ->
            acc.append(byte.toString(16))
        }.toString()
    }

    /**
     * Gives the signed byte in binary for the weekly log line, so 5 prints as "101" and negative
     * bytes carry a leading minus.
     */
    private fun byteArrayToByte(data: Byte): String {
        return data.toString(2)
    }
}
