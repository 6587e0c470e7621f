/*
 * Holds application-wide state shared through a static instance set in onCreate. That state is the
 * device model, the sorted country list, the active channel, a session pin and, per channel, the
 * free record positions kept as numeric strings in ascending order. setDeviceModel resets both
 * free lists and fills them on a background thread from gaps between used record positions. Later
 * edits add or remove positions on the channel chosen with setChannel. Static helpers find
 * countries and cities by enum value and id and read the API key from resources.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

/**
 * Base application class
 */


public class PczConfiguratorApp extends Application {

    /**
     * Set only in onCreate; every static method here dereferences it, so they depend on the
     * application having been created.
     */
    private static PczConfiguratorApp mInstance;

    private ArrayList<Country> mCountries;
    /**
     * getDeviceModel creates an empty model lazily, but the static getRecords reads this field
     * directly and returns null until a model is set.
     */
    private DeviceModel mDeviceModel;
    private List<String> mDelPosChannel1;
    private List<String> mDelPosChannel2;

    /**
     * Starts true and is set true again by every setDeviceModel call; nothing here clears it.
     */
    private boolean isUpdateList = true;

    private Channel mChannel = Channel.ONE;

    /**
     * Stays 0 until setPinSession is called.
     */
    private int pinSession = 0; // session pin

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

    }


    public static PczConfiguratorApp getInstance() {
        return mInstance;

    }


    public DeviceModel getDeviceModel() {
        if (mDeviceModel == null) {
            mDeviceModel = new DeviceModel();
        }
        return mDeviceModel;
    }

    /**
     * Sets the device model and collects the missing record positions of both channels in background.
     **/
    public static void setDeviceModel(DeviceModel deviceModel) {
        mInstance.setUpdateList(true);
        mInstance.mDeviceModel = deviceModel;

        // Both lists are replaced before the null check, so earlier positions are dropped even for
        // a null model; the lists are then empty and no scan starts.
        mInstance.mDelPosChannel1 = new ArrayList<>();
        mInstance.mDelPosChannel2 = new ArrayList<>();

        if (mInstance.mDeviceModel == null)
            return;

        // The scan runs on a new thread and the method returns at once, so getFirstItem can still
        // return -1 right after this call; the model's record lists are also sorted in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Collections.sort(mInstance.mDeviceModel.getRecords(), RecordModel.DESCENDING_POS_COMPARATOR); // sort records by position
                    Collections.sort(mInstance.mDeviceModel.getRecordsSecond(), RecordModel.DESCENDING_POS_COMPARATOR); // sort records by position

                    // Gap detection walks records in sorted order and reports positions strictly
                    // between consecutive used ones. For example, visiting 1, 2, 5 adds 3 and 4. A
                    // lower position only resets the tracker. The tracker starts at 0, so a free
                    // position 1 before the first used one is reported too.
                    int previousItemPos = 0;
                    for (int i = 0; i < mInstance.mDeviceModel.getRecords().size(); i++) {
                        RecordModel currentRecord = mInstance.mDeviceModel.getRecord(i);
                        // Records with null days or no checked day are skipped, so their positions
                        // count as free. Example: positions 1 (checked), 2 (no day checked), 3
                        // (checked) visit 1 then 3, and 2 is added.
                        if (currentRecord != null && currentRecord.getDays() != null && currentRecord.getDays().isCheckedSomeDays()) {
                            int pos = currentRecord.getPos();

                            if (pos - previousItemPos > 0) { // there missing item
                                while (++previousItemPos < pos) // add all missing item
                                    mInstance.addDeletedItemForChannel1(previousItemPos);
                            }

                            previousItemPos = pos;
                        }
                    }


                    // Same scan over the second channel's records, with its own tracker.
                    int previousItemPos2 = 0;
                    for (int i = 0; i < mInstance.mDeviceModel.getRecordsSecond().size(); i++) {
                        RecordModel currentRecord = mInstance.mDeviceModel.getRecordsSecond().get(i);
                        if (currentRecord != null && currentRecord.getDays() != null && currentRecord.getDays().isCheckedSomeDays()) {
                            int pos = currentRecord.getPos();

                            if (pos - previousItemPos2 > 0) { // there missing item
                                while (++previousItemPos2 < pos) // add all missing item
                                    mInstance.addDeletedItemForChannel2(previousItemPos2);
                            }

                            previousItemPos2 = pos;
                        }
                    }

                } catch (Exception e) {
                    // Any exception ends both scans with a log, leaving the lists with whatever
                    // was added so far.
                    Log.e(PczConfiguratorApp.class.getSimpleName(), "error, checking empty record", e);
                }
            }
        }).start();
    }


    public List<String> getDelPosChannel1() {
        return mDelPosChannel1;
    }


    public List<String> getDelPosChannel2() {
        return mDelPosChannel2;
    }


    public int getFirstItem() {
        return mChannel == Channel.ONE ? getFirstItemForChannel1() : getFirstItemForChannel2();
    }


    public int getFirstItemForChannel1() {
        // The comparator keeps the list sorted ascending, so index 0 is the lowest free position;
        // -1 means none, or not computed yet. Example: ["3", "7"] gives 3.
        if (mDelPosChannel1 != null && mDelPosChannel1.size() > 0)
            return Integer.valueOf(mDelPosChannel1.get(0)); // first key, it is less than other
        else
            return -1;
    }


    public int getFirstItemForChannel2() {
        if (mDelPosChannel2 != null && mDelPosChannel2.size() > 0)
            return Integer.valueOf(mDelPosChannel2.get(0)); // first key, it is less than other
        else
            return -1;
    }


    /**
     * Targets the list of the channel currently chosen with setChannel.
     */
    public void addDeletedItem(int pos) {
        if (mChannel == Channel.ONE) {
            addDeletedItemForChannel1(pos);
        } else {
            addDeletedItemForChannel2(pos);
        }
    }


    /**
     * Synchronized on the application instance, since the background scan also calls it.
     * Duplicates are dropped by string match and the list is re-sorted after every add; adding 10
     * then 9 gives ["9", "10"], where plain string order would put "10" first.
     */
    public synchronized void addDeletedItemForChannel1(int _pos) {
        if (mDelPosChannel1 == null)
            mDelPosChannel1 = Collections.synchronizedList(new ArrayList<String>());

        if (!mDelPosChannel1.contains(String.valueOf(_pos))) // add when not contained
            mDelPosChannel1.add(String.valueOf(_pos));

        java.util.Collections.sort(mDelPosChannel1, deletedItemsStringComparable);
    }


    public synchronized void addDeletedItemForChannel2(int _pos) {
        if (mDelPosChannel2 == null)
            mDelPosChannel2 = Collections.synchronizedList(new ArrayList<String>());

        if (!mDelPosChannel2.contains(String.valueOf(_pos))) // add when not contained
            mDelPosChannel2.add(String.valueOf(_pos));

        java.util.Collections.sort(mDelPosChannel2, deletedItemsStringComparable);
    }

    /**
     * Strings that are not all digits are ordered before numeric ones; digit strings compare by
     * their integer value.
     */
    private Comparator<String> deletedItemsStringComparable = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            if (!TextUtils.isDigitsOnly(o1))
                return -1;

            if (!TextUtils.isDigitsOnly(o2))
                return 1;

            int i1 = Integer.parseInt(o1);
            int i2 = Integer.parseInt(o2);

            return i1 == i2 ? 0 : (i1 > i2 ? 1 : -1);
        }
    };


    /**
     * Uses the current channel; passing a String makes remove(Object) drop the matching value
     * rather than an index.
     */
    public void removeDeletedItem(int pos) {
        Log.d("test", "removeDeletedItem, channel: " + mChannel + ", pos: " + pos);
        if (mChannel == Channel.ONE) {
            if (mDelPosChannel1 != null && mDelPosChannel1.contains(String.valueOf(pos))) {
                final boolean isRemoved = mDelPosChannel1.remove(String.valueOf(pos));
                Log.d("test", "remove pos: " + pos + " is removed: " + isRemoved);
            }
        } else {
            if (mDelPosChannel2 != null && mDelPosChannel2.contains(String.valueOf(pos))) {
                final boolean isRemoved = mDelPosChannel2.remove(String.valueOf(pos));
                Log.d("test", "remove pos: " + pos + " is removed: " + isRemoved);
            }
        }
    }


    /**
     * Returns the model's own record list for the chosen channel, or null when no model is set.
     */
    public static List<RecordModel> getRecords() {
        if (mInstance.mDeviceModel == null) {
            return null;
        }

        switch (mInstance.mChannel) {
            case ONE:
                return mInstance.mDeviceModel.getRecords();

            case TWO:
                return mInstance.mDeviceModel.getRecordsSecond();

            default:
                return null;
        }
    }


    public Channel getChannel() {
        return mChannel;
    }


    public void setChannel(Channel channel) {
        mChannel = channel;
    }


    public boolean isUpdateList() {
        return isUpdateList;
    }


    public void setUpdateList(boolean updateList) {
        isUpdateList = updateList;
    }


    public int getPinSession() {
        return pinSession;
    }


    public void setPinSession(int pinSession) {
        this.pinSession = pinSession;
    }


    /**
     * The context must be an Activity, since it is cast before its application is read.
     */
    public static PczConfiguratorApp getPczConfiguratorApp(Context context) {
        return ((PczConfiguratorApp) ((Activity) context).getApplication());
    }

    public ArrayList<Country> getCountries() {
        return mCountries;
    }


    /**
     * Sorts the given list in place by Country's natural order, so the caller's own list is
     * reordered.
     */
    public void setCountries(ArrayList<Country> countries) {
        mCountries = countries;
        java.util.Collections.sort(mCountries);
    }


    /**
     * Null when toFind is null, countries are not loaded, or no city matches; the break leaves
     * only the city loop, so later countries are still checked.
     */
    public static City getCity(CountryEnum toFind, int id) {
        City city = null;
        if (toFind != null && mInstance.mCountries != null) {
            for (Country country : mInstance.mCountries) {
                if (country.getId() == toFind.getValue()) {
                    for (int i = 0; i < country.getCities().length; i++) {
                        City cityTemp = country.getCities()[i];
                        if (cityTemp.getId() == id) {
                            city = cityTemp;
                            break;
                        }
                    }
                }
            }
        }
        return city;
    }


    public static Country getCountry(CountryEnum countryEnum) {
        // As getCity, null while the countries are not loaded yet.
        if (countryEnum == null || mInstance.mCountries == null)
            return null;
        Iterator<Country> iterator = mInstance.mCountries.iterator();
        while (iterator.hasNext()) {
            Country country = iterator.next();
            if (country.getId() == countryEnum.getValue()) return country;
        }
        return null;
    }


    /**
     * Any exception while reading the resource, including a null instance before onCreate, yields
     * an empty string instead of propagating.
     */
    public static String fetchApiKey() {


        try {
            return getInstance().getString(R.string.utc_key);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Selects which record list and free-position list the channel-dependent methods use.
     */
    public enum Channel {
        ONE, TWO
    }
}
