/*
 * Writes one four-byte block to an NFC-V tag with a single-block write frame and judges the tag's
 * status byte. saveBlock resends the frame while the answer is missing or starts with 0x01.
 * isWriteSuccess then returns true only for an answer starting with 0x00.
 */
package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.util.Log;

public class BlockWriter {

	private final static String LOG_TAG = BlockWriter.class.getName();

	/**
	 * response is an earlier answer: null forces a send, while an answer not starting with 0x01
	 * skips sending and is judged as is. At most 11 sends are made (count 0 to 10).
	 */
	public boolean saveBlock(byte[] response, Tag tag, byte blockNumber[], byte[] value) {

		int transceiveCount = 0;
		while ((response == null || response[0] == 1) && transceiveCount <= 10) {
			response = SendWriteSingleBlockCommand(tag, blockNumber, value);
			transceiveCount++;
		}
		return isWriteSuccess(response);
	}


	private byte[] SendWriteSingleBlockCommand(Tag tag, byte blockNumber[], byte[] value) {
		byte[] bWriteSingleBlockCommand = new byte[8];

		bWriteSingleBlockCommand[0] = (byte) 0x0A; // FLAGS
		bWriteSingleBlockCommand[1] = (byte) 0x21; // WRITE SINGLE BLOCK
													// COMMAND
		bWriteSingleBlockCommand[2] = blockNumber[1]; // 2 bytes block number
		// The block number bytes go in swapped order, index 1 first; value must hold at least four
		// bytes.
		bWriteSingleBlockCommand[3] = blockNumber[0];
		bWriteSingleBlockCommand[4] = value[0];
		bWriteSingleBlockCommand[5] = value[1];
		bWriteSingleBlockCommand[6] = value[2];
		bWriteSingleBlockCommand[7] = value[3];

		for (int a = 0; a < bWriteSingleBlockCommand.length; a++)
			System.out.println("WriteSingleBlockFrame | "
					+ Integer.toHexString(bWriteSingleBlockCommand[a]));

		// Returned unchanged when the transceive throws, and isWriteSuccess reports 0xFF as a
		// failure.
		byte[] baResultData = new byte[] { (byte) 0xFF };

		int nb_retry = 1;
		while (nb_retry != 0) {
			try {
				NfcV nfcvTag = NfcV.get(tag);
				// Closing first lets connect start from a closed state.
				nfcvTag.close();
				nfcvTag.connect();
				baResultData = nfcvTag
						.transceive(bWriteSingleBlockCommand);

				if ((baResultData[0] == 0x00) || (baResultData[0] == 0x01)) {
					nb_retry = 0;
				} else {
					// Any other answer ends the loop too; isWriteSuccess reports it as a failure.
					break;
				}
			} catch (Exception e) {
				// nb_retry starts at 1, so the first exception makes it 2 and ends the loop: each
				// call makes one attempt.
				if (++nb_retry == 2)
					break;
			}
		}

		return baResultData;
	}

	private boolean isWriteSuccess(byte[] response) {
		if (response == null) {
			Log.e(LOG_TAG,"ERROR Write (No tag answer) " );
			return false;	
		}
		
		if (response[0] == (byte) 0x01) {
			Log.e(LOG_TAG,"ERROR Write 0x01" );
			return false;
		}

		if (response[0] == (byte) 0xFF) {
			Log.e(LOG_TAG,"ERROR Write 0xFF" );
			return false;
		}
		if (response[0] == (byte) 0x00) {
			Log.d(LOG_TAG,"Write Sucessfull");
			return true;
		}
		Log.e(LOG_TAG,"ERROR Write " );
		return false;
		
	}
	
}
