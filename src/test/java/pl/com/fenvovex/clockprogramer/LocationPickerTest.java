/*
 * Drives LocationActivity under Robolectric the way a user would, and checks what ends up in the
 * app-wide DeviceModel. Before each test, a new model for device id 27 with default values is
 * installed, and the utc.api.url system property is pointed at a TimeZoneApiServer started once
 * for the class. openPicker builds the picker and waits until its country list has an adapter.
 * chooseCity, longPressOnMap or chooseMyLocation then picks a place, and a click on cbWrite
 * confirms it. A city is written at once. A map point or my location finishes the picker only
 * after the offset request answers, so those paths go through waitFor, which keeps idling the main
 * looper.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.melraro.utils.PermissionUtils;
import timezoneapi.TimeZoneApiServer;

/**
 * The location picker (LocationActivity on AstronomySearchCityFragment): a city from the
 * filtered list, a long press on the map and "my location", the last two with the offset of the
 * stand-in time-zone server on 127.0.0.1; and the round trip from the PCZ-527's location tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {

    /**
     * Shared by every test of the class: it is created before the first test and closed after the
     * last, so its base URL stays the same while tests change the property.
     */
    private static TimeZoneApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new TimeZoneApiServer();
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property keeps later test classes in the same JVM from reaching a closed
        // server.
        sServer.close();
        System.clearProperty("utc.api.url");
    }

    @Before
    public void newConfiguration() {
        // Set again before each test because the server-error test points the property at a
        // "missing/" path under the server.
        System.setProperty("utc.api.url", sServer.getBaseUrl());
        // The default values for id 27 matter: the server-error test expects country POL, town 41
        // and offset 10 to survive a failed request.
        DeviceModel model = new DeviceModel();
        model.setDeviceId(27);
        model.setDefaultValue();
        PczConfiguratorApp.setDeviceModel(model);
        // no location request of an earlier run is pending
        PermissionUtils.setPermissionLocationProcessingFinish();
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms, so work posted back
     * from background threads gets run. That is about five seconds at most before the final assert
     * fails with the given description.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Grants both location permissions on the application's shadow, so the picker and the 527
     * editor see them as already allowed; tests that use the map or my location call it before
     * opening a picker.
     */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * true opens the picker on the city list and false on the map, as the map test's check that
     * searchList is GONE shows.
     */
    static LocationActivity openPicker(boolean list) throws InterruptedException {
        return openPicker(new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra(NavigationUtils.EXTRA_LOCATION_IS_LIST, list));
    }

    static LocationActivity openPicker(Intent intent) throws InterruptedException {
        // setup runs create, start and resume. The list adapter appears only once the countries
        // have loaded, so filtering before that would meet a null adapter.
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        ExpandableListView cities = activity.findViewById(R.id.searchList);
        waitFor("the country list loads", () -> cities.getExpandableListAdapter() != null);
        return activity;
    }

    /** "My location" in the picker, once the phone knows where it is, confirmed with the server's offset. */
    static void chooseMyLocation(double latitude, double longitude) throws Exception {
        // The permission is granted before the picker opens, so that it may take location updates.
        grantLocation();
        LocationActivity activity = openPicker(false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // Hands the fix to the picker through the shadow LocationManager. The idle that follows
        // delivers the update before the my-location button is checked.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        View myLocation = activity.findViewById(R.id.searchMyLocation);
        assertTrue("my location is offered once known", myLocation.isShown());
        myLocation.performClick();
        // cbWrite starts the offset request. The picker finishes only when the answer is in, so
        // its state is polled rather than checked at once.
        activity.findViewById(R.id.cbWrite).performClick();
        waitFor("the picker closes with the server's answer", activity::isFinishing);
    }

    /** Long press on the window where the map shows, at the given fraction of its width. */
    static void longPressOnMap(Activity activity, float xFraction) {
        // Touches go to the decor view at mid-height. With xFraction 0.05 on a 480-pixel-wide
        // window, the press lands at x = 24, near the map's west edge.
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() * xFraction, y = window.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper's clock past the long-press timeout, plus 100 ms of margin, so the
        // long-press callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long up = SystemClock.uptimeMillis();
        // The up event keeps the down time, so both events belong to one gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the filter and taps the only city it leaves. */
    static void chooseCity(Activity activity, String filter) throws InterruptedException {
        ExpandableListView cities = activity.findViewById(R.id.searchList);
        ((EditText) activity.findViewById(R.id.searchEt)).setText(filter);
        // The wait covers the asynchronous filtering and also proves that the filter leaves
        // exactly one country group.
        waitFor("the filter leaves one country", () -> cities.getExpandableListAdapter().getGroupCount() == 1);
        cities.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With group 0 expanded, its header is at flat position 0, so flat position 1 is its first
        // city.
        cities.performItemClick(cities.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives a decimal longitude in which the minutes carry the sign: 0 and -7 give about -0.117,
     * and 13 and 24 give 13.4.
     */
    private static double longitude(DeviceModel model) {
        return model.getLongDeg() + model.getLongMin() / 60.0;
    }

    /**
     * Berlin is found by "berl", and its row gets the light-orange highlight. cbWrite writes the
     * city to the model with no server round trip, as the immediate asserts show.
     */
    @Test
    public void cityChosenFromTheFilteredListGoesToTheModelAndIsHighlighted() throws Exception {
        LocationActivity activity = openPicker(true);
        chooseCity(activity, "berl");
        ExpandableListView cities = activity.findViewById(R.id.searchList);
        assertEquals("the chosen row is highlighted", ContextCompat.getColor(activity, R.color.color_orange_light),
                ((ColorDrawable) cities.getChildAt(1).getBackground()).getColor());

        activity.findViewById(R.id.cbWrite).performClick();
        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(CountryEnum.DEU, model.getCountryEnum());
        assertEquals(1, model.getTownCode());
        // Latitude 52°31' and longitude 13°24', as whole degrees and minutes.
        assertEquals("52 31 13 24", model.getLatDeg() + " " + model.getLatMin() + " " + model.getLongDeg() + " " + model.getLongMin());
        // The offset counts tenths of an hour, so 10 is one hour; the map test expects ten for
        // each 15 degrees of longitude.
        assertEquals(10, model.getUtc());
        assertTrue("the picker closes", activity.isFinishing());
    }

    /**
     * A long press near the west edge sets a custom point, which the toast confirms, and the
     * offset then comes back from the server.
     */
    @Test
    public void pointPressedOnTheMapTakesTheOffsetTheServerComputed() throws Exception {
        grantLocation();
        LocationActivity activity = openPicker(false);
        assertEquals(View.GONE, activity.findViewById(R.id.searchList).getVisibility());

        longPressOnMap(activity, 0.05f);
        assertEquals(activity.getString(R.string.search_set_custom_loc), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cbWrite).performClick();
        waitFor("the picker closes with the server's answer", activity::isFinishing);

        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(CountryEnum.USER_SETTINGS, model.getCountryEnum());
        // The press was at 5% of the width, so the point must lie well west of the map's centre.
        assertTrue("pressed west of the map's centre", longitude(model) < -5);
        // Ten per 15 degrees, rounded: a longitude of -100 gives 10 * round(-6.67) = -70.
        assertEquals(10 * Math.round(longitude(model) / 15), model.getUtc());
    }

    @Test
    public void myLocationTakesTheOffsetTheServerComputed() throws Exception {
        chooseMyLocation(49.99, 36.23);

        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(CountryEnum.USER_SETTINGS, model.getCountryEnum());
        // Minutes are truncated, not rounded: 49.99 gives 49°59' (0.99 * 60 = 59.4) and 36.23
        // gives 36°13' (0.23 * 60 = 13.8).
        assertEquals("49 59 36 13", model.getLatDeg() + " " + model.getLatMin() + " " + model.getLongDeg() + " " + model.getLongMin());
        // 20 equals 10 * round(36.23 / 15) = 10 * 2.
        assertEquals(20, model.getUtc());
    }

    /**
     * -0.13 has zero whole degrees, so its minus can only survive on the minutes: -7.8 minutes
     * truncate to -7, giving 0 and -7 rather than 0 and 7.
     */
    @Test
    public void aPointJustWestOfGreenwichKeepsItsMinusAndIsShownThereAgain() throws Exception {
        chooseMyLocation(51.51, -0.13);
        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals("51 30 0 -7", model.getLatDeg() + " " + model.getLatMin() + " " + model.getLongDeg() + " " + model.getLongMin());

        // the map shows the stored point again, and confirming it keeps it
        LocationActivity again = openPicker(false);
        again.findViewById(R.id.cbWrite).performClick();
        waitFor("the picker closes again", again::isFinishing);
        assertEquals("51 30 0 -7", model.getLatDeg() + " " + model.getLatMin() + " " + model.getLongDeg() + " " + model.getLongMin());
    }

    /**
     * Pausing through resuming brings the picker back as if from the background. The filter must
     * still narrow the list afterwards, and chooseCity's wait checks this.
     */
    @Test
    public void theSearchStillFiltersAfterTheAppCameBackFromTheBackground() throws Exception {
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)).setup();
        ExpandableListView cities = controller.get().findViewById(R.id.searchList);
        waitFor("the country list loads", () -> cities.getExpandableListAdapter() != null);
        controller.pause().stop().restart().start().resume();
        chooseCity(controller.get(), "berl");
    }

    /**
     * Filtering by a city name ("lond") must keep a country group whose header shows the country's
     * name and code.
     */
    @Test
    public void aCountryFoundByItsCityIsHeadedByItsName() throws Exception {
        LocationActivity activity = openPicker(true);
        ExpandableListView cities = activity.findViewById(R.id.searchList);
        ((EditText) activity.findViewById(R.id.searchEt)).setText("lond");
        waitFor("the filter leaves one country", () -> cities.getExpandableListAdapter().getGroupCount() == 1);
        // The header is built directly from the adapter with no view to reuse, not read from the
        // screen.
        View header = cities.getExpandableListAdapter().getGroupView(0, false, null, cities);
        assertEquals("United Kingdom ( GB )", ((TextView) header.findViewById(R.id.tvGroup)).getText().toString());
    }

    @Test
    public void serverErrorShowsTheToastAndKeepsCountryAndOffset() throws Exception {
        // The extra path makes the offset request fail. @Before restores the property for the next
        // test.
        System.setProperty("utc.api.url", sServer.getBaseUrl() + "missing/");
        grantLocation();
        LocationActivity activity = openPicker(false);
        longPressOnMap(activity, 0.05f);
        activity.findViewById(R.id.cbWrite).performClick();
        String error = activity.getString(R.string.search_error_downloading_utc);
        waitFor("the error toast shows", () -> error.equals(ShadowToast.getTextOfLatestToast()));

        DeviceModel model = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(CountryEnum.POL, model.getCountryEnum());
        assertEquals(41, model.getTownCode());
        assertEquals(10, model.getUtc());
        // The picker stays open, so the user can try again.
        assertFalse("the picker stays open", activity.isFinishing());
    }

    /**
     * Spinner position 5 is the 527 editor, as MainScreenTest's EDITORS list maps it. The editor's
     * location tab starts the picker on the map from mapCover and on the list from
     * astronomyCityChange, and the chosen city must show when the editor resumes.
     */
    @Test
    public void locationTabOfThe527OpensThePickerAndShowsTheChosenCityOnReturn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cbNewConf).performClick();
        main.findViewById(R.id.mainNewDataView).findViewById(R.id.cbNewConf).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        ((Spinner) devices.findViewById(R.id.spinnerDevice)).setSelection(5);
        devices.findViewById(R.id.tvAdd).performClick();
        ActivityController<ShowData527Activity> editor =
                Robolectric.buildActivity(ShowData527Activity.class, shadowOf(main).getNextStartedActivity()).setup();
        editor.get().findViewById(R.id.tvSettings).performClick();
        editor.get().findViewById(R.id.swModeControl).performClick();
        editor.get().findViewById(R.id.tvList).performClick();
        View tab = editor.get().findViewById(R.id.astroDataLocView);

        // the editor asks for the location a second after it opens; the user allows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The permission request is answered by hand, with the request's own code and permissions,
        // as the system would after the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor.get()).getLastRequestedPermission();
        grantLocation();
        editor.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        tab.findViewById(R.id.mapCover).performClick();
        // The editor's started intent is built into a real picker, so its extras decide whether it
        // opens on the map or on the list.
        LocationActivity onMap = openPicker(shadowOf(editor.get()).getNextStartedActivity());
        assertFalse("opens on the map", onMap.findViewById(R.id.searchList).isShown());

        tab.findViewById(R.id.astronomyCityChange).performClick();
        LocationActivity onList = openPicker(shadowOf(editor.get()).getNextStartedActivity());
        assertTrue("opens on the list", onList.findViewById(R.id.searchList).isShown());
        chooseCity(onList, "vaduz");
        onList.findViewById(R.id.cbWrite).performClick();
        assertTrue(onList.isFinishing());

        // The editor is paused and resumed as on returning from the picker. Only then is the tab
        // expected to show the city and an offset of "1.0" hours.
        editor.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Liechtenstein, Vaduz", ((TextView) tab.findViewById(R.id.astronomyInfoCity)).getText().toString());
        assertEquals("1.0", ((TextView) tab.findViewById(R.id.astronomyUtc)).getText().toString());
    }
}
