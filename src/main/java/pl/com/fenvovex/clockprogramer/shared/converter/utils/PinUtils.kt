/*
 * Hashes a PIN to 24 bits: the low four bits of each used UTF-8 byte steer a shift-and-xor step
 * salted by a rising counter, and the pass repeats while the hash is zero.
 */
package pl.com.fenvovex.clockprogramer.shared.converter.utils

object PinUtils {
    @JvmStatic
    fun hashPin(pin: String): Int {
        val data = pin.encodeToByteArray()
        var hash = -2014015131
        var counter = 0
        do {
            // only the first four bytes of the pin take part in the hash
            for (index in 0 until 4) {
                // A PIN encoding to fewer than four bytes throws here.
                val b = data[index]
                for (j in 0..3) {
                    val next = if ((b.toInt() and (1 shl j)) != 0) {
                        (hash shl 1) xor (-1166741036 + ++counter) }
                    else {
                        (hash ushr 1) xor (-1849284016 * ++counter)
                    }
                    hash = next
                }
            }
        } while (hash == 0)
        return hash and 0xFFFFFF
    }
}
