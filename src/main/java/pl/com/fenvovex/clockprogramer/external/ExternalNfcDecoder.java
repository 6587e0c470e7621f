package pl.com.fenvovex.clockprogramer.external;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import pl.com.fenvovex.clockprogramer.converter.NfcWriter;
import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.listeners.DecoderTagResultListener;

/**
 * ISO 15693 helpers of the older NFC path: two-byte hex conversions and reads of many blocks
 * (two-byte block numbers, 32 blocks a frame, addresses up to 0x1FF).
 */
public class ExternalNfcDecoder {

    private static final int BLOCKS_PER_FRAME = 32;
    private static final int LAST_BLOCK = 0x1FF;

    public static byte[] ConvertIntTo2bytesHexaFormat(int numberToConvert) {
        return CommonWriterUtils.ConvertIntTo2bytesHexaFormat(numberToConvert);
    }

    /**
     * Unsigned big-endian value of the first two bytes, so {0x02, 0x00} gives 512.
     */
    public static int Convert2bytesHexaFormatToInt(byte[] twoBytes) {
        return ((twoBytes[0] & 0xFF) << 8) | (twoBytes[1] & 0xFF);
    }

    public static String StringForceDigit(String theString, int maxLength) {
        return NfcWriter.StringForceDigit(theString, maxLength);
    }

    public static byte[] ConvertStringToHexBytes(String theString) {
        return NfcWriter.ConvertStringToHexBytes(theString);
    }

    /**
     * READ MULTIPLE BLOCKS: lastBlockOffset + 1 blocks from startAddress (high byte first).
     * Returns the tag's answer, status byte first, or {0x01} if it does not answer in 5 tries.
     */
    public static byte[] SendReadMultipleBlockCommand(Tag tag, byte[] startAddress, byte lastBlockOffset) {
        byte[] command = {(byte) 0x0A, (byte) 0x23, startAddress[1], startAddress[0], lastBlockOffset};
        for (int tries = 0; tries < 5; tries++) {
            try {
                NfcV nfcV = NfcV.get(tag);
                nfcV.close();
                nfcV.connect();
                byte[] answer = nfcV.transceive(command);
                nfcV.close();
                if (answer.length > 0 && (answer[0] == 0x00 || answer[0] == 0x01)) {
                    return answer;
                }
            } catch (Exception e) {
                // connection lost: try again
            }
        }
        return new byte[]{(byte) 0x01};
    }

    /**
     * Reads blockCount blocks from startAddress frame by frame, reporting the read progress to the
     * listener when there is one. Returns a status byte and 4 bytes a block: status 0x00, or 0xAF
     * when a frame answered with another status; a frame's 0x01 answer is returned as it is. An
     * empty or zero count gives {0x01}.
     */
    public static byte[] SendReadMultipleBlockCommandCustom2(Tag tag, byte[] startAddress, byte[] blockCount,
                                                             DecoderTagResultListener listener) {
        int count = blockCount.length < 2 ? 0 : Convert2bytesHexaFormatToInt(blockCount);
        if (count < 1) {
            return new byte[]{(byte) 0x01};
        }
        int start = Convert2bytesHexaFormatToInt(startAddress);
        int firstFrame = start / BLOCKS_PER_FRAME * BLOCKS_PER_FRAME;
        int frames = (start - firstFrame + count + BLOCKS_PER_FRAME - 1) / BLOCKS_PER_FRAME;
        byte[] data = new byte[frames * BLOCKS_PER_FRAME * 4];
        boolean allOk = true;
        for (int frame = 0; frame < frames; frame++) {
            if (listener != null) {
                listener.onTagReadProgressChange(frame * 100 / frames);
            }
            int address = firstFrame + frame * BLOCKS_PER_FRAME;
            if (address > LAST_BLOCK) {
                break;
            }
            byte[] answer = SendReadMultipleBlockCommand(tag, ConvertIntTo2bytesHexaFormat(address),
                    (byte) (BLOCKS_PER_FRAME - 1));
            if (answer[0] == 0x01) {
                return answer;
            }
            if (answer[0] != 0x00) {
                allOk = false;
            }
            System.arraycopy(answer, 1, data, frame * BLOCKS_PER_FRAME * 4,
                    Math.min(answer.length - 1, BLOCKS_PER_FRAME * 4));
        }
        if (listener != null) {
            listener.onTagReadProgressChange(100);
        }
        byte[] result = new byte[count * 4 + 1];
        result[0] = allOk ? (byte) 0x00 : (byte) 0xAF;
        System.arraycopy(data, (start - firstFrame) * 4, result, 1, count * 4);
        return result;
    }
}
