/*
 * Holds one country as read from JSON by Gson, with its id, several names, a code and its cities.
 * getName picks one of the names from the JVM's default locale, so the same object can show
 * different names on different devices. compareTo orders countries by code, ignoring case, so
 * sorted lists follow the code rather than the shown name.
 */
package pl.com.fenvovex.clockprogramer.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Locale;

/**
 * Comparable is used raw, so compareTo takes an Object and casts it to Country; passing a
 * non-Country object with a non-null code throws ClassCastException.
 */
public class Country implements Comparable {
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("name_en")
    private String mNameEn;
    @SerializedName("name_rus")
    private String mNameRus;
    @SerializedName("name_be")
    private String mNameBe;
    @SerializedName("name_org")
    private String mNameOrg;
    @SerializedName("code")
    private String mCode;
    @SerializedName("city")
    private City[] mCities;

    public Country() {
    }

    /**
     * Copies id, every name and code, and shares the same cities array instead of cloning it.
     */
    public Country(Country someCountry) {
        this.mId = someCountry.getId();
        // Reads the field directly instead of calling getName, which returns a locale-dependent
        // field; under a Russian locale getName would copy the Russian name into mName.
        this.mName = someCountry.mName;
        this.mNameEn = someCountry.getNameEn();
        this.mNameRus = someCountry.getNameRus();
        this.mNameBe = someCountry.getNameBe();
        this.mNameOrg = someCountry.getNameOrg();
        this.mCode = someCountry.getCode();
        this.mCities = someCountry.getCities();
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName() {
        // Language "pl" gives mName, "ru" gives mNameRus, "be" gives mNameBe, and any other
        // language, such as "de", falls back to mNameEn. setName only writes mName, so outside a
        // Polish locale getName does not return the value it stored.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("PL")) {
            return mName;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return mNameRus;
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("BE")) {
            return mNameBe;
        }
        return mNameEn;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getNameOrg() {
        return mNameOrg;
    }

    public void setNameOrg(String mNameOrg) {
        this.mNameOrg = mNameOrg;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public City[] getCities() {
        return mCities;
    }

    public void setCities(City[] mCities) {
        this.mCities = mCities;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String someNameEn) {
        this.mNameEn = someNameEn;
    }

    public String getNameRus() {
        return mNameRus;
    }

    public void setNameRus(String someNameRus) {
        this.mNameRus = someNameRus;
    }

    public String getNameBe() {
        return mNameBe;
    }

    public void setNameBe(String mNameBe) {
        this.mNameBe = mNameBe;
    }

    @Override
    public String toString() {
        return "Country{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mNameEn='" + mNameEn + '\'' +
                ", mNameRus='" + mNameRus + '\'' +
                ", mNameBe='" + mNameBe + '\'' +
                ", mNameOrg='" + mNameOrg + '\'' +
                ", mCode='" + mCode + '\'' +
                ", mCities=" + Arrays.toString(mCities) +
                '}';
    }

    @Override
    public int compareTo(Object o) {

        // Returns 0 when this code, the argument or its code is null, so such countries compare
        // equal to everything. With codes, "POL" against "pol" gives 0 and "DEU" against "POL"
        // gives a negative number.
        if (this.mCode != null && o != null) {
            Country temp = (Country) o;

            if (temp.getCode() != null) {

                return this.mCode.compareToIgnoreCase(temp.getCode());
            }
        }
        return 0;
    }
}
