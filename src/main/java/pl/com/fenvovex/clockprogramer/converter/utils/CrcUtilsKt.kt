package pl.com.fenvovex.clockprogramer.converter.utils

/**
 * Short.shl(n) --> shl(n)
 */
infix fun Short.shl(s: Short): Short {
    return (this.toInt() shl s.toInt()).toShort()
}

/**
 * The shift count is a Short, and the result is truncated back to 16 bits. shr keeps the sign.
 */
infix fun Short.shr(s: Short): Short {
    return (this.toInt() shr s.toInt()).toShort()
}
