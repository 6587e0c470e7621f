/*
 * Holds a kotlinx-serializable set of power settings. It has four integer p1/p2 on/off fields, and
 * for each of the on and off sides a nullable mode, unit and integer value, which default to USER,
 * MINUTES and zero.
 */
package pl.com.fenvovex.clockprogramer.shared.model

import kotlinx.serialization.Serializable

@Serializable
class Power {
    var p1On: Int = 0x0000
    var p1Off: Int = 0x0000
    var p2On: Int = 0x0000
    var p2Off: Int = 0x0000
    var onMode: OnMode? = OnMode.USER
    var offMode: OffMode? = OffMode.USER
    var onModeUnit: OnOffModeUnit? = OnOffModeUnit.MINUTES
    var offModeUnit: OnOffModeUnit? = OnOffModeUnit.MINUTES
    var onValue: Int = 0x0000
    var offValue: Int = 0x0000

    /**
     * Lists all ten fields as name=value pairs.
     */
    override fun toString(): String {
        return "Power{" + "p1On=" + p1On + ", p1Off=" + p1Off + ", p2On=" + p2On + ", p2Off=" + p2Off + ", onMode=" + onMode +
                ", offMode=" + offMode + ", onModeUnit=" + onModeUnit + ", offModeUnit=" + offModeUnit + ", onValue=" + onValue + ", offValue=" + offValue + '}'
    }
}
