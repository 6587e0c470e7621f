/*
 * Fills a DeviceModel from the raw configuration blocks of the 528 block layout, reading each
 * value at a position taken from ConfigurationBlockAddress528. encode runs a fixed series of
 * private steps, each writing its own fields on the same model instance, which is then returned.
 * canEncode runs only the pin step, to decide whether access is allowed. Most scalar settings are
 * one block read through wrapBlock24, while date ranges, free days and programs unpack bit fields
 * from the first three bytes of a block. The steps log the raw bytes in hex with println.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

import pl.com.fenvovex.clockprogramer.shared.toInt
import pl.com.fenvovex.clockprogramer.shared.toShort
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ConfigurationBlockAddress528
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ConvertUtils
import pl.com.fenvovex.clockprogramer.shared.model.CountryEnum
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel
import pl.com.fenvovex.clockprogramer.shared.model.RecordDays
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.DateRange
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.HolidayDate
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.Program
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.Statistic

class Pcz528ModelEncoder {
    /**
     * Decodes the pin into deviceModel.pin as a side effect, overwriting any earlier value. It
     * then allows access when the device has no pin (0) or the session pin equals it; e.g. a
     * stored pin 1234 with pinSession 0 gives false.
     */
    fun canEncode(deviceModel: DeviceModel, blocks: List<ByteArray>, pinSession: Int): Boolean {
        encodePin(deviceModel, blocks)

        return deviceModel.pin == 0 || pinSession == deviceModel.pin
    }

    /**
     * Mutates and returns the same deviceModel. No step reads a field another step writes, so the
     * order only affects the logs, and each list field is replaced rather than appended to. A
     * block list shorter than the highest address used throws IndexOutOfBoundsException part way
     * through, leaving the model partly filled.
     */
    fun encode(deviceModel: DeviceModel, blocks: List<ByteArray>): DeviceModel {
        for (i in blocks.indices) {
            val block = blocks[i]
            println("encoder: $i data: ${byteArrayToHex(block)}")
        }

        encodePin(deviceModel, blocks)
        encodeMode(deviceModel, blocks)
        encodeState(deviceModel, blocks)
        encodeSettings(deviceModel, blocks)
        encodeLoc(deviceModel, blocks)
        encodeDateRange(deviceModel, blocks)
        encodeFreeDays(deviceModel, blocks)
        encodePrograms(deviceModel, blocks)
        encodeStatistics(deviceModel, blocks)

        return deviceModel
    }

    private fun encodePin(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        // The first three bytes of the PIN block, preceded by a zero byte, form the four bytes
        // passed to toInt. The block's fourth byte is not used.
        deviceModel.pin = byteArrayOf(0x00, blocks[ConfigurationBlockAddress528.PIN][0], blocks[ConfigurationBlockAddress528.PIN][1], blocks[ConfigurationBlockAddress528.PIN][2]).toInt()
        println("encoder pin: ${deviceModel.pin}, hex: ${byteArrayToHex(blocks[ConfigurationBlockAddress528.PIN])}")
    }

    private fun encodeMode(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        // A MODE value of 0 means manual and any other value means not manual. The previous flag
        // gets the same value, so right after a read both agree.
        deviceModel.isManualMode = blocks.wrapBlock24(ConfigurationBlockAddress528.MODE) == 0
        deviceModel.isManualModePrev = blocks.wrapBlock24(ConfigurationBlockAddress528.MODE) == 0
        println(
            "encodeMode: ${byteArrayToHex(blocks[ConfigurationBlockAddress528.MODE])} value: ${blocks.wrapBlock24(ConfigurationBlockAddress528.MODE)} is manual mode: ${deviceModel.isManualMode}"
        )
    }

    private fun encodeState(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        // State is on only for exactly 1; 0, 2 or a negative value all read as off.
        deviceModel.isState = blocks.wrapBlock24(ConfigurationBlockAddress528.STATE) == 1
        println("encode state: ${byteArrayToHex(blocks[ConfigurationBlockAddress528.STATE])} value: ${blocks.wrapBlock24(ConfigurationBlockAddress528.STATE)} state is on: ${deviceModel.isState}")
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    private fun encodeSettings(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        // The BATTERY block is read raw rather than through wrapBlock24, because only its third
        // byte is used.
        val block = blocks[ConfigurationBlockAddress528.BATTERY]
        // battery level is kept in the two lowest bits of the third byte
        val battery = (block[2].toUByte().and(0b00000011u)).toByte()
        deviceModel.contrast = blocks.wrapBlock24(ConfigurationBlockAddress528.CONTRAST)
        println("encoder contrast: ${deviceModel.contrast}")
        deviceModel.correctionTime = blocks.wrapBlock24(ConfigurationBlockAddress528.TIME_CALIBRATION)
        println("encoder correction time: ${deviceModel.correctionTime}")
        // Automatic time is set only when the DST block holds exactly 1.
        deviceModel.isAutomaticTime = blocks.wrapBlock24(ConfigurationBlockAddress528.TIME_DST) == 1
        println("encoder time dst: ${deviceModel.isAutomaticTime}")
        deviceModel.lightScreenInactive = blocks.wrapBlock24(ConfigurationBlockAddress528.SCREEN_INACTIVE)
        println("encoder screen inactive: ${deviceModel.lightScreenInactive}")
        deviceModel.lightScreenActive = blocks.wrapBlock24(ConfigurationBlockAddress528.SCREEN_ACTIVE)
        println("encoder screen active: ${deviceModel.lightScreenActive}")
        // The block value is divided by 60 with integer division, so 150 gives 2 and anything
        // under 60 gives 0. encodeStatistics uses the undivided value.
        deviceModel.workTimeLimitation = ((blocks.wrapBlock24(ConfigurationBlockAddress528.WORK_TIME_LIMIT)) / 60)
        println("encoder screen work time limitation: ${deviceModel.workTimeLimitation}")
        // After the two-bit mask, battery is in the range 0 to 3.
        deviceModel.battery = battery.toInt()
        println("encoder battery: ${deviceModel.battery} hex: ${byteArrayToHex(block)}")
    }

    private fun encodeLoc(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        val utcDelay = blocks.wrapBlock24(ConfigurationBlockAddress528.UTC)
        println("encoder utc${byteArrayToHex(blocks[ConfigurationBlockAddress528.UTC])}")
        // The stored offset is multiplied by 10; e.g. a stored 6 gives utc 60.
        deviceModel.utc = 10 * utcDelay
        println("encoder loc user or country: ${byteArrayToHex(blocks[ConfigurationBlockAddress528.COUNTRY_OR_USER])}")
        when {
            // COUNTRY_OR_USER 0 selects a predefined country and city. The device numbers both
            // from 0 while the model numbers from 1, hence the +1, so a stored 0 becomes 1.
            blocks.wrapBlock24(ConfigurationBlockAddress528.COUNTRY_OR_USER) == 0 -> {

                val countryNumber = blocks.wrapBlock24(ConfigurationBlockAddress528.COUNTRY) + 1
                val townNumber = blocks.wrapBlock24(ConfigurationBlockAddress528.CITY) + 1
                deviceModel.townCode = townNumber
                deviceModel.countryEnum = CountryEnum.valueOf(countryNumber)
                println("encoder country: $countryNumber ${deviceModel.countryEnum?.name}")
                println("encoder town: $townNumber")
            }

            else -> {
                // With user settings, townCode is left as it was.
                deviceModel.countryEnum = CountryEnum.USER_SETTINGS
            }
        }
        // The coordinates are read in both branches, as separate degree and minute fields.
        deviceModel.longDeg = blocks.wrapBlock24(ConfigurationBlockAddress528.LONG_DEG)
        deviceModel.longMin = blocks.wrapBlock24(ConfigurationBlockAddress528.LONG_MINUTE)
        deviceModel.latDeg = blocks.wrapBlock24(ConfigurationBlockAddress528.LAT_DEG)
        deviceModel.latMin = blocks.wrapBlock24(ConfigurationBlockAddress528.LAT_MIN)
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    private fun encodeDateRange(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        deviceModel.dateRanges = mutableListOf()

        // Every slot from PERIOD onward is added, empty ones too, so dateRanges always holds
        // MAX_DATE_RANGE entries in slot order.
        repeat(ConfigurationBlockAddress528.MAX_DATE_RANGE) {
            val block = blocks[ConfigurationBlockAddress528.PERIOD + it]
            // Bit layout across the first three bytes: start month is in bits 6-3 of byte 0, and
            // start day spans bits 2-0 of byte 0 and bits 7-6 of byte 1. End month is in bits 5-2
            // of byte 1, and end day spans bits 1-0 of byte 1 and bits 7-5 of byte 2. Example:
            // bytes 1C 50 40 give ms 3, ds 17, me 4, de 2.
            val ms = (block[0].toUByte().and(0b01111000u).toInt() shr 3)
            val ds = (block[0].toUByte().and(0b00000111u).toInt() shl 2) or ((block[1].toUByte()
                .and(0b11000000u).toInt() shr 6))
            val me = (block[1].toUByte().and(0b00111100u).toInt() shr 2)
            val de = (block[1].toUByte().and(0b00000011u).toInt() shl 3) or (block[2].toUByte().and(
                0b11100000u
            ).toInt() shr 5)

            println("address: 65, range$it: ${byteArrayToHex(block)}, ds:$ds, ms:$ms, de:$de, me:$me")

            val range = DateRange(
                startDay = ds,
                startMonth = ms,
                endDay = de,
                endMonth = me,
            )
            deviceModel.dateRanges.add(range)
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    private fun encodeFreeDays(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        deviceModel.holidayDates = ArrayList()

        // Only non-zero slots are added, so holidayDates may be shorter than MAX_DAY_FREE and its
        // positions need not match slot numbers.
        repeat(ConfigurationBlockAddress528.MAX_DAY_FREE) {
            val address = ConfigurationBlockAddress528.HOLIDAY + it
            val block = blocks[address]
            if (blocks.wrapBlock24(address) != 0) {
                // Day and month use the same bit positions as a date range start; e.g. bytes 1C 40
                // give day 17, month 3.
                val day = ((block[0].toUByte().and(0b00000111u).toInt() shl 2) or (block[1].toUByte()
                    .and(0b11000000u).toInt() shr 6))
                val month = (block[0].toUByte().and(0b01111000u).toInt() shr 3)
                println("address: $address, day free: $it: ${byteArrayToHex(block)}, d:$day, m:$month")
                val freeDay = HolidayDate(
                    month = month,
                    day = day
                )
                deviceModel.holidayDates.add(freeDay)
            }
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    private fun encodePrograms(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        deviceModel.programs = ArrayList()

        // Programs come from consecutive blocks starting at PROGRAMS. A slot whose 24-bit value is
        // zero is skipped, so programs holds only the used slots.
        repeat(ConfigurationBlockAddress528.MAX_PROGRAMS) {
            val address = ConfigurationBlockAddress528.PROGRAMS + it
            val block = blocks[address]
            println("address: $address, program: $it:data: ${byteArrayToHex(block)} wrapped: ${blocks.wrapBlock24(129)}")
            if (blocks.wrapBlock24(address) != 0) {
                println("address: $address, program: $it:data: ${byteArrayToHex(block)}")
                val p = Program()
                p.stateOn = ConvertUtils.getBit(block[0], 6) == 1

                // date range index; 7 marks a free-day program
                val rangeIndex = block[0].toUByte().and(0b00111000u).toInt() shr 3
                // The three-bit field ranges from 0 to 7. For 7, rangeDatePos is not set and keeps
                // whatever Program starts with.
                p.freeDay = rangeIndex == 7

                if (!p.freeDay) {
                    p.rangeDatePos = rangeIndex
                }
                // Each weekday is one flag: Sunday to Friday in byte 0, Thursday to Monday in byte
                // 1.
                val days = RecordDays()
                days.isSunday = ConvertUtils.getBit(block[0], 2) == 1
                days.isSaturday = ConvertUtils.getBit(block[0], 1) == 1
                days.isFriday = ConvertUtils.getBit(block[0], 0) == 1
                days.isThursday = ConvertUtils.getBit(block[1], 7) == 1
                days.isWednesday = ConvertUtils.getBit(block[1], 6) == 1
                days.isTuesday = ConvertUtils.getBit(block[1], 5) == 1
                days.isMonday = ConvertUtils.getBit(block[1], 4) == 1
                p.days = days
                // A clear flag selects a fixed time in minutes; a set flag selects the timePoint
                // and timeCorrect fields instead.
                p.typeTimeOfExecution = ConvertUtils.getBit(block[1], 3) == 0

                if (p.typeTimeOfExecution) {
                    // Minutes come from an eleven-bit field: the low three bits of byte 1, placed
                    // first, followed by all of byte 2, joined by toShort.
                    val time = byteArrayOf((block[1].toUByte().and(0b00000111u)).toByte(), block[2])
                        .toShort()
                    p.timeMinutes = time
                } else {
                    // timePoint is bits 2-1 of byte 1, so it ranges from 0 to 3.
                    p.timePoint = (block[1].toUByte().and(0b00000110u)).toInt() shr 1
                    // Byte 2 is read unsigned (0 to 255) and negated when the sign flag is set;
                    // e.g. 0x0F gives -15 with the flag and 15 without it.
                    p.timeCorrect = when (ConvertUtils.getBit(block[1], 0) == 1) {
                        true -> {
                            ((block[2].toUByte().toInt())) * -1
                        }

                        false -> {
                            (block[2].toUByte().toInt())
                        }
                    }
                }
                println("address: $address, program: $it: $p")
                deviceModel.programs.add(p)
            }
        }
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    private fun encodeStatistics(deviceModel: DeviceModel, blocks: List<ByteArray>) {
        val statistic = Statistic()
        statistic.day = blocks.wrapBlock24(ConfigurationBlockAddress528.TODAY)
        println("statistic encode day: ${byteArrayToHex(blocks[ConfigurationBlockAddress528.TODAY])}")
        statistic.all = blocks.wrapBlock24(ConfigurationBlockAddress528.ALL)
        println("statistic encode all: ${byteArrayToHex(blocks[ConfigurationBlockAddress528.ALL])}")
        statistic.user = blocks.wrapBlock24(ConfigurationBlockAddress528.USER)
        println("statistic encode user: ${byteArrayToHex(blocks[ConfigurationBlockAddress528.USER])}")
        // Remaining time is the raw work-time limit minus the REMAINING_TIME counter, both
        // undivided; e.g. 600 and 150 give 450.
        statistic.remainingTime = blocks.wrapBlock24(ConfigurationBlockAddress528.WORK_TIME_LIMIT) - blocks.wrapBlock24(ConfigurationBlockAddress528.REMAINING_TIME)
        println("statistic encode remaining time: ${byteArrayToHex(blocks[ConfigurationBlockAddress528.REMAINING_TIME])}")
        statistic.months = mutableListOf()
        // Twelve consecutive blocks from MONTHS are added in order, so index 0 is the first block.
        repeat(12) {
            statistic.months.add(blocks.wrapBlock24(ConfigurationBlockAddress528.MONTHS + it))
            println("statistic encode month $it : ${byteArrayToHex(blocks[ConfigurationBlockAddress528.MONTHS + it])}")
        }
        println("statistic encode: $statistic")
        deviceModel.statistic = statistic
    }

    // value held in the upper three bytes of a four-byte block
    private fun List<ByteArray>.wrapBlock24(index: Int) = this[index].toInt() shr 8

    /**
     * Writes each byte as two lowercase hex digits of its unsigned value, with no separator. For
     * example, bytes -1 and 10 give ff0a, and an empty array gives an empty string.
     */
    fun byteArrayToHex(bytes: ByteArray): String =
        bytes.joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
}
