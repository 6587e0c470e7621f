/*
 * Mutable pair of per-channel counts, both zero by default, which the tag decoder uses as record
 * limits.
 */
package pl.com.fenvovex.clockprogramer.shared.converter

class BlocksCount(var channel1: Int = 0, var channel2: Int = 0)
