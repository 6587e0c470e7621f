/*
 * Callbacks for turning a tag into a DeviceModel: separate read and decode progress, a final
 * result or error, and a PIN request that passes along the raw byte areas.
 */
package pl.com.fenvovex.clockprogramer.listeners;

import java.util.List;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public interface DecoderTagResultListener {
    void onResult(DeviceModel deviceModel);

    void onTagReadProgressChange(int progress);

    void onTagDecodeProgressChange(int progress);

    void onError(DecodeErrorStatus errorStatus);

    void onPinRequired(DeviceModel deviceModel, List<byte[]> areas);
}
