package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import timezoneapi.TimeZoneApiServer;

/**
 * The location picker (LocationActivity on AstronomySearchCityFragment): a city from the
 * filtered list, a long press on the map and "my location", the last two with the offset of the
 * stand-in time-zone server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {

    private static TimeZoneApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new TimeZoneApiServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.close();
        System.clearProperty("utc.api.url");
    }

    @Before
    public void newConfiguration() {
        System.setProperty("utc.api.url", sServer.getBaseUrl());
        DeviceModel model = new DeviceModel();
        model.setDeviceId(27);
        model.setDefaultValue();
        PczConfiguratorApp.setDeviceModel(model);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static <T extends FragmentActivity> T openPicker(Class<T> type, boolean list) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(NavigationUtils.EXTRA_LOCATION_IS_LIST, list);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ExpandableListView cities = activity.findViewById(R.id.searchList);
        waitFor("the country list loads", () -> cities.getExpandableListAdapter() != null);
        return activity;
    }

    /** Long press on the window where the map shows, at the given fraction of its width. */
    static void longPressOnMap(Activity activity, float xFraction) {
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() * xFraction, y = window.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long up = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double longitude(DeviceModel model) {
        return model.getLongDeg() + model.getLongMin() / 60.0;
    }

    @Test
    public void cityChosenFromTheFilteredListGoesToTheModelAndIsHighlighted() throws Exception {
        LocationActivity activity = openPicker(LocationActivity.class, true);
        ExpandableListView cities = activity.findViewById(R.id.searchList);
        ((EditText) activity.findViewById(R.id.searchEt)).setText("berl");
        waitFor("the filter leaves one country", () -> cities.getExpandableListAdapter().getGroupCount() == 1);

        cities.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        int flat = cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        cities.performItemClick(cities.getChildAt(flat), flat, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the chosen row is highlighted", ContextCompat.getColor(activity, R.color.color_orange_light),
                ((ColorDrawable) cities.getChildAt(flat).getBackground()).getColor());

        activity.findViewById(R.id.cbWrite).performClick();
        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(CountryEnum.DEU, model.getCountryEnum());
        assertEquals(1, model.getTownCode());
        assertEquals("52 31 13 24", model.getLatDeg() + " " + model.getLatMin() + " " + model.getLongDeg() + " " + model.getLongMin());
        assertEquals(10, model.getUtc());
        assertTrue("the picker closes", activity.isFinishing());
    }

    @Test
    public void pointPressedOnTheMapTakesTheOffsetTheServerComputed() throws Exception {
        grantLocation();
        LocationActivity activity = openPicker(LocationActivity.class, false);
        assertEquals(View.GONE, activity.findViewById(R.id.searchList).getVisibility());

        longPressOnMap(activity, 0.05f);
        assertEquals(activity.getString(R.string.search_set_custom_loc), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cbWrite).performClick();
        waitFor("the picker closes with the server's answer", activity::isFinishing);

        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(CountryEnum.USER_SETTINGS, model.getCountryEnum());
        assertTrue("pressed west of the map's centre", longitude(model) < -5);
        assertEquals(10 * Math.round(longitude(model) / 15), model.getUtc());
    }

    @Test
    public void myLocationTakesTheOffsetTheServerComputed() throws Exception {
        grantLocation();
        LocationActivity activity = openPicker(LocationActivity.class, false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.99);
        here.setLongitude(36.23);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        View myLocation = activity.findViewById(R.id.searchMyLocation);
        assertTrue("my location is offered once known", myLocation.isShown());
        myLocation.performClick();
        activity.findViewById(R.id.cbWrite).performClick();
        waitFor("the picker closes with the server's answer", activity::isFinishing);

        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(CountryEnum.USER_SETTINGS, model.getCountryEnum());
        assertEquals("49 59 36 13", model.getLatDeg() + " " + model.getLatMin() + " " + model.getLongDeg() + " " + model.getLongMin());
        assertEquals(20, model.getUtc());
    }

    @Test
    public void serverErrorShowsTheToastAndKeepsCountryAndOffset() throws Exception {
        System.setProperty("utc.api.url", sServer.getBaseUrl() + "missing/");
        grantLocation();
        LocationActivity activity = openPicker(LocationActivity.class, false);
        longPressOnMap(activity, 0.05f);
        activity.findViewById(R.id.cbWrite).performClick();
        String error = activity.getString(R.string.search_error_downloading_utc);
        waitFor("the error toast shows", () -> error.equals(ShadowToast.getTextOfLatestToast()));

        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(CountryEnum.POL, model.getCountryEnum());
        assertEquals(41, model.getTownCode());
        assertEquals(10, model.getUtc());
        assertFalse("the picker stays open", activity.isFinishing());
    }
}
