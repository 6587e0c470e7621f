/*
 * Shows a searchable expandable list of countries as groups and their cities as children, and
 * highlights one selected city. mGroupsAll keeps the full list and mGroups the list currently
 * shown. The Filter builds a new list from mGroupsAll, and publishResults swaps it into mGroups,
 * so every getter reads the filtered view. Selection is held as a CountryEnum plus a City and is
 * checked on each child bind; a selected country of USER_SETTINGS means no row is highlighted.
 */
package pl.com.fenvovex.clockprogramer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.views.LocationChildRowView;
import pl.com.fenvovex.clockprogramer.views.LocationGroupRowView;

public class LocationExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {
    private final String TAG = LocationExpandableListAdapter.class.getSimpleName();
    /**
     * Selection matching uses the city's getId().
     */
    private City mSelectedCity;
    /**
     * While this holds USER_SETTINGS, highlighting is off whatever mSelectedCity is; the
     * constructor starts it there.
     */
    private CountryEnum mSelectedCountry;
    private Context mContext;
    /**
     * mGroupsAll is the unfiltered source the Filter searches; mGroups is what the adapter shows,
     * and publishResults replaces it as a whole.
     */
    private ArrayList<Country> mGroups, mGroupsAll;

    public LocationExpandableListAdapter(Context context, ArrayList<Country> groups) {
        mContext = context;
        Log.d(TAG, "LocationExpandableListAdapter() groups count " + groups);
        // Both fields get their own new ArrayList, so replacing mGroups after filtering changes
        // neither the caller's list nor mGroupsAll.
        mGroups = new ArrayList<>(groups);
        mGroupsAll = new ArrayList<>(groups);
        mSelectedCity = null;
        mSelectedCountry = CountryEnum.USER_SETTINGS;
    }

    @Override
    public City getChild(int groupPosition, int childPosition) {
        // An out-of-range position gives null instead of throwing; getChildrenCount likewise
        // returns 0 for a missing group.
        if (mGroups.size() > groupPosition && childPosition < mGroups.get(groupPosition).getCities().length) {
            return mGroups.get(groupPosition).getCities()[childPosition];
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        City child = getChild(groupPosition, childPosition);

        LocationChildRowView viewLayout = (LocationChildRowView) convertView;
        if (viewLayout == null) {
            viewLayout = new LocationChildRowView(mContext);
        }
        viewLayout.bindData(child);

        // The row is matched by its country's id (the CountryEnum value) and its city's id, not
        // by its positions: the countries are sorted by code and the list may be filtered.
        setSelectedViewIfNeeded(viewLayout, getGroup(groupPosition).getId(), child.getId());

        return viewLayout;
    }

    /**
     * Every branch sets a background, which clears any highlight a recycled view still carries.
     * Example: with a selected country value of 5 and a city id of 12, only the row whose group id
     * is 5 and city id is 12 turns orange. Any other row turns transparent, and so does every row
     * when the city is null or the country is USER_SETTINGS.
     */
    private void setSelectedViewIfNeeded(View view, int group, int cityID) {
        if (mSelectedCountry != null && mSelectedCountry != CountryEnum.USER_SETTINGS && mSelectedCity != null) {
            if (mSelectedCountry.getValue() == group && mSelectedCity.getId() == cityID) {
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_orange_light));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            }
        } else {
            view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mGroups.size() > groupPosition) {
            return mGroups.get(groupPosition).getCities().length;
        }
        return 0;
    }

    @Override
    public Country getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (mGroups != null) {
            return mGroups.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group id is the position in the current, possibly filtered, mGroups.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Country group = getGroup(groupPosition);

        LocationGroupRowView viewLayout = (LocationGroupRowView) convertView;
        if (viewLayout == null) {
            viewLayout = new LocationGroupRowView(mContext);
        }
        viewLayout.bindData(group, isExpanded);

        return viewLayout;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter. performFiltering runs off the UI thread and reads only
        // mGroupsAll, while publishResults runs on the UI thread and is the one place that writes
        // mGroups.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                Log.d(TAG, "performFiltering(), " + charSequence);

                FilterResults results = new FilterResults();
                ArrayList<Country> filteredCountries = new ArrayList<>();

                // The query is lowercased once here, and country and city text is lowercased
                // before each contains test, so matching ignores case.
                charSequence = charSequence.toString().toLowerCase();

                // An empty query restores every country from mGroupsAll.
                if (charSequence == null || charSequence.length() == 0) {
                    filteredCountries.addAll(mGroupsAll);

                } else {
                    for (int a = 0; a < mGroupsAll.size(); a++) {
                        Country c = mGroupsAll.get(a);
                        Log.d(TAG, "country " + c);

                        if (c != null) {
                            // A match on the country's name, original name or code keeps the
                            // country with all its cities.
                            if ((c.getName() != null && c.getName().toLowerCase().contains(charSequence.toString())) ||
                                    (c.getNameOrg() != null && c.getNameOrg().toLowerCase().contains(charSequence.toString())) ||
                                    (c.getCode() != null && c.getCode().toLowerCase().contains(charSequence.toString()))) {
                                filteredCountries.add(c);
                            } else {

                                // Otherwise only cities whose name or original name contain the
                                // query are kept. They are set on a new Country built from c, not
                                // on c itself, so the entry in mGroupsAll keeps its full city
                                // array. Example: for the query par, a country that does not match
                                // but has cities Paris and Lyon yields a new Country holding only
                                // Paris. A country with no matching city is left out.
                                City[] cities = getCities(charSequence, c.getCities());
                                if (cities.length > 0) {
                                    Country filteredCountry = new Country(c);
                                    filteredCountry.setCities(cities);
                                    filteredCountries.add(filteredCountry);
                                }
                            }
                        }
                    }
                }

                results.count = filteredCountries.size();
                results.values = filteredCountries;
                Log.d(TAG, results.values.toString());

                return results;
            }

            private City[] getCities(CharSequence charSequence, City[] cities) {
                ArrayList<City> filteredCities = new ArrayList<>();
                if (cities != null) {
                    for (int b = 0; b < cities.length; b++) {
                        City city = cities[b];
                        if (city.getName().toLowerCase().contains(charSequence)
                                || city.getNameOrg().toLowerCase().contains(charSequence)) {
                            filteredCities.add(city);
                        }
                    }
                }
                return filteredCities.toArray(new City[filteredCities.size()]);
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast matches what performFiltering stores in values, an ArrayList of
                // Country.
                mGroups = (ArrayList<Country>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }

    public CountryEnum getSelectedCountry() {
        return mSelectedCountry;
    }

    /**
     * This does not refresh the list. Only setSelectedCity calls notifyDataSetChanged, so row
     * highlights update after that call.
     */
    public void setSelectedCountry(CountryEnum mSelectedCountry) {
        this.mSelectedCountry = mSelectedCountry;
        // Choosing USER_SETTINGS also drops the city, so a later real country starts with no city
        // selected.
        if (this.mSelectedCountry == CountryEnum.USER_SETTINGS)
            mSelectedCity = null;
    }

    public City getSelectedCity() {
        return mSelectedCity;
    }

    public void setSelectedCity(City selectedCity) {
        // The refresh rebinds the visible children, so setSelectedViewIfNeeded repaints the
        // highlight for the new city.
        this.mSelectedCity = selectedCity;
        notifyDataSetChanged();
    }
}
