/*
 * Astronomy summary page over a map. It marks the device location and shows the turn-on and
 * turn-off settings, the UTC offset and the location name, and it opens the astronomy search when
 * the map cover or the change-city text is tapped. onCreateView finds the views, wires the
 * listeners and binds them from the DeviceModel held by the app singleton. confWithMap clears the
 * map and sets its padding, then places the marker at the model's coordinates, or at the last
 * known location when those coordinates are all zero. Before a search the power views write their
 * state into the shared model, and each fragment result rebinds the page from it through
 * confViews.
 */
package pl.com.fenvovex.clockprogramer.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.fragments.base.PczBaseMapFragment;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.utils.LocationUtils;
import pl.com.fenvovex.clockprogramer.views.AstronomyChangingPowerView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;
import pl.melraro.managers.fragmentsswapper.SwapParams;
import pl.melraro.utils.UiUtils;

public class AstronomyMainInfoFragmentPage extends PczBaseMapFragment {
	
	private final String TAG = "AstronomyMainInfoFragmentPage";
	private final View.OnClickListener onClickListener = (v) -> {
		// The controls go into the model first, as the search's result rebinds the page from it.
		updateDeviceModel();
		// Both targets open the search with request code 0 and differ only in the flag: the map
		// cover passes false, the change-city text passes true.
		if (v.getId() == R.id.mapCover) {
			getScreenManager().onAstronomySearch(new SwapParams.Builder()
					.requestCode(0)
					.build(), false);
		} else if (v.getId() == R.id.astronomyCityChange) {
			getScreenManager().onAstronomySearch(new SwapParams.Builder()
					.requestCode(0)
					.build(), true);
		}
	};
	private CustomTextView mTvChangeLoc;
	private View mMapCover;
	private AstronomyChangingPowerView mTurnOnContainer;
	private AstronomyChangingPowerView mTurnOffContainer;
	private CustomTextView mTvUtc;
	private CustomTextView mTvLocationName;
	private Spinner mSpinnerChannels;
	/**
	 * The single location marker; it is reset whenever the map is cleared, so addOrUpdateMarker
	 * creates a new one instead of moving a removed one.
	 */
	private Marker mMarker;


	public AstronomyMainInfoFragmentPage() {

	}

