package pl.com.fenvovex.clockprogramer.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * A city of a country's "city" array in location.txt. The id is the town code stored in the
 * device model; utc is the standard offset from UTC in seconds.
 */
public class City {
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("name_org")
    private String mNameOrg;
    @SerializedName("lat")
    private double mLat;
    @SerializedName("lon")
    private double mLon;
    @SerializedName("utc")
    private int mUtc;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNameOrg() {
        return mNameOrg;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public int getUtc() {
        return mUtc;
    }

    public LatLng getPosition() {
        return new LatLng(mLat, mLon);
    }
}
