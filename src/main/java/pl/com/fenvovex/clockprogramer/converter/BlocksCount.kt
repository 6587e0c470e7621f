package pl.com.fenvovex.clockprogramer.converter

// Liczba bloków zajmowanych w urządzeniu, osobno dla kanału 1 i kanału 2
class BlocksCount(var channel1: Int = 0, var channel2: Int = 0)
