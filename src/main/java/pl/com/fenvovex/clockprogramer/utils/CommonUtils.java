/*
 * Holds PCZ device ids and block and record layout constants, and picks the binary writer class
 * for each device id. It also packs a record's days and time into bit fields. convertRecordDays
 * ORs day bits into a two-byte array, and convertRecordDaysToShort shifts that array into a
 * seven-bit day mask. convertRecordTimeToShort keeps the low twelve bits of the minutes.
 */
package pl.com.fenvovex.clockprogramer.utils;

import java.nio.ByteBuffer;

import pl.com.fenvovex.clockprogramer.converter.device.PCZ524ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.PCZ525ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.PCZ526ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz521_522ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz527ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz528ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.device.Pcz529ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

public class CommonUtils {

    public static final int DEVICE_ID_NUMBER_BASE = 500;
    public static final String DEVICE_ID_PREFIX = "PCZ-";
    public static final int RECORD_CHANNEL1_START_INDEX = 12; // 3*4
    public static final int RECORD_CHANNEL2_START_INDEX = 262;
    public static final int BLOCKS_COUNT = 512;
    public static final int PCZ_521_ID = 21;
    public static final int PCZ_522_ID = 22;
    public static final int PCZ_524_ID = 24;
    public static final int PCZ_525_ID = 25;
    public static final int PCZ_526_ID = 26;
    public static final int PCZ_527_ID = 27;
    public static final int PCZ_528_ID = 28;
    public static final int PCZ_529_ID = 29;

    /************************************************************************************************
     * Inicjalizacja ModeToBynaryDecoder na podstawie deviceId
     *
     */
    public static ModelToBinaryDecoder getDataWriter(int deviceId) {
        ModelToBinaryDecoder writer;
        // Each call builds a new decoder. Ids 21 and 22 share one class, and any id without a
        // case, such as 23, throws IllegalArgumentException.
        switch (deviceId) {
            case PCZ_521_ID:
            case PCZ_522_ID:
                writer = new Pcz521_522ModelToBinaryDecoder();
                break;
            case PCZ_524_ID:
                writer = new PCZ524ModelToBinaryDecoder();
                break;
            case PCZ_525_ID:
                writer = new PCZ525ModelToBinaryDecoder();
                break;
            case PCZ_526_ID:
                writer = new PCZ526ModelToBinaryDecoder();
                break;
            case PCZ_527_ID:
                writer = new Pcz527ModelToBinaryDecoder();
                break;
            case PCZ_528_ID:
                writer = new Pcz528ModelToBinaryDecoder();
                break;
            case PCZ_529_ID:
                writer = new Pcz529ModelToBinaryDecoder();
                break;
            default: throw new IllegalArgumentException("Device not suported");
        }
        return writer;
    }

    /**
     * The two bytes read big-endian and shifted right by four give Monday as bit 0 through Sunday
     * as bit 6. For example, Monday plus Sunday gives bytes 0x04 and 0x10, which is 0x0410,
     * shifted to 0x41.
     */
    public static char convertRecordDaysToShort(RecordModel record) {
        byte array[] = new byte[2];
        convertRecordDays(record, array);
        return (char) (ByteBuffer.wrap(array).getChar() >> 4);
    }


    public static char convertRecordTimeToShort(RecordModel record) {
        byte array[] = new byte[2];
        // The high nibble of bits 8–11 goes into the first byte and the low byte into the second,
        // so 1439 minutes (0x59F) becomes 0x05 and 0x9F and reads back as 1439; bits above 4095
        // are dropped.
        array[0] |= (char) ((record.getTimeMinutes() & 0xF00) >> 8); // high
        array[1] |= (char) (record.getTimeMinutes() & 0xFF); // low
        return ByteBuffer.wrap(array).getChar();
    }

    /**
     * data needs at least two bytes. Bits are ORed in, so earlier bits survive; pass a zeroed
     * array to get only the days.
     */
    public static void convertRecordDays(RecordModel record, byte[] data) {
        RecordDays days = record.getDays();
        // Friday to Sunday take the low three bits of data[0], and Monday to Thursday take the
        // high nibble of data[1]; the low nibble of data[1] is never touched.
        if (days.isSunday()) {
            data[0] |= 0x4;
        }
        if (days.isSaturday()) {
            data[0] |= 0x2;
        }
        if (days.isFriday()) {
            data[0] |= 0x1;
        }

        if (days.isThursday()) {
            data[1] |= 0x80;
        }
        if (days.isWednesday()) {
            data[1] |= 0x40;
        }
        if (days.isTuesday()) {
            data[1] |= 0x20;
        }
        if (days.isMonday()) {
            data[1] |= 0x10;
        }

    }
}
