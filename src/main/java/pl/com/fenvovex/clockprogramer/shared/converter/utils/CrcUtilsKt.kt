package pl.com.fenvovex.clockprogramer.shared.converter.utils

fun Short.shl(bits: Short): Short {
    return (this.toInt() shl bits.toInt()).toShort()
}

fun Short.shr(bits: Short): Short {
    return (this.toInt() shr bits.toInt()).toShort()
}
