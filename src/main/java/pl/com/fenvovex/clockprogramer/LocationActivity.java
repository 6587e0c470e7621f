/*
 * Shows the city search fragment as the main screen, in list mode unless EXTRA_LOCATION_IS_LIST is
 * false, placed on the back stack without animation.
 */
package pl.com.fenvovex.clockprogramer;

import pl.com.fenvovex.clockprogramer.fragments.AstronomySearchCityFragment;
import pl.melraro.managers.fragmentsswapper.SwapParams;

public class LocationActivity extends PczAstronomyActivity {

	@Override
	public void onMainScreenRequested() {
        boolean locationIsList = getIntent().getBooleanExtra("EXTRA_LOCATION_IS_LIST", true);
    	mFragmentSwapper.swapFragment(new SwapParams.Builder().addToBackStack(true).animate(false).build(), AstronomySearchCityFragment.newInstance(locationIsList));
	}
}
