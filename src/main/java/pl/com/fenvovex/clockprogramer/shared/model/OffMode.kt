/*
 * Maps the integer codes 0 to 3 to off-mode constants through a table that the companion builds
 * once, when it initialises.
 */
package pl.com.fenvovex.clockprogramer.shared.model

enum class OffMode(val value: Int)
{
    SUNSET(0x00), DAWN(0x01), USER(0x02), NIGHT_BREAK(0x03);

    companion object {
        private val offModesMap = HashMap<Int, OffMode>()

        init {
            values().forEach {
                offModesMap[it.value] = it
            }
        }

        /**
         * Returns null for any code outside 0 to 3.
         */
        fun valueOf(onModeValue: Int): OffMode? {
            return offModesMap[onModeValue]
        }
    }
}
