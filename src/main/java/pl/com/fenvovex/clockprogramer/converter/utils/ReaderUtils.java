/*
 * Decodes NFC tag reads into device and timer-record models. readBlock fetches data through
 * NfcTagDecoder, retrying while the status byte reports failure, and buildArrayValueBlocks cuts
 * the response into 4-byte blocks. The other methods read one block as a big-endian int and pick
 * bit fields out of it, choosing the layout by device id. Results go into the passed model objects
 * or a new list.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

import android.nfc.Tag;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import pl.com.fenvovex.clockprogramer.converter.BlocksCount;
import pl.com.fenvovex.clockprogramer.converter.NfcTagDecoder;
import pl.com.fenvovex.clockprogramer.listeners.ReadRecordStatusListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class ReaderUtils {

    private static final String TAG = "ReaderUtils";

    /**
     * Offsets the numeric id by DEVICE_ID_NUMBER_BASE before making it text, then puts
     * DEVICE_ID_PREFIX in front.
     */
    public static String convertBytesToDevice(final int deviceId) {
        String device = String.valueOf(deviceId + CommonUtils.DEVICE_ID_NUMBER_BASE);
        return CommonUtils.DEVICE_ID_PREFIX + device;
    }

    /**
     * Reads ten blocks and takes the end indexes from block 9; device ids other than PCZ_522,
     * PCZ_521 and PCZ_529 get the BlocksCount back unchanged.
     */
    public static BlocksCount getSavedEndIndexFromLastWrite(final Tag tag, final DeviceModel device) {
        List<byte[]> blocks = readBlock(10, tag);
        BlocksCount blocksCount = new BlocksCount();

        // A short or failed read gives zero for both channels.
        if (blocks == null || blocks.size() < 10) {
            blocksCount.setChannel1(0);
            blocksCount.setChannel2(0);
            return blocksCount;
        }

        int block = ByteBuffer.wrap(blocks.get(9)).order(ByteOrder.BIG_ENDIAN).getInt();

        if (CommonUtils.PCZ_522_ID == device.getDeviceId()) {
            // Masking with 0xff keeps each byte in 0..255, so a byte such as 0x9C reads as 156,
            // not -100.
            int channel2 = blocks.get(9)[2] & 0xff;

            int channel1Head = blocks.get(9)[1] & 0xff;
            int channel1Tail = blocks.get(9)[0] & 0xff;

            // The two bytes are joined as decimal text, not as binary. For example, head 1 and
            // tail 5 give 15, while head 12 and tail 3 give 123.
            int channel1 = Integer.parseInt(String.valueOf(channel1Head) + String.valueOf(channel1Tail));

            blocksCount.setChannel2(channel2);
            blocksCount.setChannel1(channel1);
        } else if (CommonUtils.PCZ_521_ID == device.getDeviceId()
                || CommonUtils.PCZ_529_ID == device.getDeviceId()){
            // Drops the low byte and keeps the top three; bytes 00 01 2C 07 give 0x12C, which is
            // 300.
            blocksCount.setChannel1(block >> 8);
        }


        return blocksCount;
    }

    /**
     * Bits 0 to 6 map Monday to Sunday, and higher bits are ignored; flags are only set, never
     * cleared. For example, 0x41 sets Monday and Sunday.
     */
    public static void setDaysFromBlock(final int days, final RecordModel record) {
        RecordDays recordDays = record.getDays();

        if (((days & 0x40) >> 6) == 1)
            recordDays.setSunday(true);

        if (((days & 0x20) >> 5) == 1)
            recordDays.setSaturday(true);

        if (((days & 0x10) >> 4) == 1)
            recordDays.setFriday(true);

        if (((days & 0x08) >> 3) == 1)
            recordDays.setThursday(true);

        if (((days & 0x04) >> 2) == 1)
            recordDays.setWednesday(true);

        if (((days & 0x02) >> 1) == 1)
            recordDays.setTuesday(true);

        if ((days & 0x01) == 1)
            recordDays.setMonday(true);
    }

    /**
     * Decodes count weekly timer records from firstBlock on. pos advances for every slot, empty or
     * dropped ones included, so each kept record carries its slot position. The listener hears of
     * each index before it is read, and the loop stops once the index passes the list's end.
     */
    public static List<RecordModel> readRecords(final List<byte[]> blocks, int pos,
                                                final Integer firstBlock,
                                                final Integer count,
                                                final ReadRecordStatusListener readRecordStatusListener) {
        List<RecordModel> records = new ArrayList<>();
        int endBlock = firstBlock + count;
        for(int i=firstBlock; i< endBlock; i++) {
            readRecordStatusListener.onRead(i, endBlock);
            RecordModel record = new RecordModel();
            pos++;
            record.setPos(pos);

            if(i >= blocks.size())
                break;

            int block = ByteBuffer.wrap(blocks.get(i)).order(ByteOrder.BIG_ENDIAN).getInt();
            // Four 0xFF bytes read as -1 and mark an unused slot.
            if(block == -1) {
                Log.d(NfcTagDecoder.class.getName(), i + " empty record");
            }
            else {
                Log.d(NfcTagDecoder.class.getName(), i + " record with data");
                // Bits 8 to 19 are the minutes, bits 20 to 26 the day mask, and bits 27 and 28 the
                // state. For example, 0x0951E000 gives 480 minutes, day mask 0x15 (Monday,
                // Wednesday, Friday) and state 1, which is on.
                int b = (block & 0xFFF00) >> 8;
                record.setTimeMinutes(b);

                b = block & 0x7F00000;
                b >>= 20;
                setDaysFromBlock(b, record);

                // Only the value 1 counts as on; 2 and 3 read as off, like 0.
                b = (block & 0x18000000) >> 27;
                boolean on = b == 1;
                record.setStateOn(on);

                // Records for which getDays reports no checked day are dropped, even when their
                // block holds data.
                if (record.getDays() != null && record.getDays().isCheckedSomeDays()) {
                    Log.d(TAG, "record added: " + record.toString());
                    records.add(record);
                }
            }
        }
        return records;
    }

    public static void readState(final List<byte[]> blocks, final DeviceModel device) {
        int state = ByteBuffer.wrap(blocks.get(5)).order(ByteOrder.BIG_ENDIAN).getInt();

        Log.d(NfcTagDecoder.class.getName(), String.format("read state state %d", state));

        if (CommonUtils.PCZ_522_ID == device.getDeviceId()) {
            byte[] blockByte = blocks.get(5);
            int block =  ByteBuffer.wrap(blockByte).order(ByteOrder.BIG_ENDIAN).getInt();

            for(int j = 0 ; j < blockByte.length; j++){
                String byteHex = String.format("%02x", blockByte[j]&0xff);
            }

            int state2 = (block  & 0x0000FFFF) >> 8;

            // state 1
            boolean on = block >> 24 == 1;
            // Only a top byte of exactly 1 is on.
            device.setState(on);

            // state2
            boolean on2 = state2 == 0x01;
            device.setStateSecond(on2);
        } else {
            // Requires the top three bytes to equal 00 00 01, so byte 3 is ignored and any other
            // upper byte makes the state off.
            boolean on = state >> 8 == 0x01;
            device.setState(on);
        }
    }

    /**
     * Reads manual-mode flags from block 4, with a zero field meaning manual. PCZ_522, PCZ_526 and
     * PCZ_527 set both flags and their Prev copies; other ids set only the first flag, from byte
     * 2.
     */
    public static void readMode(final List<byte[]> blocks, final DeviceModel device) {
        int block = ByteBuffer.wrap(blocks.get(4)).order(ByteOrder.BIG_ENDIAN).getInt();

        Log.d(TAG, String.format("readMode block = %d", block));
        if (CommonUtils.PCZ_522_ID == device.getDeviceId()) {
            // For PCZ_522 the first flag is the top byte alone and the second is byte 2.
            boolean manualMode = (block >> 24) == 0x00;
            device.setManualMode(manualMode);
            device.setManualModePrev(manualMode);

            boolean manualModeSecond = ((block & 0x0000FFFF) >> 8) == 0x00;
            device.setManualModeSecond(manualModeSecond);
            device.setManualModeSecondPrev(manualModeSecond);
        } else
        if (CommonUtils.PCZ_526_ID == device.getDeviceId()) {
            // Here the top three bytes must all be zero for the first flag.
            boolean manualMode = (block >> 8) == 0x00;
            device.setManualMode(manualMode);
            device.setManualModePrev(manualMode);

            boolean manualModeSecond = ((block & 0x0000FFFF) >> 8) == 0x00;
            device.setManualModeSecond(manualModeSecond);
            device.setManualModeSecondPrev(manualModeSecond);
        } else
        if (CommonUtils.PCZ_527_ID == device.getDeviceId()) {
            block = ByteBuffer.wrap(blocks.get(4)).order(ByteOrder.BIG_ENDIAN).getInt();
            boolean manualMode = (block >> 8) == 0x00;
            device.setManualMode(manualMode);
            device.setManualModePrev(manualMode);

            boolean manualModeSecond = ((block & 0x0000FFFF) >> 8) == 0x00;
            device.setManualModeSecond(manualModeSecond);
            device.setManualModeSecondPrev(manualModeSecond);
        } else {
            boolean manualMode = (block & 0x0000FFFF) >> 8 == 0x00;
            device.setManualMode(manualMode);
        }


        Log.d(TAG, String.format("readMode ManualMode = %s, ManualModeSecond = %s",
                device.isManualMode(),
                device.isManualModeSecond()));
    }

    private static boolean isTwoChannelClock(final DeviceModel model) {
        return CommonUtils.PCZ_522_ID == model.getDeviceId()
                || CommonUtils.PCZ_526_ID == model.getDeviceId();
    }

    /**
     * Skips the leading status byte, so block k holds response bytes 4k+1 to 4k+4. It returns at
     * most size blocks, one per whole group after that byte: a 40-byte response yields nine, a
     * 41-byte one ten.
     */
    public static List<byte[]> buildArrayValueBlocks(final byte[] block, final int size) {

        List<byte[]> arrayByte = new ArrayList<>();
        int sizeByteBlock = 4;
        int sum = 0;
        for(int i=0; i< size; i++) {
            byte[] bytes = new byte[sizeByteBlock];
            if(block.length < sum + sizeByteBlock)
                break;

            // the first byte of the response is a status flag, data starts after it
            try {
                bytes[0] = block[sum + 1];
                bytes[1] = block[sum + 2];
                bytes[2] = block[sum + 3];
                bytes[3] = block[sum + sizeByteBlock];

                arrayByte.add(bytes);
            } catch (Exception e) {
                Log.e(TAG, "buildArrayValueBlocks(), error ", e);
                continue;
            }
            sum += sizeByteBlock;
        }

        return arrayByte;
    }

    /**
     * Always asks the tag for ten blocks starting at block 0 and decodes up to ten of them.
     */
    public static List<byte[]> readBlock(final int count, final Tag tag) {
        byte[] bytesData = null;
        int readCount = 0;

        // a first byte equal to 1 marks a failed read, so the read is retried
        while (bytesData == null  || bytesData[0] == 1) {
            byte[] sizeBlock = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(10);
            byte[] startBlock = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(0);

            bytesData = NfcTagDecoder.readData(tag, startBlock, sizeBlock);

            readCount++;
            // Gives up after eleven attempts; the last response is then decoded even if its status
            // byte still reports failure.
            if (readCount > 10)
                break;
        }
        return buildArrayValueBlocks(bytesData, 10);
    }

    /**
     * Returns a new array in which each byte has passed through reverseBitsByte and the byte order
     * is reversed; the input is left as it was.
     */
    private static byte[] reverseByteArray(final byte[] bytes) {
        byte[] bytesTmp = new byte[bytes.length];
        int i = 0;
        for(byte b : bytes) {
            bytesTmp[i] = reverseBitsByte(b);
            i++;
        }

        int left = 0;
        int right = bytesTmp.length - 1;
 
        while( left < right ) {
            // swap the values at the left and right indices
            byte temp = bytesTmp[left];
            bytesTmp[left] = bytesTmp[right];
            bytesTmp[right] = temp;
 
            // move the left and right index pointers in toward the center
            left++;
            right--;
        }

        return bytesTmp;
    }

    /**
     * Each of the seven passes moves bit k of b to bit 7-k, for k from 0 to 6, while bit 0 of the
     * result stays 0. For example, 0x01 becomes 0x80 and 0x03 becomes 0xC0.
     */
    private static byte reverseBitsByte(byte b) {
        byte num = 0;
        for (int i = 7; i > 0; i--) {
            int bit = b & 1;
            num += bit << i;
            b = (byte) (b >> 1);
        }
        return num;
    }


    // PCZ 529

    public static List<RecordModel> readPCZ529Records(final List<byte[]> blocks, int pos,
                                                       final Integer firstBlock,
                                                       final Integer count,
                                                       final ReadRecordStatusListener readRecordStatusListener) {
        List<RecordModel> records = new ArrayList<>();
        int endBlock = firstBlock + count;
        for(int i=firstBlock; i< endBlock; i++) {
            readRecordStatusListener.onRead(i, endBlock);
            RecordModel record = new RecordModel();
            int block = ByteBuffer.wrap(blocks.get(i)).order(ByteOrder.BIG_ENDIAN).getInt();
            pos++;
            record.setPos(pos);
            if(block == -1) {
                Log.d(NfcTagDecoder.class.getName(), i + " empty record");
            }
            else {
                // For example, 0x2C525800 gives state 1 (on), month 6, day 5 and 600 minutes.
                int state = ( block & 0x60000000 ) >> 29;
                boolean on = state == 0x01; // on or off
                record.setStateOn(on);

                if(record.getDays() == null)
                    record.setDays(new RecordDays());

                int month = ( block & 0x1E000000 ) >> 25;
                record.getDays().setMonth(month);
                int day = ( block & 0x1F00000 ) >> 20;
                record.getDays().setDay(day);
                record.setTimeMinutes((block & 0xfff00) >> 8);

                if (record.getDays() != null
                        && record.getDays().isCheckedSomeDays()
                        && record.getDays().getDay() != -1 && record.getDays().getMonth() != -1) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    /**
     * Takes the top byte. The shift is arithmetic, so 0x1A000000 gives 26, but a top byte of 0x80
     * or more gives a negative number.
     */
    public static int getDeviceId(final int block) {
        return (block & 0xFF000000) >> 24;
    }
}
