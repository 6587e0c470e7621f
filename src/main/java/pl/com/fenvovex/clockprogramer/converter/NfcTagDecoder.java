/*
 * Reads a clock's whole memory from an NFC-V tag and turns it into a DeviceModel; a static helper
 * reads any range of blocks. decode cancels any earlier read and runs ReadAsyncTask. That task
 * reads the memory on a single worker thread, splits it into blocks, rejects unsupported device
 * ids and fills the model from fixed block indices. PCZ_527_ID and PCZ_528_ID models go to their
 * own encoders; the other ids get configuration fields and, for some ids, records. Progress,
 * errors and the PIN request reach the listener on the worker thread, while the final model is
 * posted to the main thread and also stored in PczConfiguratorApp.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.converter.utils.ConfigurationBlockAddress;
import pl.com.fenvovex.clockprogramer.converter.utils.ReaderUtils;
import pl.com.fenvovex.clockprogramer.external.ExternalNfcDecoder;
import pl.com.fenvovex.clockprogramer.listeners.DecodeErrorStatus;
import pl.com.fenvovex.clockprogramer.listeners.DecoderTagResultListener;
import pl.com.fenvovex.clockprogramer.listeners.ReadRecordStatusListener;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.utils.ConvertUtils;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

public class NfcTagDecoder{

    /**
     * The latest read; decode and stopRead cancel it before anything new starts.
     */
    private ReadAsyncTask readAsyncTask;

    public NfcTagDecoder() {
    }

    /**
     * Must be set before decode, since the worker calls it for progress and errors without a null
     * check.
     */
    private DecoderTagResultListener mDecoderListener;

    public void setDecoderTagResultListener(DecoderTagResultListener decoderListener) {
        this.mDecoderListener = decoderListener;
    }

   

    public void decode(final Tag nfcTag) {
        // Removes a result still pending from the previous tag before the new read starts.
        stopRead();
        readAsyncTask = new ReadAsyncTask(nfcTag);
        readAsyncTask.execute();
    }

    /**
     * Does nothing if no read was ever started.
     */
    public void stopRead(){
       if(readAsyncTask!=null) readAsyncTask.cancel();
    }

    
    /**
     * Runs doInBackground on its own executor and posts onPostExecute through a main-looper
     * Handler, so the final result is delivered on the main thread.
     */
    private class ReadAsyncTask {
        /**
         * execute shuts this first executor down through cancel and replaces it with a fresh one.
         */
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        /**
         * The pending delivery, kept so cancel can remove it from the Handler queue.
         */
        Runnable runnable = null;

        private final Tag tag;

        public ReadAsyncTask(Tag tag) {
            this.tag = tag;
        }

        /**
         * Wykonuje zadanie
         */
        public void execute() {
            cancel();
            executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {

                // Null means the failure was already reported through the listener.
                final DeviceModel result = doInBackground();

                runnable = () -> onPostExecute(result);
                handler.post(runnable);
            });
        }

        /**
         * Anuluje zadanie
         * <p>
         * Jeśli nie można anulować to pozwala mu dokończyć zadanie
         */
        public void cancel() {
            // Drops a result that was posted but has not yet run on the main thread.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            if (executor != null) {
                // shutdownNow interrupts the worker and rejects new work; nulling the field lets
                // execute create a new executor.
                executor.shutdownNow();
                executor = null;
            }
        }

        /**
         * @return DeviceModel result or null if an error occurred
         */
        private DeviceModel doInBackground() {
            byte[] resultByte = null;
            DeviceModel device = new DeviceModel();

            // Counts read attempts. The loop tries at most 11 times (count 0 to 10) while there is
            // no answer or its status byte is 0x01.
            long ReadMultipleBlockCommandCount = 0;
            // If response blockIndex[0] == 1  than recode and send again to max 10

            int blocksCount = 0x200;

            while ((resultByte == null || resultByte[0] == (byte) 0x01)
                    && ReadMultipleBlockCommandCount <= 10) {

                byte[] bNbOfBlockToRead = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(blocksCount);
                Log.d("bNbOfBlockToRead", "bNbOfBlockToRead[0] - " + Integer.toHexString(bNbOfBlockToRead[0]));
                Log.d("bNbOfBlockToRead", "bNbOfBlockToRead[1] - " + Integer.toHexString(bNbOfBlockToRead[1]));
                // Reads blocksCount blocks starting at block 0; the listener is passed along as
                // well.
                resultByte = ExternalNfcDecoder.SendReadMultipleBlockCommandCustom2(tag,
                        ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(0), bNbOfBlockToRead, mDecoderListener);

                ReadMultipleBlockCommandCount++;
            }

            // Status 0x01 after the last attempt, or an answer shorter than 9 bytes, is reported
            // as GENERAL.
            if (resultByte[0] == (byte) 0x01 || resultByte.length < 9) {
                mDecoderListener.onError(DecodeErrorStatus.GENERAL);
                return null;
            }

            // Each list entry is one block, read below as a big-endian four-byte word. The word in
            // block 0 is what getDeviceId turns into the device id.
            List<byte[]> buffersList = ReaderUtils.buildArrayValueBlocks(resultByte, blocksCount);
            int serialNumber = ByteBuffer.wrap(buffersList.get(0)).order(ByteOrder.BIG_ENDIAN).getInt();
            int device_id = ReaderUtils.getDeviceId(serialNumber);
            device.setDevice(ReaderUtils.convertBytesToDevice(device_id));
            device.setDeviceId(device_id);

            // Only these eight ids go on. Any other id is reported as DEVICE_NOT_SUPPORTED, and
            // the null return means onPostExecute delivers nothing.
            if (device.getDeviceId() != CommonUtils.PCZ_521_ID && device.getDeviceId() != CommonUtils.PCZ_522_ID &&
                    device.getDeviceId() != CommonUtils.PCZ_529_ID && device.getDeviceId() != CommonUtils.PCZ_524_ID
                    && device.getDeviceId() != CommonUtils.PCZ_525_ID && device.getDeviceId() != CommonUtils.PCZ_526_ID
                    && device.getDeviceId() != CommonUtils.PCZ_527_ID && device.getDeviceId() != CommonUtils.PCZ_528_ID) {
                mDecoderListener.onError(DecodeErrorStatus.DEVICE_NOT_SUPPORTED);
                return null;
            }

            // Steps are measured against the block count, so with 512 blocks steps 1 to 10 report
            // only 0 or 1 percent.
            setDecodeProgress(1, buffersList.size());

            byte[] softByte0 = buffersList.get(0);
            // The second byte of block 0, unsigned, counts tenths: 0x0C is 12 and gives "1.2". The
            // replace turns a locale's decimal comma into a dot.
            int versionTenths = (softByte0[1] & 0xFF);
            float softVersion = versionTenths * 0.1f;
            device.setSoftVersion(String.format("%.1f", softVersion).replace(",", "."));

            setDecodeProgress(2, buffersList.size());
            byte[] serialNumberBytes = buffersList.get(1);
            // Shown as a positive number, so a word read as -5 becomes "5".
            device.setSerialNumber(String.valueOf(Math.abs(ConvertUtils.getIntFromFourBytes(serialNumberBytes))));

            setDecodeProgress(3, buffersList.size());

            // Block 2 holds year, month and day in its first three bytes. Month and day get a
            // leading zero below 10, so year 5, month 3 and day 14 give "5-03-14".
            int dateProduction = ByteBuffer.wrap(buffersList.get(2)).order(ByteOrder.BIG_ENDIAN).getInt();
            int month = (0x00FF0000 & dateProduction) >> 16;
            int day = (0x0000FF00 & dateProduction) >> 8;
            int year = (0xFF000000 & dateProduction) >> 24;
            device.setDateProduction(String.valueOf(year + "-" +
                    (month < 10 ? "0" + month : month) + "-" +
                    (day < 10 ? "0" + day : day)));

          

            setDecodeProgress(4, buffersList.size());
            int contrast = wrapBlock24(buffersList, 6);
            device.setContrast(contrast);

            setDecodeProgress(5, buffersList.size());

            ReaderUtils.readState(buffersList,device);
            setDecodeProgress(6, buffersList.size());

            // Summer is on only when the top three bytes of block 8 read as exactly 1, as in 00 00
            // 01 xx.
            device.setSummer(ByteBuffer.wrap(buffersList.get(8)).order(ByteOrder.BIG_ENDIAN).getInt() >> 8 == 1);

            setDecodeProgress(7, buffersList.size());


            ReaderUtils.readMode(buffersList,device);

            // Korekcja czasu
            setDecodeProgress(8, buffersList.size());


            int correctionTime = wrapBlock24(buffersList, 7);
            device.setCorrectionTime(correctionTime);

            setDecodeProgress(9, buffersList.size());

            // DST
            int dst = ByteBuffer.wrap(buffersList.get(3)).order(ByteOrder.BIG_ENDIAN).getInt() >> 8;
            device.setDst(dst);

            setDecodeProgress(10, buffersList.size());
            // A PCZ_527_ID device is finished by its encoder, and the configuration and record
            // reading below is skipped.
            if (device.getDeviceId() == CommonUtils.PCZ_527_ID) {
                Pcz527ModelEncoder encoder = new Pcz527ModelEncoder();
                DeviceModel device527 = encoder.encode(device, buffersList);
                PczConfiguratorApp.setDeviceModel(device527);
                return device527;
            }

            if (device.getDeviceId() == CommonUtils.PCZ_528_ID) {
                Pcz528ModelEncoder encoder = new Pcz528ModelEncoder();
                // If the encoder cannot decode these blocks, the listener is asked for a PIN from
                // this worker thread. The partly filled model, which is not stored, is still
                // returned to onPostExecute.
                if (encoder.canEncode(device, buffersList)) {
                    device = encoder.encode(device, buffersList);
                    PczConfiguratorApp.setDeviceModel(device);
                } else {
                    mDecoderListener.onPinRequired(device, buffersList);
                }
                return device;
            }

            // The remaining ids (521, 522, 524, 525, 526, 529) read their settings from the block
            // indices in ConfigurationBlockAddress.
            device.setCountryEnum(CountryEnum.valueOf(wrapBlock(buffersList, ConfigurationBlockAddress.COUNTRY_CODE)));
            // The stored town code is zero-based: a block value of 0 gives town 1.
            device.setTownCode(wrapBlock(buffersList, ConfigurationBlockAddress.TOWN_CODE) + 1);

            int programmeOnMode = wrapBlock(buffersList, ConfigurationBlockAddress.ON_MODE);
            device.getPower().setOnMode(OnMode.valueOf(programmeOnMode));

            int programmeOnModeUnit = wrapBlock(buffersList, ConfigurationBlockAddress.ON_MODE_UNIT);
            device.getPower().setOnModeUnit(OnOffModeUnit.valueOf(programmeOnModeUnit));

            int programmeOnValue = wrapBlock24(buffersList, ConfigurationBlockAddress.ON_VALUE);
            device.getPower().setOnValue(programmeOnValue);


            int programmeOffMode = wrapBlock(buffersList, ConfigurationBlockAddress.OFF_MODE);
            device.getPower().setOffMode(OffMode.valueOf(programmeOffMode));

            int programmeOffModeUnit = wrapBlock(buffersList, ConfigurationBlockAddress.OFF_MODE_UNIT);
            device.getPower().setOffModeUnit(OnOffModeUnit.valueOf(programmeOffModeUnit));

            int programmeOffValue = wrapBlock24(buffersList, ConfigurationBlockAddress.OFF_VALUE);
            device.getPower().setOffValue(programmeOffValue);


            int longitudeDegree = wrapBlock24(buffersList, ConfigurationBlockAddress.LONG_DEG);
            device.setLongDeg(longitudeDegree);


            int longitudeMinute = wrapBlock24(buffersList, ConfigurationBlockAddress.LONG_MIN);
            device.setLongMin(longitudeMinute);


            int latitudeDegree = wrapBlock24(buffersList, ConfigurationBlockAddress.LAT_DEG);
            device.setLatDeg(latitudeDegree);

            int latitudeMinute = wrapBlock24(buffersList, ConfigurationBlockAddress.LAT_MIN);
            device.setLatMin(latitudeMinute);

            int utc = wrapBlock24(buffersList, ConfigurationBlockAddress.UTC);
            device.setUtc(utc);

            int p1On = wrapBlock(buffersList, ConfigurationBlockAddress.P1_ON);
            device.getPower().setP1On(p1On);

            int p1Off = wrapBlock(buffersList, ConfigurationBlockAddress.P1_OFF);
            device.getPower().setP1Off(p1Off);

            int p2On = wrapBlock(buffersList, ConfigurationBlockAddress.P2_ON);
            device.getPower().setP2On(p2On);

            int p2Off = wrapBlock(buffersList, ConfigurationBlockAddress.P2_OFF);
            device.getPower().setP2Off(p2Off);

            // Channel 2 reads its on and off values with wrapBlock, while channel 1 uses
            // wrapBlock24 for them.
            int secondOnMode = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_ON_Mode);
            device.getPowerSecond().setOnMode(OnMode.valueOf(secondOnMode));

            int secondOnModeUnit = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_ON_Unit);
            device.getPowerSecond().setOnModeUnit(OnOffModeUnit.valueOf(secondOnModeUnit));

            int secondOnValue = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_ON_Value);
            device.getPowerSecond().setOnValue(secondOnValue);

            int secondOffMode = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_OFF_Mode);
            device.getPowerSecond().setOffMode(OffMode.valueOf(secondOffMode));

            int secondOffModeUnit = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_OFF_Unit);
            device.getPowerSecond().setOffModeUnit(OnOffModeUnit.valueOf(secondOffModeUnit));

            int secondOffValue = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_OFF_Value);
            device.getPowerSecond().setOffValue(secondOffValue);

            int secondP1On = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_P1_ON);
            device.getPowerSecond().setP1On(secondP1On);

            int secondP1Off = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_P1_OFF);
            device.getPowerSecond().setP1Off(secondP1Off);

            int secondP2On = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_P2_ON);
            device.getPowerSecond().setP2On(secondP2On);

            int secondP2Off = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_P2_OFF);
            device.getPowerSecond().setP2Off(secondP2Off);

            // Stan kanału 2 (0 – OFF, 1 - ON)
            if (CommonUtils.PCZ_526_ID == device.getDeviceId()) {
                int secondPowerOn = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2);
                // Only the value 1 means on; any other value is off.
                device.setStateSecond(secondPowerOn == 1);

                // power on (0 = OFF, 1 = ON)
                int powerOn = wrapBlock(buffersList, ConfigurationBlockAddress.CHN1);
                device.setState(powerOn == 1);
            }

            // Tryb ręczny kanału 2
            if (CommonUtils.PCZ_526_ID == device.getDeviceId()) {
                int secondManualMode = wrapBlock(buffersList, ConfigurationBlockAddress.CHN2_AUTO);
                // The channel counts as manual when its auto flag is 0.
                device.setManualModeSecond(secondManualMode == 0);
            }

            // The end indexes saved by the last write limit how many records are read for each
            // channel.
            BlocksCount savedEndIndexFromLastWrite = ReaderUtils.getSavedEndIndexFromLastWrite(tag, device);

            int chanel1Index = savedEndIndexFromLastWrite.getChannel1();

            // Record reading reports its own progress, as readBlocks out of lastBlock, through the
            // same listener.
            ReadRecordStatusListener recordStatusListener = new ReadRecordStatusListener() {
                @Override
                public void onRead(int readBlocks, int lastBlock) {
                    setDecodeProgress(readBlocks, lastBlock);
                }
            };

            // Records are read only for 522 (both channels), 521 (channel 1) and 529 (channel 1,
            // its own reader); 524, 525 and 526 get no records here.
            if (CommonUtils.PCZ_522_ID == device.getDeviceId()) {
                device.setRecords(ReaderUtils.readRecords(buffersList, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, savedEndIndexFromLastWrite.getChannel1(), recordStatusListener));
                device.setRecordsSecond(ReaderUtils.readRecords(buffersList, 0, CommonUtils.RECORD_CHANNEL2_START_INDEX, savedEndIndexFromLastWrite.getChannel2(), recordStatusListener));
            } else if (CommonUtils.PCZ_521_ID == device.getDeviceId()) {
                device.setRecords(ReaderUtils.readRecords(buffersList, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, chanel1Index, recordStatusListener));
            } else if (CommonUtils.PCZ_529_ID == device.getDeviceId()) {
                device.setRecords(ReaderUtils.readPCZ529Records(buffersList, 0, CommonUtils.RECORD_CHANNEL1_START_INDEX, chanel1Index, recordStatusListener));
            }
            PczConfiguratorApp.setDeviceModel(device);
            return device;
        }

        
        /**
         * Reads the top three bytes of a block as one big-endian number, with the shift keeping
         * the sign of byte 0: 00 01 2C xx gives 300.
         */
        private int wrapBlock(List<byte[]> buffersList, int index) {
        	return ByteBuffer.wrap(buffersList.get(index)).order(ByteOrder.BIG_ENDIAN).getInt() >> 8;
		}
        
        /**
         * Reads bytes 1 and 2 of a block as a signed 16-bit number, with byte 3 shifted out: xx 01
         * 2C yy gives 300, and xx FF FE yy gives -2.
         */
        private int wrapBlock24(List<byte[]> buffersList, int index) {
        	byte[] three_bytes=new byte[]{buffersList.get(index)[1],buffersList.get(index)[2],buffersList.get(index)[3]};
            BigInteger b = new BigInteger(three_bytes);
                  
    	   return b.intValue()>>8;
		}

        /**
         * Integer percent, truncated: step 3 of 12 gives 25.
         */
        private void setDecodeProgress(int step, int total) {
            int progress = (int) (((float) step / total) * 100f);
            mDecoderListener.onTagDecodeProgressChange(progress);
        }



        /**
         * Runs on the main thread. A null result sends nothing, because the error was already
         * reported from the worker.
         */
        private void onPostExecute(DeviceModel result) {
            if (result != null) {
                // pin does not match the session pin: deliver nothing
                if (result.getDeviceId()==CommonUtils.PCZ_528_ID && result.getPin()!=0 && PczConfiguratorApp.getInstance().getPinSession()!=result.getPin()) return;
                mDecoderListener.onResult(result);
            }
        }

    }


    /**
     * Reads a count of four-byte blocks from a start block. It fetches whole groups of 32 blocks
     * from a start rounded down to a multiple of 32, then copies out the requested range. The
     * result is a status byte followed by four bytes per block.
     */
    public static byte[] readData(Tag tag, byte[] address2bytesFilesHexaFormat, byte[] nbOfBytesToReadHexaFormat) {

        // An empty count array, or a count below 1, returns the single status byte 0x01.
        if (nbOfBytesToReadHexaFormat.length < 1) {
            byte[] ResultForRespond = new byte[1];
            ResultForRespond[0] = (byte) 0x01;
            return ResultForRespond;

        }

        int nbOfBytesToRead = ExternalNfcDecoder.Convert2bytesHexaFormatToInt(nbOfBytesToReadHexaFormat);

        if (nbOfBytesToRead < 1) {
            byte[] ResultForRespond = new byte[1];
            ResultForRespond[0] = (byte) 0x01;
            return ResultForRespond;

        }

        int address2bytesFilesDecimal = ExternalNfcDecoder.Convert2bytesHexaFormatToInt(address2bytesFilesHexaFormat);
        // For example, start 45 becomes 32.
        address2bytesFilesDecimal = (address2bytesFilesDecimal / 32) * 32; // forcer le multiple de 32
        int nb_of_blocks_at_32_per_block = 0;
        // Whole groups from the rounded-down start, rounded up. For example, 33 from 0 needs 2
        // groups, and 10 from 30 needs 2 as well.
        int nbOfBytesFromGroupStart = nbOfBytesToRead + ExternalNfcDecoder.Convert2bytesHexaFormatToInt(address2bytesFilesHexaFormat) % 32;
        if (nbOfBytesFromGroupStart % 32 == 0) {

            nb_of_blocks_at_32_per_block = nbOfBytesFromGroupStart / 32;
        } else {

            nb_of_blocks_at_32_per_block = nbOfBytesFromGroupStart / 32 + 1;

        }

        byte[] startAddressBytes = ExternalNfcDecoder.ConvertIntTo2bytesHexaFormat(address2bytesFilesDecimal);
        boolean nfnReadTransceiveOK = true;

        byte[] BytesToRead = new byte[nb_of_blocks_at_32_per_block * 128 + 1]; // 1 status byte + 128 bytes per group of 32 blocks

        // Four bytes per requested block plus the status byte, so 10 blocks give 41 bytes.
        byte[] ReturnedData = new byte[nbOfBytesToRead * 4 + 1];
        byte[] MaxBlock = ExternalNfcDecoder.ConvertStringToHexBytes(ExternalNfcDecoder.StringForceDigit("01 ff", 4));

        byte[] twoBytesFirstBlockAddr;
        byte[] responseOfSendReadMultipleBlockCommand;
        int first2byteBlockNbr_MSB;
        int first2byteBlockNbr_LSB;
        for (int i_block = 0; i_block < nb_of_blocks_at_32_per_block; i_block++) {
            // The address bytes are signed in Java, so below they are lifted into 0..255 and the
            // group's address is recomputed. For start 0, group 9 covers block 288, which gives
            // MSB 1 and LSB 32.
            int startAddressMSB = startAddressBytes[0];
            int startAddressLSB = startAddressBytes[1];
            first2byteBlockNbr_MSB = startAddressMSB + (address2bytesFilesDecimal % 256 + i_block * 32) / 256;
            first2byteBlockNbr_LSB = startAddressLSB + i_block * 32 - first2byteBlockNbr_MSB * 256;
            if (startAddressMSB < 0) {
                startAddressMSB = 256 + startAddressMSB;
                first2byteBlockNbr_MSB = startAddressMSB + (address2bytesFilesDecimal % 256 + i_block * 32) / 256;
            }

            if (startAddressLSB < 0) {
                startAddressLSB = 256 + startAddressLSB;
                first2byteBlockNbr_LSB = startAddressLSB + i_block * 32 - first2byteBlockNbr_MSB * 256;

            }

            // A group is skipped, leaving its share of BytesToRead at zero, only when both of its
            // address bytes exceed those of MaxBlock.
            if (first2byteBlockNbr_LSB > MaxBlock[1] && first2byteBlockNbr_MSB > MaxBlock[0]) {

            } else {
                // two-byte address of the first block to read
                twoBytesFirstBlockAddr = new byte[]{(byte) first2byteBlockNbr_MSB, (byte) first2byteBlockNbr_LSB};

                responseOfSendReadMultipleBlockCommand = ExternalNfcDecoder.SendReadMultipleBlockCommand(tag, twoBytesFirstBlockAddr,
                        (byte) 0x1F);

                // Any nonzero status marks the whole read, so the returned status becomes 0xAF.
                if (responseOfSendReadMultipleBlockCommand[0] != (byte) 0x00) {
                    nfnReadTransceiveOK = false;
                }

                // Status 0x01 aborts the read and returns that group's raw answer.
                if (responseOfSendReadMultipleBlockCommand[0] == (byte) 0x01) {

                    return responseOfSendReadMultipleBlockCommand;

                }

                // The first group keeps its status byte at index 0. Later groups drop theirs and
                // append 128 bytes from i_block * 128 + 1, so group 2 starts at index 257. A short
                // answer stops the copy and leaves zeros.
                if (i_block == 0) {
                    for (int byteIndex = 0; byteIndex <= 128; byteIndex++) {

                        if (responseOfSendReadMultipleBlockCommand.length <= byteIndex) {
                            break;

                        }
                        BytesToRead[byteIndex] = responseOfSendReadMultipleBlockCommand[byteIndex];

                    }

                } else {
                    for (int byteIndex = 1; byteIndex <= 128; byteIndex++) {

                        if (responseOfSendReadMultipleBlockCommand.length <= byteIndex) {
                            break;

                        }
                        BytesToRead[byteIndex + (i_block * 128)] = responseOfSendReadMultipleBlockCommand[byteIndex];

                    }

                }

            } // 1st test MaxBlock

        }

        // The position of the requested start inside the first group.
        int address2bytesFilesDecimalLSB = ExternalNfcDecoder.Convert2bytesHexaFormatToInt(address2bytesFilesHexaFormat)
                % 32;

        // Skips lsb blocks of four bytes each. For start 35 and 2 blocks, lsb is 3 and one group
        // is read, so BytesToRead[13..20] (blocks 35 and 36) become ReturnedData[1..8].
        for (int curs = 1; curs <= nbOfBytesToRead * 4; curs++) {
            ReturnedData[curs] = BytesToRead[curs + (address2bytesFilesDecimalLSB * 4)];

        }

        // When every group answered 0x00, the first group's status byte is passed on.
        if (nfnReadTransceiveOK == true) {
            ReturnedData[0] = BytesToRead[0];

        } else {
            ReturnedData[0] = (byte) 0xAF;
        }

        return ReturnedData;
    }



}
