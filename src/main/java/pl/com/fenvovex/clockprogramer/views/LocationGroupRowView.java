/*
 * Group row of the expandable location list, showing one Country. The title combines the country's
 * name and code, and the subtitle shows its original-language name. The selected flag colors both
 * texts and the bar together.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.Country;

public class LocationGroupRowView extends LinearLayout {

    private final String TAG = "LocationGroupRowView";
    private CustomTextView mTxtTitle, mTxtSubTitle;
    private Country mCountry;
    private RelativeLayout mRlBar;

    public LocationGroupRowView(Context context) {
        super(context);
        init();
    }

    public LocationGroupRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.expandable_list_group_location_layout, this, true);
        initControls();
    }

    private void initControls() {
        mTxtTitle = (CustomTextView) findViewById(R.id.tvGroup);
        mTxtSubTitle = (CustomTextView) findViewById(R.id.tvSubGroup);
        mRlBar = (RelativeLayout) findViewById(R.id.rlBar);
    }

    /**
     * The country must be non-null, since its name is read for the log line before anything else.
     * Each call resets the colors in both branches, so a recycled row never keeps the colors of a
     * previously selected group.
     */
    public void bindData(Country country, boolean select) {

        // Writes one debug entry per bind, which can be frequent while the list scrolls.
        Log.d(TAG, "bindData(), " + country.getName());
        mCountry = country;

        if (select) {
            mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
            mTxtSubTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
            mRlBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));
        } else {
            mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
            mTxtSubTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
            mRlBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
        }
        // For a country named "Spain" with code "ES", the title reads "Spain ( ES )", with spaces
        // inside the brackets.
        mTxtTitle.setText(country.getName() + " ( " + country.getCode() + " )");
        mTxtSubTitle.setText(mCountry.getNameOrg());
    }
}
