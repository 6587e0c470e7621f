/*
 * Reasons a write to the device can fail, passed to WriteStatusChangeListener.onError.
 */
package pl.com.fenvovex.clockprogramer.listeners;

public enum WriteErrorStatus {
    WRONG_PASSWORD, ERROR_WHILE_WRITING_RECORDS, ERROR_WHILE_SAVING_SETTINGS, WRONG_DEVICE, WRONG_PIN
}
