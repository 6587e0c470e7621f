/*
 * Writes a device configuration to an NFC tag as 4-byte blocks, each at a 2-byte block address.
 * save first reads all blocks to compare the stored pin with the app's session pin, and stops if
 * they differ. It then writes settings, mode, location, date ranges, holidays and programs in that
 * order through blockWriter. Each block value goes through mCrcUtils.addSettingCrc with its
 * address and device, and that helper's map is logged at the end. Every step calls notifyProgress,
 * which advances a counter shared across the writer's lifetime against a fixed total of 380.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress528;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;
import pl.com.fenvovex.clockprogramer.external.ExternalNfcDecoder;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class PCZ528SettingWriter implements SettingWriter {
    private final String TAG = getClass().getSimpleName();
    protected final BlockWriter blockWriter = new BlockWriter();
    private final CrcUtils mCrcUtils = new CrcUtils();
    /**
     * Counts notifyProgress calls for the life of this writer and is never reset, so a second save
     * on the same instance starts from the previous count and soon reports the 100 cap.
     */
    private int progressCount = 0;
    private final int MAX_PROGRESS = 380;

    /**
     * informs that can encode data on device in config mode
     */
    public boolean canEncode = true;

    private void notifyProgress(WriteStatusChangeListener listener) {
        progressCount++;
        // Percentage is calls over MAX_PROGRESS, truncated; for example 19 calls give 19/380*100 =
        // 5.
        int perent = (int) (((float) progressCount / MAX_PROGRESS) * 100);
        listener.onProgressChange(perent > 100 ? 100 : perent);
    }

    /**
     * Reads every block from address 0 to find the pin stored on the device. The read is tried at
     * most 11 times (count 0 through 10). Returns false if no usable answer arrives, and in that
     * case canEncode keeps its previous value.
     */
    private boolean encodePin(Tag tag) {
        byte[] bReadAnswer;
        int bufferSize;
        int count = 0;
        bReadAnswer = null;
        // retry the read while there is no response or the response reports an error
        while ((bReadAnswer == null || (bReadAnswer != null && bReadAnswer[0] == 1)) && count <= 10) {
            bufferSize = CommonUtils.BLOCKS_COUNT;
            byte[] bNbOfBlockToRead = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(bufferSize);
            byte[] bStartAddress = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(0);
            Log.d("bNbOfBlockToRead", "bNbOfBlockToRead[0] - " + Integer.toHexString(bNbOfBlockToRead[0]));
            Log.d("bNbOfBlockToRead", "bNbOfBlockToRead[1] - " + Integer.toHexString(bNbOfBlockToRead[1]));
            bReadAnswer = ExternalNfcDecoder.SendReadMultipleBlockCommandCustom2(tag, bStartAddress, bNbOfBlockToRead, null);
            count++;
        }

        // An answer shorter than 9 bytes, or one whose first byte is still 1, counts as a failed
        // read.
        if (bReadAnswer != null && bReadAnswer.length >= 9 && bReadAnswer[0] != 1) {
            List<byte[]> buffer = ReaderUtils.buildArrayValueBlocks(bReadAnswer, CommonUtils.BLOCKS_COUNT);
            byte[] b = buffer.get(ConfigurationBlockAddress528.PIN);
            int pin = 0;
            // Only the first three bytes of the pin block form the pin, and a leading zero byte
            // makes getInt read them as an unsigned 24-bit big-endian value; {0x01,0xE2,0x40}
            // gives 123456.
            b = new byte[]{0, b[0], b[1], b[2]};
            ByteBuffer bb = ByteBuffer.wrap(b);
            pin = bb.getInt();
            // a device pin blocks encoding unless it matches the pin of the current session
            canEncode = pin != 0 && PczConfiguratorApp.getInstance().getPinSession() != pin ? false : true;
            Log.d(TAG, "encoder pin: " + pin + " can encode: " + canEncode);
            return canEncode;
        } else {
            return false;
        }
    }

    /**
     * Returns false at once, with no progress reported, when the pin check fails or the blocks
     * cannot be read; otherwise it returns true only if every step succeeded.
     */
    @Override
    public boolean save(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder encoder, WriteStatusChangeListener listener) {
        boolean result = false;

        if (!encodePin(tag)) {
            return false;
        }

        // Each later step runs even when an earlier one returned false, which still fails the
        // save.
        result = saveSettings(deviceModel, tag, encoder, listener);
        notifyProgress(listener);

        result = saveMode(deviceModel, tag, listener) && result;
        notifyProgress(listener);

        result = saveLoc(deviceModel, tag, listener) && result;
        notifyProgress(listener);

        result = saveRange(deviceModel, tag, listener) && result;
        notifyProgress(listener);
        result = saveHoliday(deviceModel, tag, listener) && result;
        notifyProgress(listener);
        result = saveProgram(deviceModel, tag, listener) && result;
        notifyProgress(listener);

        // Logs the block values collected by mCrcUtils during this save, keyed by address.
        printMap(mCrcUtils.list);

        return result;
    }

    /**
     * Logs each map entry as "key => hex" using byteArrayToHex.
     */
    void printMap(Map<Integer,byte[]> mp){
        Iterator it = mp.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer,byte[]> pair = (Map.Entry)it.next();
            Integer key = pair.getKey();
            byte[] value = pair.getValue();
            Log.d("TEST",key+" => "+byteArrayToHex(value));
        }
        System.out.println("========================");
    }

    /**
     * Packs the low 24 bits of value big-endian into bytes 0 to 2, leaving byte 3 zero before
     * addSettingCrc sees the array. For example, 300 becomes {0x00,0x01,0x2C,0x00}, and -1 becomes
     * {0xFF,0xFF,0xFF,0x00} (24-bit two's complement). Returns the same array after the CRC helper
     * has been given it.
     */
    private byte[] save24Byte(int value, byte[] bytesAddress, String device) {
        byte[] b = new byte[]{(byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) (value),
                0};
       mCrcUtils.addSettingCrc(b, bytesAddress, device);
        Log.d(TAG, "save address: " + byteArrayToHex(bytesAddress) + " value: " + value + " hex: " + byteArrayToHex(b));
        return b;
    }

    /**
     * Each setting is written only when its flag is set. The first failed write returns false and
     * skips the rest. Progress is still reported for skipped settings, so the count does not
     * depend on which flags are set, except that the date and time pair reports none.
     */
    private boolean saveSettings(DeviceModel deviceModel, Tag tag, ModelToBinaryDecoder encoder, WriteStatusChangeListener listener) {
        boolean result = true;
        if (deviceModel.isSetContrast()) {
            final byte[] bAddress = new byte[]{0, ConfigurationBlockAddress528.CONTRAST};
            final byte[] bValue = save24Byte(deviceModel.getContrast(), bAddress, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, bAddress, bValue);
            if (!result) return result;
        }
        notifyProgress(listener);

        if (deviceModel.isLightScreenActive()) {
            final byte[] bAddress = new byte[]{0, ConfigurationBlockAddress528.SCREEN_ACTIVE};
            final byte[] bValue = save24Byte(deviceModel.getLightScreenActive(), bAddress, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, bAddress, bValue);
            if (!result) return result;
        }
        notifyProgress(listener);

        if (deviceModel.isLightScreenInactive()) {
            final byte[] bAddress = new byte[]{0, ConfigurationBlockAddress528.SCREEN_INACTIVE};
            final byte[] bValue = save24Byte(deviceModel.getLightScreenInactive(), bAddress, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, bAddress, bValue);
            if (!result) return result;
        }
        notifyProgress(listener);

        if (deviceModel.isSetCorrectTime()) {
            final byte[] bAddress = new byte[]{0, ConfigurationBlockAddress528.TIME_CALIBRATION};
            final byte[] bValue = save24Byte(deviceModel.getCorrectionTime(), bAddress, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, bAddress, bValue);
            Log.d(TAG, "correction time: " + byteArrayToHex(bValue));
            if (!result) return result;
        }
        notifyProgress(listener);

        // Date goes to 0x0a and time to 0x0b.
        if (deviceModel.isSetActullDate()) {
            final byte[] bAddressDate = new byte[]{0, 0x0a};
            // Date and time come from the supplied encoder rather than save24Byte, so their byte
            // layout is decided there.
            final byte[] bValueDate = encoder.decodeCurrentDate(bAddressDate, deviceModel.getDevice(), deviceModel);
            result = blockWriter.saveBlock(null, tag, bAddressDate, bValueDate);
            if (!result) return result;

            final byte[] bAddressTime = new byte[]{0, 0x0b};
            final byte[] bValueTime = encoder.decodeCurrentTime(bAddressTime, deviceModel.getDevice(), deviceModel);
            result = blockWriter.saveBlock(null, tag, bAddressTime, bValueTime);
            if (!result) return result;
        }

        if (deviceModel.isAutomaticTimeMode()) {
            final byte[] bAddress = new byte[]{0, ConfigurationBlockAddress528.TIME_DST};
            final byte[] bValue = save24Byte(deviceModel.isAutomaticTime() ? 1 : 0, bAddress, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, bAddress, bValue);
            if (!result) return result;
        }
        notifyProgress(listener);

        if (deviceModel.isWorkTimeLimitation()) {
            final byte[] bAddress = new byte[]{0, ConfigurationBlockAddress528.WORK_TIME_LIMIT};
            // The limit is multiplied by 60 before packing, so 5 is written as 300 (0x00012C).
            final byte[] bValue = save24Byte(deviceModel.getWorkTimeLimitation() * 60, bAddress, deviceModel.getDevice());
            result = blockWriter.saveBlock(null, tag, bAddress, bValue);
            if (!result) return result;
        }
        notifyProgress(listener);


        // A zero pin is written as an all-zero block. encodePin treats a stored pin of 0 as no
        // pin, so any later session can write again.
        if (deviceModel.isPin()) {
            byte[] bAddress = new byte[]{0, ConfigurationBlockAddress528.PIN};
            byte[] bValue = new byte[4];
            if (deviceModel.getPin() != 0) {
                bValue = save24Byte(deviceModel.getPin(), bAddress, deviceModel.getDevice());
            } else {
                mCrcUtils.addSettingCrc(bValue,bAddress,deviceModel.getDevice());
            }

            result = blockWriter.saveBlock(null, tag, bAddress, bValue);

            if (!result) return result;
        }
        notifyProgress(listener);
        // The second call keeps the per-step progress total the same as before.
        notifyProgress(listener);

        return result;
    }

    /**
     * Byte 2 is 1 for automatic mode and 0 for manual. When the mode was not changed, the previous
     * manual flag is used, so the mode block is written on every save. The result is only the
     * outcome of that single write.
     */
    private boolean saveMode(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener listener) {
        boolean result = false;
        byte[] bAddress = new byte[]{0, ConfigurationBlockAddress528.MODE};
        byte[] bValue = new byte[]{0, 0, 0, 0};
        if (deviceModel.isSetMode()) {
            if (!deviceModel.isManualMode()) {
                bValue[2] = 0x01;
            }
        } else {
            if (!deviceModel.isManualModePrev()) {
                bValue[2] = 0x01;
            }
        }
        mCrcUtils.addSettingCrc(bValue,bAddress,deviceModel.getDevice());
        Log.d(TAG, "saveMode: hex: " + byteArrayToHex(bValue) + " binary: " + byteArrayToByte(bValue));

        result = blockWriter.saveBlock(null, tag, bAddress, bValue);
        notifyProgress(listener);

        return result;

    }

    /**
     * Unlike saveSettings, every block here is written even after a failure, and the failures are
     * combined into the result.
     */
    private boolean saveLoc(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener listener) {
        boolean result = false;

        byte[] bAddressUtc = new byte[]{0, ConfigurationBlockAddress528.UTC};
        // The UTC value is divided by 10 with integer division, which truncates toward zero: 20
        // gives 2 and -35 gives -3.
        byte[] bValueUtc = save24Byte(deviceModel.getUtc() / 10, bAddressUtc, deviceModel.getDevice());
        Log.d(TAG, "encoder utc" + byteArrayToHex(bValueUtc));
        mCrcUtils.addSettingCrc(bValueUtc, bAddressUtc, deviceModel.getDevice());
        result = blockWriter.saveBlock(null, tag, bAddressUtc, bValueUtc);
        notifyProgress(listener);

        byte[] bAddressLonDeg = new byte[]{0, ConfigurationBlockAddress528.LONG_DEG};
        byte[] bValueLonDeg = save24Byte(deviceModel.getLongDeg(), bAddressLonDeg, deviceModel.getDevice());
        Log.d(TAG, "encoder lon deg" + byteArrayToHex(bValueLonDeg));
        // The write runs before "&& result", so a failed earlier write does not prevent this one.
        result = blockWriter.saveBlock(null, tag, bAddressLonDeg, bValueLonDeg) && result;
        notifyProgress(listener);

        byte[] bAddressLonMinut = new byte[]{0, ConfigurationBlockAddress528.LONG_MIN};
        byte[] bValueLonMinut = save24Byte(deviceModel.getLongMin(), bAddressLonMinut, deviceModel.getDevice());
        Log.d(TAG, "encoder lon min" + byteArrayToHex(bValueLonMinut));
        result = blockWriter.saveBlock(null, tag, bAddressLonMinut, bValueLonMinut) && result;
        notifyProgress(listener);

        byte[] bAddressLatDeg = new byte[]{0, ConfigurationBlockAddress528.LAT_DEG};
        byte[] bValueLatDeg = save24Byte(deviceModel.getLatDeg(), bAddressLatDeg, deviceModel.getDevice());
        Log.d(TAG, "encoder lat deg" + byteArrayToHex(bValueLatDeg));
        result = blockWriter.saveBlock(null, tag, bAddressLatDeg, bValueLatDeg) && result;
        notifyProgress(listener);


        byte[] bAddressLatMinut = new byte[]{0, ConfigurationBlockAddress528.LAT_MIN};
        byte[] bValueLatMinut = save24Byte(deviceModel.getLatMin(), bAddressLatMinut, deviceModel.getDevice());
        Log.d(TAG, "encoder lat min" + byteArrayToHex(bValueLatMinut));
        result = blockWriter.saveBlock(null, tag, bAddressLatMinut, bValueLatMinut) && result;
        notifyProgress(listener);

        byte[] bAddressUser = new byte[]{0, ConfigurationBlockAddress528.COUNTRY_OR_USER};
        // 1 marks user-defined coordinates and 0 marks a country and city chosen from a list.
        byte[] bValueUser = save24Byte(deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS ? 1 : 0, bAddressUser, deviceModel.getDevice());
        Log.d(TAG + "dupa", "encoder loc user or country: " + byteArrayToHex(bValueUser));
        result = blockWriter.saveBlock(null, tag, bAddressUser, bValueUser) && result;
        notifyProgress(listener);

        // Country and city blocks are written only for list selections. Both stored values are one
        // less than the model's values, for example a country value of 3 is written as 2.
        if (deviceModel.getCountryEnum() != CountryEnum.USER_SETTINGS) {
            byte[] bAddressCountry = new byte[]{0, ConfigurationBlockAddress528.COUNTRY};
            byte[] bValueCountry = save24Byte(deviceModel.getCountryEnum().getValue() - 1, bAddressCountry, deviceModel.getDevice());
            Log.d(TAG, "encoder loc country: " + byteArrayToHex(bValueCountry));
            result = blockWriter.saveBlock(null, tag, bAddressCountry, bValueCountry) && result;
            notifyProgress(listener);

            byte[] bAddressCity = new byte[]{0, ConfigurationBlockAddress528.CITY};
            byte[] bValueCity = save24Byte(deviceModel.getTownCode() - 1, bAddressCity, deviceModel.getDevice());
            Log.d(TAG, "encoder loc city: " + byteArrayToHex(bValueCity));
            result = blockWriter.saveBlock(null, tag, bAddressCity, bValueCity) && result;
        }
        // Progress calls here total 8 for user settings and 9 otherwise.
        notifyProgress(listener);
        notifyProgress(listener);
        return result;
    }

    /**
     * Writes MAX_DATE_RANGE consecutive blocks starting at PERIOD. Slots beyond the model's list
     * are written as zero, which clears ranges left over from an earlier configuration.
     */
    private boolean saveRange(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener listener) {
        boolean result = true;
        for (int i = 0; i < ConfigurationBlockAddress528.MAX_DATE_RANGE; i++) {
            final byte[] bAddress = new byte[]{0, (byte) (ConfigurationBlockAddress528.PERIOD + i)};
            final byte[] bValue = new byte[]{0, 0, 0, 0};
            if (i < deviceModel.getDateRanges().size()) {
                final DateRange dateRange = deviceModel.getDateRanges().get(i);
                // Read as a 24-bit value: bit 23 is the "used" flag, bits 19-22 the start month,
                // bits 14-18 the start day, bits 10-13 the end month and bits 5-9 the end day.
                // Each compound |= keeps only the low 8 bits, which splits a day across two bytes.
                // For example, 15 March to 20 April gives {0x9B,0xD2,0x80,0x00}. Values wider than
                // their fields (5 bits for a day, 4 bits for a month) spill into the neighbouring
                // field.
                bValue[2] |= dateRange.endDay << 5L;
                bValue[1] |= dateRange.endDay >> 3L;
                bValue[1] |= dateRange.endMonth << 2L;
                bValue[1] |= dateRange.startDay << 6L;
                bValue[0] |= dateRange.startDay >> 2L;
                bValue[0] |= dateRange.startMonth << 3L;
                bValue[0] |= 0x80;
            }
            mCrcUtils.addSettingCrc(bValue, bAddress, deviceModel.getDevice());
            Log.d(TAG, "encoder period " + i + " : " + byteArrayToHex(bValue) + "  " + byteArrayToByte(bValue));
            result = blockWriter.saveBlock(null, tag, bAddress, bValue) && result;
            notifyProgress(listener);
        }
        return result;
    }


    /**
     * Writes MAX_DAY_FREE consecutive blocks starting at HOLIDAY, and zeroes the unused slots.
     */
    private boolean saveHoliday(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener listener) {
        boolean result = true;

        for (int i = 0; i < ConfigurationBlockAddress528.MAX_DAY_FREE; i++) {
            final byte[] bAddress = new byte[]{0, (byte) (ConfigurationBlockAddress528.HOLIDAY + i)};
            final byte[] bValue = new byte[]{0, 0, 0, 0};
            if (i < deviceModel.getHolidayDates().size()) {
                final HolidayDate date = deviceModel.getHolidayDates().get(i);
                // Same day and month bit positions as the start of a date range (day in bits
                // 14-18, month in bits 19-22, flag in bit 23). For example, 25 December gives
                // {0xE6,0x40,0x00,0x00}.
                bValue[1] |= (date.day << 6L);
                bValue[0] |= (date.day >> 2L);
                bValue[0] |= (date.month << 3L);
                bValue[0] |= 0x80;
            }

            mCrcUtils.addSettingCrc(bValue, bAddress, deviceModel.getDevice());
            Log.d(TAG, "encoder holiday " + i + " : " + byteArrayToHex(bValue) + "  " + byteArrayToByte(bValue));
            result = blockWriter.saveBlock(null, tag, bAddress, bValue) && result;
            notifyProgress(listener);
        }

        return result;
    }

    /**
     * Writes MAX_PROGRAMS consecutive blocks starting at PROGRAMS, and zeroes unused slots like
     * the other lists.
     */
    private boolean saveProgram(DeviceModel deviceModel, Tag tag, WriteStatusChangeListener listener) {
        boolean result = true;

        for (int i = 0; i < ConfigurationBlockAddress528.MAX_PROGRAMS; i++) {
            int idx = ConfigurationBlockAddress528.PROGRAMS + i;
            // The index is split into high and low bytes, so program addresses above 255 carry
            // into the first address byte, unlike the single-byte date range and holiday
            // addresses.
            final byte[] bAddress = new byte[]{(byte) (idx >>> 8), (byte) (idx)};
            final byte[] bValue = new byte[]{0, 0, 0, 0};

            if (i < deviceModel.getPrograms().size()) {
                final Program program = deviceModel.getPrograms().get(i);
                if (program.typeTimeOfExecution) {
                    // For a time-of-day program, minutes fill byte 1 and byte 2. Day bits are then
                    // OR-ed into byte 1, so only values below 2048 (bits 0-2 of byte 1) avoid
                    // clashing with the flag and day bits; for example, 390 minutes gives 0x01 and
                    // 0x86.
                    bValue[1] = (byte) (program.timeMinutes >>> 8);
                    bValue[2] = (byte) (program.timeMinutes);
                } else {
                    // For the other type, byte 1 holds timePoint above bit 0 and the sign of the
                    // correction in bit 0. Byte 2 holds the correction's magnitude, so -15 is
                    // written as 15 with bit 0 set.
                    bValue[1] |= program.timePoint << 1;
                    bValue[2] |= Math.abs(program.timeCorrect);
                    bValue[1] |= program.timeCorrect < 0 ? 0x01 : 0x00;
                }
                // Bit 3 of byte 1 selects the time type: 0 means minutes and 1 means timePoint
                // plus correction.
                bValue[1] |= (program.typeTimeOfExecution ? 0x00 : 0x01) << 3;
                final RecordDays days = program.days;
                // Monday to Thursday take bits 4-7 of byte 1, and Friday to Sunday take bits 0-2
                // of byte 0.
                bValue[1] |= (days.isMonday() ? 0x01 : 0x00) << 4;
                bValue[1] |= (days.isTuesday() ? 0x01 : 0x00) << 5;
                bValue[1] |= (days.isWednesday() ? 0x01 : 0x00) << 6;
                bValue[1] |= (days.isThursday() ? 0x01 : 0x00) << 7;
                bValue[0] |= (days.isFriday() ? 0x01 : 0x00);
                bValue[0] |= (days.isSaturday() ? 0x01 : 0x00) << 1;
                bValue[0] |= (days.isSunday() ? 0x01 : 0x00) << 2;
                // Bits 3-5 of byte 0 hold the date range position, or 7 for a free-day program. A
                // rangeDatePos of 7 would therefore be stored the same as a free day.
                bValue[0] |= ((program.freeDay ? 0x07 : program.rangeDatePos)) << 3;
                // Bit 6 holds the on/off state and bit 7 marks the slot as used. A free-day
                // program that is on, with only Monday set and 390 minutes, becomes
                // {0xF8,0x11,0x86,0x00} before the CRC step.
                bValue[0] |= (program.stateOn ? 0x01 : 0x00) << 6;
                bValue[0] |= 0x80;
            }
            mCrcUtils.addSettingCrc(bValue, bAddress, deviceModel.getDevice());
            Log.d(TAG, "encoder program " + byteArrayToHex(bAddress) + " " + i + " : " + byteArrayToHex(bValue) + "  " + byteArrayToByte(bValue));
            result = blockWriter.saveBlock(null, tag, bAddress, bValue) && result;
            notifyProgress(listener);
        }

        return result;
    }

    /**
     * Gives two lowercase hex digits per byte; the formatter treats a negative byte as unsigned,
     * so -1 prints as "ff".
     */
    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * BigInteger reads the array as a signed big-endian number, so leading zero bits are dropped
     * and a first byte of 0x80 or more prints with a minus sign.
     */
    private String byteArrayToByte(byte[] a) {
        return new BigInteger(a).toString(2);
    }

    /**
     * Reads the first three bytes of the chosen block as a signed 24-bit big-endian number, so
     * {0xFF,0xFF,0xFE} gives -2 and {0x00,0x01,0x2C} gives 300.
     */
    private int wrapBlock24(List<byte[]> bytes, int blockResult) {
        byte[] b = bytes.get(blockResult);
        b = new byte[]{b[0], b[1], b[2]};
        return new BigInteger(b).intValue();
    }
}
