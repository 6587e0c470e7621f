/*
 * Error kinds a tag decoder reports through DecoderTagResultListener.onError.
 */
package pl.com.fenvovex.clockprogramer.listeners;

public enum DecodeErrorStatus {
    GENERAL, DEVICE_NOT_SUPPORTED
}
