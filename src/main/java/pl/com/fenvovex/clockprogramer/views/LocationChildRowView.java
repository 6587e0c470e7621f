/*
 * Child row of the expandable location list. It inflates its layout and shows one City as two
 * lines: the name as the title and the original-language name as the subtitle. It has no click
 * handling of its own.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.City;

public class LocationChildRowView extends LinearLayout {

    private final String TAG = "LocationChildRowView";
    private CustomTextView mTxtTitle, mTxtSubTitle;
    private City mCity;

    public LocationChildRowView(Context context) {
        super(context);
        init();
    }

    public LocationChildRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.expandable_list_child_location_layout, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        mTxtTitle = (CustomTextView) findViewById(R.id.tvTitle);
        mTxtSubTitle = (CustomTextView) findViewById(R.id.tvSubTitle);
    }

    private void initEvents() {

    }

    /**
     * The city must be non-null. Each call overwrites both texts and the stored reference, so a
     * recycled row shows only the latest city.
     */
    public void bindData(City city) {

        mCity = city;

        mTxtTitle.setText(city.getName());
        mTxtSubTitle.setText(mCity.getNameOrg());
    }
}
