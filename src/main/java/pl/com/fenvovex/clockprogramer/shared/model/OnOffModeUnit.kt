/*
 * Maps the integer codes 0 and 1 to the unit constants through a table that the companion builds
 * once, when it initialises.
 */
package pl.com.fenvovex.clockprogramer.shared.model

enum class OnOffModeUnit(val value: Int)
{
    MINUTES(0x00), DEGREES(0x01);

    companion object {
        private val onModesUnitsMap = HashMap<Int, OnOffModeUnit>()

        init {
            values().forEach {
                onModesUnitsMap[it.value] = it
            }
        }

        /**
         * Returns null for any code other than 0 or 1.
         */
        fun valueOf(onModeUnitValue: Int): OnOffModeUnit? {
            return onModesUnitsMap[onModeUnitValue]
        }
    }
}
