/*
 * Writes a device model onto an NfcV (ISO 15693) tag on a background thread and reports the
 * outcome to a WriteStatusChangeListener. writeData starts a WriteTask whose worker presents a
 * password, queries the tag, checks that the device id stored on the tag matches the model, and
 * then hands the settings to a writer chosen by that id. For ids other than PCZ_527 and PCZ_528 it
 * then writes each channel's records block by block, filling gaps with empty records. It finally
 * stores both channels' block counts, with a CRC, at address {0, 9}. The block being written is
 * built in the shared fields mAddressStart and mDataToWrite, and one error status is delivered on
 * the main thread. The static helpers convert between hex strings, ints and byte arrays.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.SettingsWriterFactory;
import pl.com.fenvovex.clockprogramer.listeners.WriteErrorStatus;
import pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class NfcWriter{

    private static final String LOG_TAG = NfcWriter.class.getName();

    private Tag mTag;
    private DeviceModel mDeviceModel;

    /**
     * Passed to every BlockWriter.saveBlock call and reset to null before each record in
     * saveBlocks.
     */
    private byte[] mWriteSingleBlockAnswer = null;
    private WriteStatusChangeListener mWriteStatusChangeListener;

    private byte[] mGetSystemInfoAnswer;

    /**
     * Scratch buffers for the block being written; doInBackground, saveBlocks and writeEmptyRecord
     * all overwrite them, so they only hold meaning right after being set.
     */
    private byte[] mDataToWrite;
    private byte[] mAddressStart;

    private ModelToBinaryDecoder mDataWritter;
    private CommonWriterUtils mCommonWriterUtils = new CommonWriterUtils();
    private CrcUtils mCrcUtils = new CrcUtils();
    /**
     * When true, record writing starts each channel at the counts read from the tag instead of at
     * index 0.
     */
    private boolean mStartWriteFromLastSuccessIndex;
    private BlockWriter blockWriter = new BlockWriter();

    private WriteTask mWriteTask;
    private SettingWriter settingWriter;

    /**
     * The listener must already be set, since the worker calls it unconditionally, beginning with
     * a zero progress report before the password is sent.
     */
    public void writeData(DeviceModel deviceModel, Tag tag, boolean startWriteFromLastSuccessIndex) {
        mTag = tag;
        mDeviceModel = deviceModel;
        mStartWriteFromLastSuccessIndex = startWriteFromLastSuccessIndex;
        mWriteTask = new WriteTask();
        mWriteTask.execute();
    }


    public void stopWrite() {
        if (mWriteTask != null) {
            mWriteTask.cancel();
        }
    }

    /**
     * errorStatus stays null unless a step fails; whichever status was assigned last is the one
     * reported.
     */
    private class WriteTask {

        private WriteErrorStatus errorStatus;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = null;
        /**
         * Counts present-password attempts for the retry loop in doInBackground.
         */
        private int passwordTries = 0;

        public WriteTask() {
        }

        public void execute() {
            // Shuts down the executor made by the field initializer, or by a previous run, before
            // a fresh one is created.
            cancel();

            executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                doInBackground();
                // Kept in a field before posting so cancel can remove it from the handler if it
                // has not run yet.
                runnable = this::onPostExecute;
                handler.post(runnable);
            });

        }

        /**
         * shutdownNow interrupts the worker thread; removeCallbacks only affects a result that was
         * already posted and has not run.
         */
        public void cancel() {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }

            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }

        private Void doInBackground() {
            //PRESENT PASSWORD
            byte[] answer = null;
            // Passed through as the fourth byte of the present-password command.
            byte type = 1;
            byte[] key = new byte[4];
            key[0] = 0x00;
            key[1] = 0x00;
            key[2] = 0x00;
            key[3] = 0x00;

            // retry while there is no answer or the tag answers 0x01, at most 11 times
            while ((answer == null || answer[0] == 1) && passwordTries <= 10) {
                // An exception inside SendPresentPasswordCommand ends its own loop and returns its
                // last answer, so each pass here is one full attempt.
                answer = SendPresentPasswordCommand(mTag, type, key);
                passwordTries++;
            }
            // Only a first byte of 0 counts as success; 0x01 after the last retry, 0xFF or any
            // other value all end as WRONG_PASSWORD.
            boolean valid = false;
            if (answer == null) {
                Log.e(LOG_TAG, "ERROR Present Password (No tag answer) ");
            } else {
                if (answer[0] == 1) {
                    Log.e(LOG_TAG, "ERROR Present Password 0x01");
                } else if (answer[0] == -1) {
                    Log.e(LOG_TAG, "ERROR Present Password 0xFF");
                } else if (answer[0] == 0) {
                    valid = true;
                    Log.e(LOG_TAG, "Present Password Sucessfull ");
                } else {
                    Log.e(LOG_TAG, "Present Password ERROR ");
                }
            }
            if (!valid) {
                Log.e(LOG_TAG, "Present Password ERROR ");
                errorStatus = WriteErrorStatus.WRONG_PASSWORD;
            } else {
                // The reply is the block-command reply when that stage succeeds, otherwise the
                // last reply held; DecodeGetSystemInfoResponse only checks its status byte and
                // length.
                mGetSystemInfoAnswer = SendGetSystemInfoCommandCustom(mTag);

                if (DecodeGetSystemInfoResponse(mGetSystemInfoAnswer)) {
                    Integer deviceIdFromTheTag;
                    // A failed read is treated like a mismatch and ends as WRONG_DEVICE.
                    try {
                        deviceIdFromTheTag = mCommonWriterUtils.getSavedDeviceId(mTag);
                    } catch (Exception e) {
                        deviceIdFromTheTag = null;
                        Log.d(LOG_TAG, "error parse device id");
                    }

                    if (deviceIdFromTheTag == null || deviceIdFromTheTag != mDeviceModel.getDeviceId()) {
                        errorStatus = WriteErrorStatus.WRONG_DEVICE;
                    } else {

                        // Both writers are chosen by the id read from the tag, which equals the
                        // model's id at this point.
                        mDataWritter = CommonUtils.getDataWriter(deviceIdFromTheTag);

                        settingWriter = SettingsWriterFactory.getSettingsWritter(deviceIdFromTheTag);

                        boolean saveSettings = settingWriter.save(mDeviceModel,mTag, mDataWritter, mWriteStatusChangeListener);

                        if (!saveSettings) {
                            errorStatus = WriteErrorStatus.ERROR_WHILE_SAVING_SETTINGS;

                            // For PCZ_528 the writer's canEncode flag turns a save failure into
                            // WRONG_PIN; the cast expects the factory to return a
                            // PCZ528SettingWriter for this id.
                            if(mDeviceModel.getDeviceId() == CommonUtils.PCZ_528_ID) {
                                if(!((PCZ528SettingWriter)settingWriter).canEncode) {
                                    errorStatus = WriteErrorStatus.WRONG_PIN;
                                }
                            }
                            return null;
                        }

                        // PCZ_527 and PCZ_528 finish after the settings; record lists and the
                        // count block are written only for other ids.
                        if (mDeviceModel.getDeviceId() == CommonUtils.PCZ_527_ID) {
                            return null;
                        }

                        if (mDeviceModel.getDeviceId() == CommonUtils.PCZ_528_ID) {
                            return null;
                        }

                        // Without resume both channels start at 0 and the fresh BlocksCount is not
                        // read; with resume, a stored count of 0 also starts that channel at 0.
                        BlocksCount blocksCount = mStartWriteFromLastSuccessIndex ? ReaderUtils.getSavedEndIndexFromLastWrite(mTag, mDeviceModel) : new BlocksCount();
                        int lastSuccessIndex1 = 0;
                        if (mStartWriteFromLastSuccessIndex && blocksCount.getChannel1() != 0) {
                            lastSuccessIndex1 = blocksCount.getChannel1();
                        }
                        // Channel 2 is written even if channel 1 stopped on a failed record;
                        // errorStatus keeps that error, and the counts stored afterwards are what
                        // each channel reached.
                        int successCount1 = saveBlocks(mDeviceModel.getRecords(), lastSuccessIndex1, CommonUtils.RECORD_CHANNEL1_START_INDEX);

                        int lastSuccessIndex2 = 0;
                        if (mStartWriteFromLastSuccessIndex && blocksCount.getChannel2() != 0) {
                            lastSuccessIndex2 = blocksCount.getChannel2();
                        }
                        int successCount2 = saveBlocks(mDeviceModel.getRecordsSecond(), lastSuccessIndex2, CommonUtils.RECORD_CHANNEL2_START_INDEX);

                        mDataToWrite = CommonWriterUtils.convertSavedBlocksCount(successCount1, successCount2, mDeviceModel.getDeviceId());
                        mAddressStart = new byte[]{0, 9};
                        mCrcUtils.addSettingCrc(mDataToWrite, mAddressStart, mDeviceModel.getDevice());
                        if (!blockWriter.saveBlock(mWriteSingleBlockAnswer, mTag, mAddressStart, mDataToWrite)) {
                            errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS;
                        }

                    }
                } else {
                    errorStatus = WriteErrorStatus.ERROR_WHILE_SAVING_SETTINGS;
                }

            }
            return null;
        }

        /**
         * Writes one channel's records from list index lastSuccessIndex and returns how many slots
         * the channel has reached. Positions are 1-based, so a record's slot address is bias + pos
         * - 1. The resume value serves at once as list index, starting count and last saved
         * position.
         */
        private int saveBlocks(List<RecordModel> records, int lastSuccessIndex, int bias) {
            int successCount = lastSuccessIndex;
            int recordsCount = records.size();
            int lastSavedPosition = lastSuccessIndex;
            // Sorts the caller's list in place, so the model's own list order changes and the
            // resume index refers to this sorted order.
            Collections.sort(records, RecordModel.DESCENDING_POS_COMPARATOR);
            for (int i = lastSuccessIndex; i < recordsCount; i++) {
                passwordTries = 0;
                mWriteSingleBlockAnswer = null;
                RecordModel rm = records.get(i);
                // Slots between the last saved position and this record get empty records:
                // lastSavedPosition 2 and pos 5 writes empties at slots 2 and 3 (positions 3 and
                // 4), then the record at bias + 4. A pos at or below lastSavedPosition fills
                // nothing.
                int posDiff = rm.getPos() - lastSavedPosition;
                if (posDiff > 0) {
                    for (int a = lastSavedPosition; a < rm.getPos() - 1; a++) {
                        writeEmptyRecord(bias, a);
                        successCount++;
                    }
                }

                // A record with no days object or no day checked is written as an empty record in
                // its slot, but it still counts and moves lastSavedPosition.
                if (rm.getDays() != null && rm.getDays().isCheckedSomeDays()) {
                    int address = rm.getPos() - 1 + bias;
                    mAddressStart = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(address);
                    mDataToWrite = new byte[4];
                    // Progress is the share of list indexes done: i = 3 of 12 records reports 25.
                    // This call runs on the worker thread.
                    mWriteStatusChangeListener.onProgressChange((int) ((float) (i) / recordsCount * 100));
                    Log.d(LOG_TAG, " saving position " + rm.getPos() + ", first address address: " + address);

                    mDataToWrite = mDataWritter.decodeRecord(mDeviceModel.getDevice(), rm, mAddressStart);
                    boolean recordSaved = blockWriter.saveBlock(mWriteSingleBlockAnswer, mTag, mAddressStart, mDataToWrite);
                    // A failed record write ends this channel and returns the count so far,
                    // without this record.
                    if (!recordSaved) {
                        errorStatus = WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS;
                        return successCount;
                    }
                    successCount++;
                    lastSavedPosition = rm.getPos();
                } else {
                    writeEmptyRecord(bias, rm.getPos() - 1);
                    successCount++;
                    lastSavedPosition = rm.getPos();
                }
            }
            return successCount;
        }


        /**
         * Writes an empty record into slot i, which is position i + 1 at address bias + i. PCZ_529
         * encodes a default RecordModel; other devices encode one built with no days.
         */
        private void writeEmptyRecord(int bias, int i) {
            int address = bias + i;
            Log.d(LOG_TAG, "writeEmptyRecord(), pos: " + (i + 1) + ", first address address: " + address);
            mAddressStart = CommonWriterUtils.ConvertIntTo2bytesHexaFormat(address);
            if (mDeviceModel.getDeviceId() == CommonUtils.PCZ_529_ID) {
                mDataToWrite = mDataWritter.decodeRecord(mDeviceModel.getDevice(), new RecordModel(), mAddressStart);
                blockWriter.saveBlock(mWriteSingleBlockAnswer, mTag, mAddressStart, mDataToWrite);
            } else {
                mDataToWrite = mDataWritter.decodeRecord(mDeviceModel.getDevice(), new RecordModel(false, 0, new RecordDays(), false, false), mAddressStart);
                blockWriter.saveBlock(mWriteSingleBlockAnswer, mTag, mAddressStart, mDataToWrite);
            }

        }

        /**
         * Runs on the main thread; a set errorStatus is reported instead of onWriteFinished.
         */
        private void onPostExecute() {
            if (errorStatus != null) {
                mWriteStatusChangeListener.onError(errorStatus);
            } else {
                mWriteStatusChangeListener.onWriteFinished();
            }
        }
    }

    /**
     * Sends a first command until the tag answers with status 0 or 1, reads two bytes of that
     * reply to choose a path, then sends a block command and returns its reply as soon as its
     * first byte is 0. If no stage succeeds, the last reply held is returned, which can still be
     * the 0xAA placeholder.
     */
    public static byte[] SendGetSystemInfoCommandCustom(Tag tag) {

        int nbr = 1;
        int transceiveCount = 0;
        // 0xAA (-86) marks that no reply has arrived; the loops below keep trying while it is
        // present.
        byte[] answer = {-86};
        byte[] getSystemInfoCommand = {38, 1, 0};
        // nbr starts at 1 and grows with each exception, so the fourth exception returns the
        // current answer. A reply whose first byte is neither 0 nor 1 repeats the exchange without
        // changing nbr.
        while (nbr != 0) {
            try {
                NfcV NFCTAG = NfcV.get(tag);
                NFCTAG.close();
                NFCTAG.connect();
                answer = NFCTAG.transceive(getSystemInfoCommand);
                NFCTAG.close();
                byte statusByte = answer[0];
                if ((statusByte == 0x00) || (statusByte == 0x01))
                    nbr = 0;
            } //Permet de gérer les erreurs de connexion
            catch (Exception e) {
                nbr++;
                if (nbr >= 5)
                    return answer;
            }
        }


        int dataStartIndex = 1;

        int informationFlag = 0;

        boolean hasSecurityInformation = false;
        // Byte 9 is read only when the reply is long enough; a shorter reply counts as 0 and
        // leaves informationFlag at 0.
        byte indicator = answer.length > dataStartIndex + 8 ? answer[dataStartIndex + 8] : 0;
        if (indicator == (byte) 0xE0) {
            hasSecurityInformation = true;
        }

        if (hasSecurityInformation == true) {
            // Always true here, since the loop above only exits with nbr 0 and every other exit
            // returns.
            if (nbr == 0) {

                if (answer[dataStartIndex + 7] == 2) {

                    // answer[7] is a signed byte widened to int, so the (byte) 0xF8 to 0xFB range
                    // matches -8 to -5.
                    int numeroBloc = answer[dataStartIndex + 6];

                    if (((numeroBloc >= 4) && (numeroBloc <= 7))
                            || ((numeroBloc >= 20) && (numeroBloc <= 23))
                            || ((numeroBloc >= 32) && (numeroBloc <= 35))
                            || ((numeroBloc >= 40) && (numeroBloc <= 43))
                            || ((numeroBloc >= 44) && (numeroBloc <= 47))
                            || ((numeroBloc >= 64) && (numeroBloc <= 67))
                            || ((numeroBloc >= 0x44) && (numeroBloc <= 0x47))
                            || ((numeroBloc >= 0x48) && (numeroBloc <= 0x4B))
                            || ((numeroBloc >= 0x4C) && (numeroBloc <= 0x4F))
                            || ((numeroBloc >= 0x50) && (numeroBloc <= 0x53))
                            || ((numeroBloc >= 0x54) && (numeroBloc <= 0x57))
                            || ((numeroBloc >= 0x58) && (numeroBloc <= 0x5B))
                            || ((numeroBloc >= 0x5C) && (numeroBloc <= 0x5F))
                            || ((numeroBloc >= 0x60) && (numeroBloc <= 0x63))
                            || ((numeroBloc >= 0x64) && (numeroBloc <= 0x67))
                            || ((numeroBloc >= 0x6C) && (numeroBloc <= 0x6F))
                            || ((numeroBloc >= (byte) 0xF8) && (numeroBloc <= (byte) 0xFB))
                    ) {
                        informationFlag = 3;
                    }
                } else {
                    // When answer[8] is not 2 the flag is set without testing answer[7].
                    informationFlag = 3;
                }
            }
        }
        byte[] blockAnswer = {(byte) 0xAA};

        byte[] blockCommand = new byte[]{10, 43};

        int tries = 0;
        int maxTries = 5;


        // With flag 3 only {10, 43} is tried, at most six sends (transceiveCount 0 to 5) and two
        // exceptions, and the connection stays open after each send. Otherwise {10, 43} is tried
        // first and {2, 43} second, each closing the connection.
        if (informationFlag == 3) {
            while (((blockAnswer == null) || (blockAnswer[0] == -86)) && (tries <= 1) && (transceiveCount <= maxTries)) {
                transceiveCount++;
                try {
                    NfcV NFCTAG = NfcV.get(tag);
                    NFCTAG.close();
                    NFCTAG.connect();
                    blockAnswer = NFCTAG.transceive(blockCommand);

                    if (blockAnswer[0] == 0)
                        return blockAnswer;
                } catch (Exception e) {
                    tries++;
                }
            }
        } else {
            while (((blockAnswer == null) || (blockAnswer[0] == -86)) && (tries <= 1)) {
                try {
                    NfcV NFCTAG = NfcV.get(tag);
                    NFCTAG.close();
                    NFCTAG.connect();
                    blockAnswer = NFCTAG.transceive(blockCommand);
                    NFCTAG.close();
                    if (blockAnswer[0] == 0)
                        return blockAnswer;
                } catch (Exception e) {
                    tries++;
                }
            }
            // The second loop runs only if blockAnswer is still null or 0xAA, which means the
            // first loop ended on two exceptions; a non-zero reply from the first command skips it
            // and is returned.
            blockCommand = new byte[]{2, 43};
            tries = 0;
            while (((blockAnswer == null) || (blockAnswer[0] == -86)) && (tries <= 1)) {
                try {
                    NfcV NFCTAG = NfcV.get(tag);
                    NFCTAG.close();
                    NFCTAG.connect();
                    blockAnswer = NFCTAG.transceive(blockCommand);
                    NFCTAG.close();
                    if (blockAnswer[0] == 0)
                        return blockAnswer;
                } catch (Exception e) {
                    tries++;
                }
            }
        }

        return blockAnswer;
    }

    /**
     * Valid only when the first byte is 0 and the reply has at least 12 bytes: a 15-byte reply
     * starting with 0 passes, the one-byte {0xAA} placeholder fails. answer must be non-null and
     * non-empty. Bytes 9 down to 2 are copied into uid in reverse order.
     */
    public boolean DecodeGetSystemInfoResponse(byte[] answer) {
        boolean valid = false;
        int datastartindex = 1;
        if ((answer[datastartindex - 1] == 0x00) && (answer.length >= 4 + 8)) {
            valid = true;
            byte[] uid = new byte[8];
            for (int Ctr = 1; Ctr <= 8; Ctr++) {
                uid[Ctr - 1] = answer[10 - Ctr];
            }
        }
        return valid;
    }

    /**
     * Upper-cases with the default locale and replaces each character outside 0-9 and A-F with
     * 'F', keeping the length: "1g2z" becomes "1F2F".
     */
    public static String castHexKeyboard(String entrystring) {
        //Pour ne prendre en compte que les caractères hexa
        char[] c = null;
        entrystring = entrystring.toUpperCase(Locale.getDefault());
        c = entrystring.toCharArray();
        String finalstring = "";
        for (int i = 0; i < entrystring.length(); i++) {
            boolean isHex0To5 = (c[i] == 0x30) || (c[i] == 0x31) || (c[i] == 0x32) || (c[i] == 0x33) || (c[i] == 0x34) || (c[i] == 0x35);
            boolean isHex6ToB = (c[i] == 0x36) || (c[i] == 0x37) || (c[i] == 0x38) || (c[i] == 0x39) || (c[i] == 0x41) || (c[i] == 0x42);
            boolean isHexCToF = (c[i] == 0x43) || (c[i] == 0x44) || (c[i] == 0x45) || (c[i] == 0x46);
            if (!(isHex0To5 || isHex6ToB || isHexCToF)) {
                c[i] = 0x46;
                finalstring += c[i];
            } else
                finalstring += c[i];
        }
        return finalstring;
    }

    /**
     * Removes spaces, then left-pads with '0' up to maxlength: "1 2" with 4 gives "0012". A
     * four-character result is returned whatever maxlength is, and longer strings are not cut.
     */
    public static String StringForceDigit(String TheString, int maxlength) {
        TheString = TheString.replaceAll(" ", "");
        int len = TheString.length();
        if (len == 4)
            return TheString;
        if (len < maxlength) {
            while (len != maxlength) {
                TheString = "0" + TheString;
                len++;
            }
        }
        return TheString;
    }


    /**
     * Reads four hex digits as high byte then low byte: "01FF" gives 1 * 256 + 255 = 511, and
     * characters past the fourth are ignored. With two or fewer characters only the first two are
     * parsed, so one or three characters throw StringIndexOutOfBoundsException; non-hex text
     * throws NumberFormatException.
     */
    public static int ConvertStringToInt(String TheString) {
        int lenTStr = TheString.length();
        int ValRet = 0;
        if (lenTStr > (2)) {
            int pair = 0;
            String SplitStr = TheString.substring(pair + 0, pair + 2);
            int m = Integer.parseInt(SplitStr, 16);
            pair = 2;
            SplitStr = TheString.substring(pair + 0, pair + 2);
            int L = Integer.parseInt(SplitStr, 16);
            ValRet = L + m * 256;
        } else
            ValRet = Integer.parseInt(TheString.substring(0, 2), 16);
        return ValRet;
    }

    /**
     * Each byte becomes two lowercase hex digits and a trailing space, with negatives shifted by
     * 256: {-1, 5, 26} gives "ff 05 1a ".
     */
    public static String ConvertHexByteArrayToString(byte[] value) {
        String datas = "";
        int i = 0;
        for (i = 0; i < value.length; i++) {
            if (value[i] < 0)
                datas += Integer.toString(256 + value[i], 16) + " ";
            else if (value[i] <= 0xF)
                datas += "0" + Integer.toString(value[i], 16) + " ";
            else
                datas += Integer.toString(value[i], 16) + " ";
        }
        return datas;
    }

    /**
     * Joins the bytes from ConvertIntTo2bytesHexaFormat into one hex string with the spaces
     * removed.
     */
    public static String ConvertIntToHexFormatString(int value) {
        return ConvertHexByteArrayToString(CommonWriterUtils.ConvertIntTo2bytesHexaFormat(value)).replaceAll(" ", "");
    }

    /**
     * Pads the input to four hex digits, parses it and caps it at "512" read the same way, that is
     * 0x0512 = 1298: "FFFF" (65535) is capped at 1298, "1A" stays 26. The result is turned back
     * into hex and upper-cased.
     */
    public static String FormatStringAddressStart(String TheString) {
        String addressmax = "512";
        TheString = StringForceDigit(TheString, 4);
        int Value = ConvertStringToInt(TheString);
        int AddressValue = ConvertStringToInt(StringForceDigit(addressmax, 4));
        int LimitAt = 0;
        if (Value > AddressValue)
            LimitAt = AddressValue;
        else
            LimitAt = Value;
        return ConvertIntToHexFormatString(LimitAt).toUpperCase(Locale.getDefault());
    }

    /**
     * Turns the first four characters, after upper-casing and removing spaces, into two bytes:
     * "12ab" gives {0x12, 0xAB}. A character outside 0-9 and A-F adds 0 for its digit, and fewer
     * than four characters throw ArrayIndexOutOfBoundsException.
     */
    public static byte[] ConvertStringToHexBytes(String TheString) {
        char[] l = null;
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        byte[] bytes = {0x00, 0x00};
        TheString = TheString.toUpperCase(Locale.getDefault()).replaceAll(" ", "");
        l = TheString.toCharArray();
        int m = 0x00;
        for (int j = 0; j <= 1; j++) {
            for (int i = 0; i <= hex.length - 1; i++) {
                if (l[j] == hex[i]) {
                    switch (j) {
                        case 0:
                            m += i * 16;
                            // Setting i to the last index ends the inner search right after a
                            // match.
                            i = hex.length - 1;
                            break;
                        case 1:
                            m += i;
                            i = hex.length - 1;
                            break;
                    }
                }
            }
        }
        bytes[0] = (byte) m;

        m = 0x00;
        for (int j = 2; j <= 3; j++) {
            for (int i = 0; i <= hex.length - 1; i++) {
                if (l[j] == hex[i]) {
                    switch (j) {
                        case 2:
                            m += i * 16;
                            i = hex.length - 1;
                            break;
                        case 3:
                            m += i;
                            i = hex.length - 1;
                            break;
                    }
                }
            }
        }
        bytes[1] = (byte) m;

        return bytes;
    }

    /**
     * Sends the command until the reply's first byte is 0 or 1. One exception (nbr going from 1 to
     * 2) ends the loop and returns the last answer, which is still the {0xFF} placeholder if
     * nothing arrived. Other reply values cause a resend, and the connection stays open
     * afterwards.
     */
    public byte[] SendPresentPasswordCommand(Tag tag, byte passwordtype, byte[] digits) {
        int nbr = 1;
        // the password bytes are fixed in the command, digits is not read
        byte[] command = {(byte) 0x02, (byte) 0xB3, (byte) 0x02, passwordtype, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
        byte[] answer = {(byte) 0xFF};

        mWriteStatusChangeListener.onProgressChange(0);

        while (nbr != 0) {
            try {
                NfcV NFCTAG = NfcV.get(tag);
                NFCTAG.close();
                NFCTAG.connect();
                answer = NFCTAG.transceive(command);
                if ((answer[0] == 0x00) || (answer[0] == 0x01))
                    nbr = 0;
            } //Permet de gérer les erreurs de connexion
            catch (Exception e) {
                nbr++;
                if (nbr == 2) {
                    nbr = 0;
                }
            }
        }
        return answer;
    }

    /**
     * Must be set before writeData. onProgressChange is called from the worker thread, while
     * onError and onWriteFinished arrive on the main thread.
     */
    public void setmWriteStatusChangeListener(WriteStatusChangeListener mWriteStatusChangeListener) {
        this.mWriteStatusChangeListener = mWriteStatusChangeListener;
    }
}
