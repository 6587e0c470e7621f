/*
 * Actions the main screen sends to its host: new or cleared configuration, NFC write and read, and
 * a storage permission check.
 */
package pl.com.fenvovex.clockprogramer.listeners;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public interface MainViewListener {
    void onNewConfigurationClick();

    void onNewClearConf(int deviceId);

    void onWriteToPcz(DeviceModel deviceModel);

    void onReadFromPcz();

    boolean checkStoragePermission();
}
