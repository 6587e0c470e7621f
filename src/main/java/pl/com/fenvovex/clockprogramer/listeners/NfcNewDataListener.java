/*
 * Receives a DeviceModel read over NFC, the outcome of a write, or an error.
 */
package pl.com.fenvovex.clockprogramer.listeners;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public interface NfcNewDataListener {
    void onNfcNewDataListener(DeviceModel deviceModel);

    void onNfcNewWriteListener(boolean success);

    void onError();
}
