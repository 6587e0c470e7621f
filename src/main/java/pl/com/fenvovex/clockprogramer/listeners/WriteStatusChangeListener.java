/*
 * Tracks a device write through progress updates until it finishes or fails.
 */
package pl.com.fenvovex.clockprogramer.listeners;

public interface WriteStatusChangeListener {
    void onWriteFinished();

    void onProgressChange(int progress);

    void onError(WriteErrorStatus writeErrorStatus);
}
