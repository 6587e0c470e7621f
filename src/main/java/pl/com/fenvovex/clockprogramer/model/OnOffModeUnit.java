/*
 * Two units for on and off values, coded 0 and 1; valueOf(int) looks a code up in a map filled at
 * class load and returns null for any other number.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.util.HashMap;
import java.util.Map;

public enum OnOffModeUnit {
    MINUTES(0),DEGREES(1);

    private static Map<Integer, OnOffModeUnit> onModesUnitsMap = new HashMap<>();
    static {
        for (OnOffModeUnit type : OnOffModeUnit.values()) {
            onModesUnitsMap.put(type.getValue(), type);
        }
    }

    private final int value;

    private OnOffModeUnit(int value) {
        this.value = value;
    }

    public static OnOffModeUnit valueOf(int id){
        return onModesUnitsMap.get(id);
    }

    public int getValue() {
        return value;
    }
}
