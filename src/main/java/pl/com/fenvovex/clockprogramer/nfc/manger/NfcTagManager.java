/*
 * Defines the NFC tag controls: switching between read and write modes, setting up with an
 * activity class, foreground dispatch, resume handling, passing in intents, and adding or removing
 * listeners for new data.
 */
package pl.com.fenvovex.clockprogramer.nfc.manger;

import android.app.Activity;
import android.content.Intent;

import pl.com.fenvovex.clockprogramer.listeners.NfcNewDataListener;

public interface NfcTagManager {

	// NFC methods
	void setWrite(boolean write);

	boolean isWriteMode();

	/**
	 * Returns a boolean reporting the setup result for the given activity class.
	 */
	boolean initNfcSource(Class<? extends Activity> activity);

	void stopRead();

	void setRead();

	void stopWrite();

	void enableForegroundDispatch();

	void disableForegroundDispatch();

	void onResume();

	void resolveIntent(Intent intent);

	void registerNfcNewDataListener(NfcNewDataListener listener);

	void unregisterNfcNewDataListener(NfcNewDataListener listener);

}
