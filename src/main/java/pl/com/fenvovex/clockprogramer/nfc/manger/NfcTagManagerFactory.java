/*
 * Creates NfcTagManager instances, always as NfcTagManagerShared, built from the given activity
 * and write flag.
 */
package pl.com.fenvovex.clockprogramer.nfc.manger;

import android.app.Activity;

public class NfcTagManagerFactory {
	public static NfcTagManager create(Activity activity, boolean write) {
		return new NfcTagManagerShared(activity, write);
	}
}
