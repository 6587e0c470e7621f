package pl.com.fenvovex.clockprogramer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the time-zone API's answer; rawOffset is the location's offset from UTC in seconds,
 * without daylight saving time. It is absent when the answer carries an error status.
 */
public class UtcData {
    @SerializedName("rawOffset")
    private Double mRawOffset;

    public Double getRawOffset() {
        return mRawOffset;
    }
}
