/*
 * Stand-in for the PCZ clock's NFC tag: an ST ISO 15693 (NfcV) tag of 512 blocks of 4 bytes.
 * Block 0 is [model - 500, version, version, 0], block 1 the serial, block 2 the production date
 * [year - 2000, month, day, 0]. It answers INVENTORY, GET SYSTEM INFO, READ SINGLE / MULTIPLE
 * BLOCKS, WRITE SINGLE BLOCK (and their ST extended forms 0x30, 0x31, 0x33) and PRESENT PASSWORD
 * (0xB3; the factory password, all zeros). Reads return the stored blocks and writes store them.
 * Under Robolectric, ShadowNfcV hands the app's NfcV calls to the clock that tag() was made for.
 */
package pczclock;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PczClock {

    public static final int BLOCKS = 512;

    /** IC reference of an M24LR chip (0x4C-0x4F); 0x50-0x53 make the app use the ST25 frames. */
    public static final int IC_M24 = 0x4E;
    public static final int IC_ST25 = 0x50;

    private static final Map<String, PczClock> sClocks = new ConcurrentHashMap<>();

    private final byte[][] mBlocks = new byte[BLOCKS][4];
    /** UID least significant byte first, as INVENTORY and Tag.getId() give it. */
    private final byte[] mUid;
    private volatile boolean mInField = true;
    private int mWritesBeforeLeaving = -1;
    private final Map<Integer, byte[]> mAnswers = new HashMap<>();
    private final Set<Integer> mFailingBlocks = new HashSet<>();

    public PczClock(int model, int serial) {
        this(model, serial, IC_M24);
    }

    public PczClock(int model, int serial, int icReference) {
        mBlocks[0] = new byte[]{(byte) (model - 500), 10, 10, 0};
        mBlocks[1] = new byte[]{(byte) (serial >> 24), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial};
        mBlocks[2] = new byte[]{24, 1, 15, 0};
        mUid = new byte[]{(byte) serial, (byte) (serial >> 8), (byte) (serial >> 16), (byte) (serial >> 24),
                0, (byte) icReference, 0x02, (byte) 0xE0};
    }

    public synchronized byte[] getBlock(int block) {
        return mBlocks[block].clone();
    }

    /** Sets block's 4 bytes, each given as an int (0xFF or -1 alike). */
    public synchronized void setBlock(int block, int... value) {
        for (int i = 0; i < 4; i++) {
            mBlocks[block][i] = (byte) value[i];
        }
    }

    /** The tag leaves the reader's field after this many more block writes; tag() brings it back. */
    public synchronized void leaveFieldAfterWrites(int writes) {
        mWritesBeforeLeaving = writes;
    }

    /** Every later frame of this ISO 15693 command gets this answer, each byte given as an int. */
    public synchronized void answer(int command, int... answer) {
        byte[] bytes = new byte[answer.length];
        for (int i = 0; i < answer.length; i++) {
            bytes[i] = (byte) answer[i];
        }
        mAnswers.put(command, bytes);
    }

    /** Later writes to this block fail: the tag answers with error 0x13 (block not programmed). */
    public synchronized void failWritesTo(int block) {
        mFailingBlocks.add(block);
    }

    /** A tap: the Tag that the system would hand to the app for this clock. */
    public synchronized Tag tag() {
        mInField = true;
        mWritesBeforeLeaving = -1;
        sClocks.put(Arrays.toString(mUid), this);
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        return Tag.createMockTag(mUid.clone(), new int[]{TagTechnology.NFC_V}, new Bundle[]{extras}, 0L);
    }

    /** The intent of a tap, as NFC dispatch delivers it to an activity. */
    public Intent intent() {
        Tag tag = tag();
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
    }

    static PczClock of(Tag tag) throws TagLostException {
        PczClock clock = sClocks.get(Arrays.toString(tag.getId()));
        if (clock == null || !clock.mInField) {
            throw new TagLostException("Tag was lost.");
        }
        return clock;
    }

    /** One ISO 15693 request frame in, the tag's answer out. */
    synchronized byte[] transceive(byte[] frame) throws TagLostException {
        if (!mInField) {
            throw new TagLostException("Tag was lost.");
        }
        try {
            int command = frame[1] & 0xFF;
            if (mAnswers.containsKey(command)) {
                return mAnswers.get(command).clone();
            }
            // Protocol extension flag, or an extended command: block numbers take two bytes.
            boolean twoByteAddress = (frame[0] & 0x08) != 0 || command >= 0x30 && command <= 0x3F;
            int next = twoByteAddress ? 4 : 3;
            int block = frame.length < next ? -1 : (frame[2] & 0xFF) | (twoByteAddress ? (frame[3] & 0xFF) << 8 : 0);
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            answer.write(0x00);
            switch (command) {
                case 0x01: // INVENTORY: DSFID, UID
                    answer.write(0);
                    answer.write(mUid, 0, 8);
                    break;
                case 0x2B: // GET SYSTEM INFO: info flags, UID, DSFID, AFI, memory size, IC reference
                    answer.write(0x0F);
                    answer.write(mUid, 0, 8);
                    answer.write(0);
                    answer.write(0);
                    if ((frame[0] & 0x08) != 0) {
                        answer.write((BLOCKS - 1) & 0xFF);
                        answer.write((BLOCKS - 1) >> 8);
                    } else {
                        answer.write(0xFF);
                    }
                    answer.write(3);
                    answer.write(mUid[5]);
                    break;
                case 0x20: // READ SINGLE BLOCK
                case 0x30:
                    return read(block, 1);
                case 0x23: // READ MULTIPLE BLOCKS: count - 1
                    return read(block, (frame[next] & 0xFF) + 1);
                case 0x33:
                    return read(block, ((frame[next] & 0xFF) | (frame[next + 1] & 0xFF) << 8) + 1);
                case 0x21: // WRITE SINGLE BLOCK
                case 0x31:
                    if (frame.length < next + 4) {
                        return new byte[]{0x01, 0x02};
                    } else if (block >= BLOCKS) {
                        return new byte[]{0x01, 0x10};
                    } else if (mFailingBlocks.contains(block)) {
                        return new byte[]{0x01, 0x13};
                    }
                    mBlocks[block] = Arrays.copyOfRange(frame, next, next + 4);
                    if (mWritesBeforeLeaving > 0 && --mWritesBeforeLeaving == 0) {
                        mInField = false;
                    }
                    break;
                case 0xB3: // PRESENT PASSWORD (ST custom): maker code 0x02, password id, password
                    boolean factoryPassword = frame[2] == 0x02 && frame.length > 4;
                    for (int i = 4; i < frame.length; i++) {
                        factoryPassword &= frame[i] == 0;
                    }
                    if (!factoryPassword) {
                        return new byte[]{0x01, 0x0F};
                    }
                    break;
                default:
                    return new byte[]{0x01, 0x01};
            }
            return answer.toByteArray();
        } catch (ArrayIndexOutOfBoundsException e) {
            return new byte[]{0x01, 0x02};
        }
    }

    private byte[] read(int block, int count) {
        if (block + count > BLOCKS) {
            return new byte[]{0x01, 0x10};
        }
        byte[] answer = new byte[1 + 4 * count];
        for (int i = 0; i < count; i++) {
            System.arraycopy(mBlocks[block + i], 0, answer, 1 + 4 * i, 4);
        }
        return answer;
    }
}
