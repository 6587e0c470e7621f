package pl.com.fenvovex.clockprogramer.shared

/**
 * Extensions function for reading 32 bit or 16 bit [Integer] numbers
 * @return integer numbers or throw runtime exception when invalid input array number
 */

fun ByteArray.toInt(): Int =
    when {
        // Big-endian; masking with 0xFF stops sign extension, so [0xFF, 0xFF] yields 65535, not
        // -1.
        this.size == 4 -> {
            this[0].toInt() and 0xFF shl 24 or
                    (this[1].toInt() and 0xFF shl 16) or
                    (this[2].toInt() and 0xFF shl 8) or
                    (this[3].toInt() and 0xFF)
        }
        this.size == 2 -> {
            this[0].toInt() and 0xFF shl 8 or (
                    this[1].toInt() and 0xFF)
        }
        else -> throw RuntimeException("Bad length for 24-byte array ")
    }

/**
 * Returns an Int from 0 to 65535 despite the name; [0x01, 0x02] gives 258.
 */
fun ByteArray.toShort(): Int =
    when {
        this.size == 2 -> {
            this[0].toInt() and 0xFF shl 8 or (
                    this[1].toInt() and 0xFF)
        }
        else -> throw RuntimeException("Bad length for 16-byte array ")
    }

/**
 * Index 0 is the least significant bit.
 */
fun Byte.isBitSet(index: Int): Boolean {
    return (this.toInt() shr index and 1) == 1
}

/**
 * Indexes 8 and above are lost in the toByte conversion.
 */
fun Byte.setBit(index: Int): Byte {
    return (this.toInt() or (1 shl index)).toByte()
}
