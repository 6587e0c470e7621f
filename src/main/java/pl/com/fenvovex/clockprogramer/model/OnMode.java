/*
 * Four on modes with fixed int codes 0 to 3; the static map built at class load lets valueOf(int)
 * turn a code back into a constant, or null when unmatched.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.util.HashMap;
import java.util.Map;

public enum OnMode {
    SUNSET(0), TWILIGHT(1), USER(2), NIGHT_BREAK(3);

    private static Map<Integer, OnMode> onModesMap = new HashMap<>();
    static {
        for (OnMode type : OnMode.values()) {
            onModesMap.put(type.getValue(), type);
        }
    }
    private final int value;

    private OnMode(int value) {
        this.value = value;
    }

    public static OnMode valueOf(int id){
        return onModesMap.get(id);
    }

    public int getValue() {
        return value;
    }
}
