/*
 * Failure reasons passed to WriteStatusChangeListener.onError when a write fails.
 */
package pl.com.fenvovex.clockprogramer.shared

enum class WriteErrorStatus {
    WRONG_PASSWORD,
    ERROR_WHILE_WRITING_RECORDS,
    ERROR_WHILE_SAVING_SETTINGS,
    WRONG_DEVICE,
    WRONG_PIN
}
