/*
 * Turns the list of raw blocks read from the device into the fields of a DeviceModel. Each block
 * is picked by a ConfigurationBlockAddress528 index. canEncode decodes only the PIN and checks it
 * against the app's session PIN. encode then runs every section decoder in a fixed order over the
 * same list and returns the same model it was given. Most numeric fields go through wrapBlock24,
 * which reads the first three bytes of a block, while date ranges, holidays and programs unpack
 * bit fields. Date ranges, holidays and programs each get a new list on every call, so decoding
 * the same model twice does not pile up entries.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress528;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;
import pl.com.fenvovex.clockprogramer.utils.ConvertUtils;

public class Pcz528ModelEncoder {

    private final String TAG = this.getClass().toString();


    /**
     * This also stores the decoded PIN in the model. A PIN of 0 always passes, so a block holding
     * 00 00 00 needs no session at all. Any other PIN must equal the session PIN held by
     * PczConfiguratorApp.
     */
    public boolean canEncode(DeviceModel deviceModel, List<byte[]> data) {

        encodePin(deviceModel, data);

        if (deviceModel.getPin() == 0) {
            return true;
        }

        return PczConfiguratorApp.getInstance().getPinSession() == deviceModel.getPin();
    }

    public DeviceModel encode(DeviceModel deviceModel, List<byte[]> data) {

        // Logs every block in hex under the tag TEST before anything is decoded.
        for (int i = 0; i < data.size(); i++) {
            Log.d("TEST", "encoder: " + i + " data: " + byteArrayToHex(data.get(i)));
        }

        // The PIN is decoded again here, so encode fills the model fully whether or not canEncode
        // ran first.
        encodePin(deviceModel, data);
        encodeMode(deviceModel, data);
        encodeState(deviceModel, data);
        encodeSettings(deviceModel, data);
        encodeLoc(deviceModel, data);
        encodeDateRange(deviceModel, data);
        encodeFreeDays(deviceModel, data);
        encodePrograms(deviceModel, data);
        encodeStatistics(deviceModel, data);

        return deviceModel;
    }

    private void encodePin(DeviceModel deviceModel, List<byte[]> data) {
        byte[] bytes = data.get(ConfigurationBlockAddress528.PIN);

        // A zero byte goes in front, so the three PIN bytes form a non-negative big-endian int
        // from 0 to 16777215. For example, bytes 01 02 03 give 0x010203 = 66051.
        ByteBuffer bb = ByteBuffer.wrap(new byte[]{0x00, bytes[0], bytes[1], bytes[2]});
        int pin = bb.getInt();

        deviceModel.setPin(pin);

        Log.d(TAG, "encoder pin: " + deviceModel.getPin() + ", hex: " + byteArrayToHex(data.get(ConfigurationBlockAddress528.PIN)));
    }

    private void encodeMode(DeviceModel deviceModel, List<byte[]> data) {
        // Manual mode holds only when the 24-bit value is exactly 0. The current and the previous
        // manual flags get the same value, so they are equal right after a read.
        deviceModel.setManualMode(wrapBlock24(data, ConfigurationBlockAddress528.MODE) == 0);
        deviceModel.setManualModePrev(wrapBlock24(data, ConfigurationBlockAddress528.MODE) == 0);

        Log.d(TAG, "encodeMode: " + byteArrayToHex(data.get(ConfigurationBlockAddress528.MODE)) + " value: " + wrapBlock24(data, ConfigurationBlockAddress528.MODE) + " is manual mode: " + deviceModel.isManualMode());
    }

    private void encodeState(DeviceModel model, List<byte[]> data) {

        // The state is on only for a value of exactly 1, and any other value, negative ones
        // included, means off.
        model.setState(wrapBlock24(data, ConfigurationBlockAddress528.STATE) == 1);

        Log.d(TAG, "encode state: " + byteArrayToHex(data.get(ConfigurationBlockAddress528.STATE)) + " value: " + wrapBlock24(data, ConfigurationBlockAddress528.STATE) + " state is on: " + model.isState());
    }

    private void encodeSettings(DeviceModel deviceModel, List<byte[]> data) {

        deviceModel.setContrast(wrapBlock24(data, ConfigurationBlockAddress528.CONTRAST));

        Log.d(TAG, "encoder contrast: " + deviceModel.getContrast());

        deviceModel.setCorrectionTime(wrapBlock24(data, ConfigurationBlockAddress528.TIME_CALIBRATION));

        Log.d(TAG, "encoder correction time: " + deviceModel.getCorrectionTime());

        // As with the state, only a value of exactly 1 turns the automatic time on.
        deviceModel.setAutomaticTime(wrapBlock24(data, ConfigurationBlockAddress528.TIME_DST) == 1);

        Log.d(TAG, "encoder time dst: " + deviceModel.isAutomaticTime());

        deviceModel.setLightScreenInactive(wrapBlock24(data, ConfigurationBlockAddress528.SCREEN_INACTIVE));

        Log.d(TAG, "encoder screen inactive: " + deviceModel.getLightScreenInactive());

        deviceModel.setLightScreenActive(wrapBlock24(data, ConfigurationBlockAddress528.SCREEN_ACTIVE));

        Log.d(TAG, "encoder screen active: " + deviceModel.getLightScreenActive());

        // The stored value is divided by 60 with integer division, so 150 gives 2 and the
        // remainder of 30 is dropped.
        deviceModel.setWorkTimeLimitation(wrapBlock24(data, ConfigurationBlockAddress528.WORK_TIME_LIMIT) / 60);

        Log.d(TAG, "encoder screen work time limitation: " + deviceModel.getWorkTimeLimitation());

        byte[] bytes = data.get(ConfigurationBlockAddress528.BATTERY);
        // Battery is only the two low bits of the third byte, 0 to 3, and the first two bytes are
        // ignored.
        deviceModel.setBattery(bytes[2] & 0x03);

        Log.d(TAG, "encoder battery: " + deviceModel.getBattery() + " hex: " + byteArrayToHex(bytes));

    }

    private void encodeLoc(DeviceModel deviceModel, List<byte[]> data) {
        int utc = wrapBlock24(data, ConfigurationBlockAddress528.UTC);
        Log.d(TAG, "encoder utc" + byteArrayToHex(data.get(ConfigurationBlockAddress528.UTC)));
        // The model keeps ten times the raw value. Because wrapBlock24 is signed, raw 12 becomes
        // 120 and raw -5 becomes -50.
        deviceModel.setUtc(utc * 10);

        Log.d(TAG + "dupa", "encoder loc user or country: " + byteArrayToHex(data.get(ConfigurationBlockAddress528.COUNTRY_OR_USER)));

        // Zero selects a preset country and town. Any nonzero value means a user-defined location,
        // and then the town code keeps whatever the model already held.
        if (wrapBlock24(data, ConfigurationBlockAddress528.COUNTRY_OR_USER) == 0) {

            // The device stores country and city as zero-based indexes, and +1 turns them into the
            // model's codes. decodeTown in Pcz528ModelToBinaryDecoder subtracts the 1 again when
            // writing.
            int countryCode = wrapBlock24(data, ConfigurationBlockAddress528.COUNTRY) + 1;

            int townCode = wrapBlock24(data, ConfigurationBlockAddress528.CITY) + 1;

            deviceModel.setTownCode(townCode);

            CountryEnum country = CountryEnum.valueOf(countryCode);

            deviceModel.setCountryEnum(country);

            Log.d(TAG, "encoder country: " + countryCode + " " + country.name());

            Log.d(TAG, "encoder town: " + townCode);
        } else {
            deviceModel.setCountryEnum(CountryEnum.USER_SETTINGS);
        }

        // The coordinates are read in both branches, so a preset location also carries the
        // coordinates stored on the device.
        deviceModel.setLongDeg(wrapBlock24(data, ConfigurationBlockAddress528.LONG_DEG));
        deviceModel.setLongMin(wrapBlock24(data, ConfigurationBlockAddress528.LONG_MIN));
        deviceModel.setLatDeg(wrapBlock24(data, ConfigurationBlockAddress528.LAT_DEG));
        deviceModel.setLatMin(wrapBlock24(data, ConfigurationBlockAddress528.LAT_MIN));

    }

    private void encodeDateRange(DeviceModel deviceModel, List<byte[]> data) {

        deviceModel.setDateRanges(new ArrayList<DateRange>());

        // Each range has its own block at consecutive addresses from PERIOD. Every slot is added,
        // even an all-zero one, so a range's position in the list matches its slot number.
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_DATE_RANGE; i++) {

            byte[] dateRangeData = data.get(ConfigurationBlockAddress528.PERIOD + i);

            // packed bits: start month (4), start day (5), end month (4), end day (5)
            int startMonth = dateRangeData[0] >> 3 & 0x0f;

            // The start day is 5 bits split across two bytes: the low 3 bits of byte 0 are its top
            // bits and the top 2 bits of byte 1 are its bottom bits. Masking after the shift drops
            // the sign extension of negative bytes. For example, bytes 08 73 E0 decode to start
            // month 1, day 1, end month 12, day 31.
            int startDay = dateRangeData[0] & 0x07;
            startDay = startDay << 2;
            startDay = startDay | (dateRangeData[1] >> 6) & 0x03;

            int endMonth = dateRangeData[1] >> 2 & 0x0f;

            // The end day takes the low 2 bits of byte 1 as its top bits and the top 3 bits of
            // byte 2 as its bottom bits. With 0x73 and 0xE0 this gives 3 << 3 | 7 = 31.
            int endDay = dateRangeData[1] & 0x03;
            endDay = endDay << 3;
            endDay = endDay | (dateRangeData[2] >> 5) & 0x07;

            Log.d(TAG, "address: " + (65) + ", range" + i + ": " + byteArrayToHex(dateRangeData) + ", ds:" + startDay + ", ms:" + startMonth + ", de:" + endDay + ", me:" + endMonth);

            DateRange dateRange = new DateRange(startMonth, startDay, endMonth, endDay);

            deviceModel.getDateRanges().add(dateRange);
        }

    }

    private void encodeFreeDays(DeviceModel deviceModel, List<byte[]> data) {

        deviceModel.setHolidayDates(new ArrayList<HolidayDate>());

        // A slot whose first three bytes are zero is skipped. So the list holds only the holidays
        // that are set, and its indexes need not match the slot numbers.
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_DAY_FREE; i++) {

            int address = ConfigurationBlockAddress528.HOLIDAY + i;
            byte[] freeDayData = data.get(address);

            if (wrapBlock24(data, address) != 0) {

                // This uses the same packing as the start of a date range: a 5-bit day across
                // bytes 0 and 1, and the month in bits 6 to 3 of byte 0.
                int day = freeDayData[0] & 0x07;
                day = day << 2;
                day = day | (freeDayData[1] >> 6) & 0x03;

                int month = freeDayData[0] >> 3 & 0x0f;

                Log.d(TAG, "address: " + address + ", day free: " + i + ": " + byteArrayToHex(freeDayData) + ", d:" + day + ", m:" + month);

                HolidayDate holidayDate = new HolidayDate(month, day);

                deviceModel.getHolidayDates().add(holidayDate);

            }
        }

    }

    private void encodePrograms(DeviceModel deviceModel, List<byte[]> data) {

        deviceModel.setPrograms(new ArrayList<Program>());

        // As with holidays, a slot whose first three bytes are zero is empty and is left out of
        // the list.
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_PROGRAMS; i++) {
            int address = ConfigurationBlockAddress528.PROGRAMS + i;
            byte[] programData = data.get(address);

            Log.d(TAG, "address: " + address + ", program: " + i + ":data: " + byteArrayToHex(programData));

            if (wrapBlock24(data, address) != 0) {
                Log.d(TAG, "address: " + address + ", program: " + i + ":data: " + byteArrayToHex(programData));

                Program program = new Program();
                program.stateOn = ConvertUtils.getBit(programData[0], 6) == 1;

                // 7 marks a free day, otherwise the index of a date range
                int rangeFreeDayNumber = (programData[0] >> 3) & 0x07;
                // The field is 3 bits wide, so 0 to 6 name a range. For a free-day program,
                // rangeDatePos keeps the value Program starts with.
                program.freeDay = rangeFreeDayNumber == 7;
                if (!program.freeDay)
                    program.rangeDatePos = rangeFreeDayNumber;

                RecordDays recordDays = new RecordDays();

                // The weekday flags fill seven consecutive bits. Bits 2 to 0 of byte 0 are Sunday,
                // Saturday and Friday, and bits 7 to 4 of byte 1 are Thursday down to Monday.
                recordDays.setSunday(ConvertUtils.getBit(programData[0], 2) == 1);
                recordDays.setSaturday(ConvertUtils.getBit(programData[0], 1) == 1);
                recordDays.setFriday(ConvertUtils.getBit(programData[0], 0) == 1);

                recordDays.setThursday(ConvertUtils.getBit(programData[1], 7) == 1);
                recordDays.setWednesday(ConvertUtils.getBit(programData[1], 6) == 1);
                recordDays.setTuesday(ConvertUtils.getBit(programData[1], 5) == 1);
                recordDays.setMonday(ConvertUtils.getBit(programData[1], 4) == 1);

                program.days = recordDays;


                // A clear bit 3 of byte 1 selects a fixed clock time in minutes. A set bit selects
                // a time point with a signed correction instead.
                program.typeTimeOfExecution = ConvertUtils.getBit(programData[1], 3) == 0;

                if (program.typeTimeOfExecution) {
                    // The minutes are an 11-bit big-endian number, from the low three bits of byte
                    // 1 and all of byte 2, so they range from 0 to 2047. Masking byte 1 keeps the
                    // short positive: 02 and 1C give 0x021C = 540.
                    byte[] minutesBytes = {(byte) (programData[1] & 0x07), programData[2]};
                    ByteBuffer bb = ByteBuffer.wrap(minutesBytes);
                    program.timeMinutes = bb.getShort();
                } else {

                    // The time point is bits 2 and 1 of byte 1, a value from 0 to 3.
                    program.timePoint = programData[1] >> 1 & 0x03;

                    // lowest bit of the second byte is the sign of the correction
                    int timeCorrect = programData[2] & 0xff;

                    // The size comes from byte 2 read unsigned, 0 to 255. With the sign bit set,
                    // 0x1E becomes -30.
                    if (ConvertUtils.getBit(programData[1], 0) == 1) {
                        timeCorrect *= -1;
                    }

                    program.timeCorrect = timeCorrect;
                }


                Log.d(TAG, "address: " + address + ", program: " + i + ": " + program.toString());

                deviceModel.getPrograms().add(program);
            }

        }

    }

    private void encodeStatistics(DeviceModel deviceModel, List<byte[]> data) {

        Statistic statistic = new Statistic();

        // The day, all and user counters are stored as the raw signed 24-bit values.
        statistic.day = wrapBlock24(data, ConfigurationBlockAddress528.TODAY);
        Log.d(TAG, "statistic encode day: " + byteArrayToHex((data.get(ConfigurationBlockAddress528.TODAY))));

        statistic.all = wrapBlock24(data, ConfigurationBlockAddress528.ALL);
        Log.d(TAG, "statistic encode all: " + byteArrayToHex((data.get(ConfigurationBlockAddress528.ALL))));

        statistic.user = wrapBlock24(data, ConfigurationBlockAddress528.USER);
        Log.d(TAG, "statistic encode user: " + byteArrayToHex((data.get(ConfigurationBlockAddress528.USER))));

        // Both operands are raw 24-bit values, without the division by 60 that encodeSettings
        // applies to the limit. A limit of 600 and a block of 150 give 450.
        statistic.remainingTime = wrapBlock24(data, ConfigurationBlockAddress528.WORK_TIME_LIMIT) - wrapBlock24(data, ConfigurationBlockAddress528.REMAINING_TIME);
        Log.d(TAG, "statistic encode remaining time: " + byteArrayToHex((data.get(ConfigurationBlockAddress528.REMAINING_TIME))));

        statistic.months = new ArrayList<Integer>();

        // The twelve monthly counters sit in consecutive blocks from MONTHS, and list index 0
        // holds the first of them.
        for (int i = 0; i < 12; i++) {
            int month = wrapBlock24(data, (ConfigurationBlockAddress528.MONTHS + i));
            statistic.months.add(month);
            Log.d(TAG, "statistic encode month " + i + " : " + byteArrayToHex((data.get(ConfigurationBlockAddress528.MONTHS + i))));
        }


        Log.d(TAG, "statistic encode: " + statistic.toString());

        deviceModel.setStatistic(statistic);
    }

    // first three bytes of the block as a signed big-endian number
    private int wrapBlock24(List<byte[]> data, int position) {

        // Bytes after the third are ignored, and a block shorter than three bytes throws.
        // BigInteger reads two's complement, so 00 00 0A gives 10 but FF FF FE gives -2. Any value
        // from 0x800000 up comes out negative.
        byte[] block = data.get(position);

        byte[] threeBytes = {block[0], block[1], block[2]};

        BigInteger bi = new BigInteger(threeBytes);

        return bi.intValue();

    }

    /**
     * Each byte becomes two lowercase hex digits, with a negative byte shown as its unsigned
     * value, so -1 prints as ff. An empty array gives an empty string.
     */
    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String byteArrayToByte(byte[] a) {
        BigInteger bi = new BigInteger(a);
        return bi.toString(2);
    }

}
