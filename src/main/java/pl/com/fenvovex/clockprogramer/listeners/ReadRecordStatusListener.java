/*
 * Reports progress while reading records, together with the current record count.
 */
package pl.com.fenvovex.clockprogramer.listeners;

public interface ReadRecordStatusListener {
    void onRead(int progress, int records);
}