	public static AstronomyMainInfoFragmentPage newInstance() {
		AstronomyMainInfoFragmentPage frag = new AstronomyMainInfoFragmentPage();
		Bundle b = new Bundle();
		frag.setArguments(b);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_astronomy_main_page, container, false);
		findView(v);
		initEvents();
		confViews();
		return v;
	}

	@Override
	public void confWithMap(GoogleMap googleMap, PczBaseMapFragment mapFragment) {
		super.confWithMap(googleMap, mapFragment);
		Log.d(TAG, "confWithMapIfNewContext()");
		// Clearing removes every marker, so mMarker must be nulled for the next addOrUpdateMarker
		// call to add a fresh marker.
		googleMap.clear();
		mMarker = null;
		setMapPadding(googleMap);
		try {
			// The my-location layer is enabled only with coarse permission; a failure here is
			// logged so map setup goes on.
			if (ContextCompat.checkSelfPermission(getContextActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				googleMap.setMyLocationEnabled(true);
			}
		} catch (Exception e) {
			Log.e(TAG, "error check permission", e);
		}
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
		if (deviceModel != null) {
			try {
				// All four parts at zero (0°0' latitude, 0°0' longitude) count as no stored
				// location, so the device's own position is used.
				if (deviceModel.getLongMin() == 0 && deviceModel.getLongDeg() == 0 &&  deviceModel.getLatMin() == 0 && deviceModel.getLatDeg() == 0) {
					myLocation();
				} else {
					addOrUpdateMarker(LocationUtils.getFormattedLatLng(deviceModel.getLatDeg(), deviceModel.getLatMin(), deviceModel.getLongDeg(), deviceModel.getLongMin()));
					// If adding the marker failed, mMarker is still null here; the exception is
					// caught below, which falls back to myLocation.
					googleMap.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
				}
			} catch (Exception e) {
				Log.e(TAG, "error formatted latLng", e);
				myLocation();
			}
		} else {
			myLocation();
		}
	}

	/**
	 * Uses the last location the base class fetched; when none is available no marker is placed,
	 * and a later updateLocation call places it.
	 */
	private void myLocation() {
		fetchLastLocation();
		if (lastLocation != null) {
			addOrUpdateMarker(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
		}
	}

	@Override
	protected void updateLocation(Location location) {
		super.updateLocation(location);
		if(location != null) {
			addOrUpdateMarker(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}

	/**
	 * Adds the marker on the first call and only moves it afterwards; the camera follows only when
	 * the map context reports the map as loaded.
	 */
	private void addOrUpdateMarker(LatLng formattedLatLng) {
		if(mMarker == null) {
			try {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(formattedLatLng);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
				mMarker = getMapContextProvider().getGoogleMap().addMarker(markerOptions);
			} catch (Exception e) {
				Log.e(TAG, "addOrUpdateMarker(), error", e);
			}
		} else {
			mMarker.setPosition(formattedLatLng);
		}
		if(getMapContextProvider() != null && getMapContextProvider().getLastMapContext() != null && getMapContextProvider().getLastMapContext().isMapLoaded()) {
			getMapContextProvider().getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(formattedLatLng));
		}
	}

	private void setMapPadding(GoogleMap googleMap) {
		Log.d(TAG, "setMapPadding()");
		// Padding is applied only with a map and at least one usable context, and any failure is
		// logged rather than thrown.
		if((getActivity() != null || getContextActivity() != null || getContextResources() != null) && googleMap != null) {
			try {
				int paddingLeft = getContextResources().getDimensionPixelOffset(R.dimen.offset_xxxlarge);
				int paddingTop = getContextResources().getDimensionPixelOffset(R.dimen.offset_medium) + getContextResources().getDimensionPixelOffset(R.dimen.page_tab_height);
				int paddingRight = getContextResources().getDimensionPixelOffset(R.dimen.offset_xxxlarge);
				// The bottom padding clears the cover view, so camera moves centre the marker in
				// the visible strip; for example, bottom 800 px, height 200 px and a 16 px offset
				// give 1016 px.
				int paddingBot = mMapCover.getBottom() + mMapCover.getHeight() + getContextActivity().getResources().getDimensionPixelOffset(R.dimen.offset_medium);
				googleMap.setPadding(paddingLeft, paddingTop, paddingRight, paddingBot);
			} catch (Exception e) {
				Log.e(TAG, "error map padding", e);
			}
		}
	}

	private void findView(View v) {
		mTvChangeLoc = v.findViewById(R.id.astronomyCityChange);
		mMapCover = v.findViewById(R.id.mapCover);
		mTurnOnContainer = v.findViewById(R.id.astronomyTurnOn);
		mTurnOffContainer = v.findViewById(R.id.astronomyTurnOff);
		mTvUtc = v.findViewById(R.id.astronomyUtc);
		mTvLocationName = v.findViewById(R.id.astronomyInfoCity);
		mSpinnerChannels = v.findViewById(R.id.astronomyChannels);
	}

	private void initEvents() {
		mTvChangeLoc.setOnClickListener(onClickListener);
		mMapCover.setOnClickListener(onClickListener);
		mSpinnerChannels.setOnItemSelectedListener(onItemSelectedListener);
	}

	/**
	 * Runs on creation and after each fragment result; without a stored model a default
	 * DeviceModel is bound, so the views still show values.
	 */
	private void confViews() {
		ArrayAdapter arrayAdapter = new ArrayAdapter(getContextActivity(),
				R.layout.spinner_row_layout, R.id.tvTitle, getResources().getStringArray(R.array.channels));
		mSpinnerChannels.setAdapter(arrayAdapter);
		DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
		if(deviceModel == null) {
			deviceModel = new DeviceModel();
		}
		// The channel selector appears only for the PCZ_526_ID device.
		if (deviceModel.getDeviceId() == CommonUtils.PCZ_526_ID) {
			UiUtils.setViewVisible(mSpinnerChannels);
		} else {
			UiUtils.setViewGone(mSpinnerChannels);
		}
		// Both power views start on channel one, matching the spinner's first entry.
		mTurnOnContainer.bindData(deviceModel, PczConfiguratorApp.Channel.ONE);
		mTurnOffContainer.bindData(deviceModel, PczConfiguratorApp.Channel.ONE);
		// The UTC value is kept in tenths: 15 shows as "1.5", -35 as "-3.5".
		mTvUtc.setText(String.valueOf(deviceModel.getUtc() / 10f));
		if(deviceModel.getCountryEnum() == CountryEnum.USER_SETTINGS) {
			mTvLocationName.setText(R.string.astronomy_main_info_user_location);
		} else {
			City city = getCity(deviceModel.getCountryEnum(), deviceModel.getTownCode());
			Country country = PczConfiguratorApp.getCountry(deviceModel.getCountryEnum());
			// Builds "Country, City"; with no city this leaves "Country, ", and with neither part
			// the no-data text is shown.
			String location = "";
			if(country != null) {
				location = country.getName() + ", ";
			}
			if(city != null) {
				location += city.getName();
			}
			if(location.length() == 0) {
				location = getContextString(R.string.no_data);
			}
			mTvLocationName.setText(location);
		}
	}
	
	private City getCity(CountryEnum countryEnum, int townCode) {
		return PczConfiguratorApp.getCity(countryEnum, townCode);
	}

	@Override
	protected boolean isEventsBlocking() {
		return false;
	}
	
	@Override
	public void onFragmentResult(Integer requestCode, int resultCode, Bundle data) {
		// Rebinding after the search picks up whatever the search stored in the model; errors are
		// logged so the result callback does not crash.
		super.onFragmentResult(requestCode, resultCode, data);
		try {
			confViews();
		} catch (Exception e) {
			Log.e(TAG, "onFragmentResult() confViews", e);
		}
	}

	/**
	 * Writes both power views' current values into the device model; the null checks allow calls
	 * before the views exist.
	 */
	public void updateDeviceModel() {
		if(mTurnOffContainer != null) {
			mTurnOffContainer.updateDeviceModel();
		}
		if(mTurnOnContainer != null) {
			mTurnOnContainer.updateDeviceModel();
		}
	}

	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// The values shown for the old channel are saved first, otherwise switching channels
			// would drop unsaved edits.
			mTurnOffContainer.updateDeviceModel();
			mTurnOnContainer.updateDeviceModel();
			DeviceModel deviceModel = PczConfiguratorApp.getInstance().getDeviceModel();
			// Position 0 selects channel one and any other position selects channel two.
			mTurnOnContainer.bindData(deviceModel, position == 0 ? PczConfiguratorApp.Channel.ONE : PczConfiguratorApp.Channel.TWO);
			mTurnOffContainer.bindData(deviceModel, position == 0 ? PczConfiguratorApp.Channel.ONE : PczConfiguratorApp.Channel.TWO);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

}
