/*
 * Chip kinds a tag is classified as; UNKNOWN means no match.
 */
package pl.com.fenvovex.clockprogramer.shared

enum class DeviceType {
    UNKNOWN, ST25, M24
}
