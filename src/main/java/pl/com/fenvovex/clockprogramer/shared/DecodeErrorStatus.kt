/*
 * Reasons a tag decode can fail, passed to DecoderTagResultListener.onError.
 */
package pl.com.fenvovex.clockprogramer.shared

enum class DecodeErrorStatus {
    GENERAL, DEVICE_NOT_SUPPORTED
}
