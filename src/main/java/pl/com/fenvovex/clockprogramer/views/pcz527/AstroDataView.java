/*
 * Holds three tabs for the location, astronomical days and exception views, and shows exactly one
 * of them at a time. Tapping a tab header makes its view visible, hides the other two, and swaps
 * the colours of the tab labels and underlines. The host's init, resume and permission calls go
 * only to the location view. Channel updates go to all three views, and device updates go only to
 * the days view.
 */
package pl.com.fenvovex.clockprogramer.views.pcz527;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class AstroDataView extends LinearLayout {

    private final String TAG = "AstroDataView";

    private View tabLoc;
    private View tabAstro;
    private View tabEx;
    private View underlineTab1;
    private View underlineTab2;
    private View underlineTab3;
    private CustomTextView tvTabLoc;
    private CustomTextView tvTabAstro;
    private CustomTextView tvTabEx;

    private AstroDataExceptionView astroDataExceptionView;
    private AstroDataDaysView astroDataDaysView;
    private AstroDataLocView astroDataLocView;

    public AstroDataView(Context context) {
        super(context);
        init();
    }

    public AstroDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_astro_data, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        tvTabLoc = (CustomTextView) findViewById(R.id.tvTab1);
        tvTabAstro = (CustomTextView) findViewById(R.id.tvTab2);
        tvTabEx = (CustomTextView) findViewById(R.id.tvTab3);

        tabLoc = findViewById(R.id.tab1Container);
        tabAstro = findViewById(R.id.tab2Container);
        tabEx = findViewById(R.id.tab3Container);

        underlineTab1 = findViewById(R.id.rlBarTab1);
        underlineTab2 = findViewById(R.id.rlBarTab2);
        underlineTab3 = findViewById(R.id.rlBarTab3);

        astroDataExceptionView = (AstroDataExceptionView) findViewById(R.id.astroDataExceptionView);
        astroDataDaysView = (AstroDataDaysView) findViewById(R.id.astroDataDaysView);
        astroDataLocView = (AstroDataLocView) findViewById(R.id.astroDataLocView);
    }

    private void initEvents() {
        tabLoc.setOnClickListener(onClickListener);
        tabAstro.setOnClickListener(onClickListener);
        tabEx.setOnClickListener(onClickListener);
    }

    /**
     * Each branch makes exactly one child visible. Making the location view visible also
     * re-centres its map marker through its setVisibility override. The selected tab's underline
     * turns orange-dark and the other two red-dark.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tab1Container) {
                astroDataExceptionView.setVisibility(GONE);
                astroDataDaysView.setVisibility(GONE);
                astroDataLocView.setVisibility(VISIBLE);

                // The first argument is the selected label; the order of the rest does not matter.
                setSelectedOpt(tvTabLoc, tvTabAstro, tvTabEx);

                setBackgroundTab(underlineTab1, R.color.color_orange_dark);
                setBackgroundTab(underlineTab2, R.color.color_red_dark);
                setBackgroundTab(underlineTab3, R.color.color_red_dark);
            } else if (view.getId() == R.id.tab2Container) {
                astroDataLocView.setVisibility(GONE);
                astroDataDaysView.setVisibility(VISIBLE);
                astroDataExceptionView.setVisibility(GONE);

                setSelectedOpt(tvTabAstro, tvTabLoc, tvTabEx);

                setBackgroundTab(underlineTab1, R.color.color_red_dark);
                setBackgroundTab(underlineTab2, R.color.color_orange_dark);
                setBackgroundTab(underlineTab3, R.color.color_red_dark);
            } else if (view.getId() == R.id.tab3Container) {
                astroDataLocView.setVisibility(GONE);
                astroDataDaysView.setVisibility(GONE);
                astroDataExceptionView.setVisibility(VISIBLE);

                setSelectedOpt(tvTabEx, tvTabAstro, tvTabLoc);

                setBackgroundTab(underlineTab1, R.color.color_red_dark);
                setBackgroundTab(underlineTab2, R.color.color_red_dark);
                setBackgroundTab(underlineTab3, R.color.color_orange_dark);
            }
        }
    };

    /**
     * Must be called by the host once it can supply its activity, so the location tab can find the
     * map fragment and request the map.
     */
    public void init(final AstroDataLocView.AstroDataLocInterface astroDataLocInterface) {
        astroDataLocView.init(astroDataLocInterface);
    }

    public void onResume() {
        astroDataLocView.onResume();
    }

    /**
     * Only the location view needs the permission result; it ignores the codes and rechecks the
     * permission itself.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        astroDataLocView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setBackgroundTab(View rlBar, int colorId) {
        rlBar.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * The selected label gets a white-dark background with text-coloured text. Each unselected
     * label gets an azure background with white-dark text, so the highlight moves when the
     * selection changes.
     */
    private void setSelectedOpt(CustomTextView selectedOpt, CustomTextView... unselectedOpt) {
        selectedOpt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white_dark));
        selectedOpt.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text));

        for (CustomTextView option : unselectedOpt) {
            option.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_azure));
            option.setTextColor(ContextCompat.getColor(getContext(), R.color.color_white_dark));
        }
    }

    /**
     * Sent to all three tabs so each can refresh on a channel change; the location view's handler
     * does nothing.
     */
    public void updateChannel(boolean needAlert) {
        astroDataExceptionView.updateChannel(needAlert);
        astroDataDaysView.updateChannel(needAlert);
        astroDataLocView.updateChannel(needAlert);
    }

    /**
     * Only the days view is refreshed here; the location view reloads the device model on its own
     * in onResume and when it is shown.
     */
    public void updateDevice() {
        astroDataDaysView.updateDeviceModel();
    }
}
