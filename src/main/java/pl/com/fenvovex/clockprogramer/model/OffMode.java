/*
 * Four off modes, each tied to a fixed int from 0 to 3; valueOf(int) maps a code back through a
 * map filled once at class load, returning null for unknown codes.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.util.HashMap;
import java.util.Map;

public enum OffMode {
    SUNSET(0),
    DAWN(1),
    USER(2),
    NIGHT_BREAK(3);

    private static Map<Integer, OffMode> offModesMap = new HashMap<>();
    static {
        for (OffMode type : OffMode.values()) {
            offModesMap.put(type.getValue(), type);
        }
    }
    private final int value;

    private OffMode(int value) {
        this.value = value;
    }

    public static OffMode valueOf(int id){
        return offModesMap.get(id);
    }

    public int getValue() {
        return value;
    }
}
