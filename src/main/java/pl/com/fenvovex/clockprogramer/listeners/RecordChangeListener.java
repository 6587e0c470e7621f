/*
 * Notifies when a RecordModel is added, or when one is updated or deleted at a given list
 * position.
 */
package pl.com.fenvovex.clockprogramer.listeners;

import pl.com.fenvovex.clockprogramer.model.RecordModel;

public interface RecordChangeListener {
    void onNewRecordModel(RecordModel recordModel);

    void onUpdateRecordModel(RecordModel recordModel, int position);

    void onDeleteRecord(RecordModel recordModel, int position);
}
