/*
 * Drives the PCZ-527 editor through Robolectric the way a user would, and after each step checks
 * the shared DeviceModel that PczConfiguratorApp hands out. Every test starts with
 * newConfiguration: it waits for MainActivity to load the countries, picks the device in its
 * new-configuration dialog, and builds ShowData527Activity from the intent that MainActivity
 * started. astroEditor then switches channel 1 to astronomical control. Dialogs are reached
 * through ShadowDialog's latest dialog, so each helper must run right after the click that opens
 * it, and idle runs whatever the main looper has queued. A write starts with the write-to-device
 * click followed by the clock's intent; a fresh MainActivity given that intent reads it back once
 * the model is cleared.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import antistatic.spinnerwheel.AbstractWheel;
import pczclock.PczClock;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.Power;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;
import pl.com.fenvovex.clockprogramer.views.pcz527.AstroDataLocView;

/**
 * The PCZ-527 editor's jobs as a user runs them: a new PCZ-527 configuration from MainActivity
 * opens ShowData527Activity, where the channels, weekly records, astronomical days, exceptions and
 * location are edited, then saved to a file and written to the stand-in clock.
 */
@RunWith(RobolectricTestRunner.class)
public class Pcz527EditorTest {

    /**
     * Controller of the editor that newConfiguration built most recently. It is static and
     * overwritten by each call, and the location test uses it to pause and resume the current
     * editor.
     */
    private static ActivityController<ShowData527Activity> sEditor;

    /** A spinner tells its listener of a selection when it is laid out, as on a phone. */
    @BeforeClass
    public static void realSpinnerSelection() {
        // Set before any test runs, so every editor built in this class gets spinner callbacks;
        // selectChannel relies on them to switch the channel.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        // Cleared after the class, so test classes that run later in the same JVM keep
        // Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void channelSpinnerAndControlModeChooseWeeklyOrAstronomicalView() throws Exception {
        // A fresh configuration opens on channel 1 with weekly control, so the weekly records view
        // is shown and the astronomical one is hidden.
        ShowData527Activity editor = newConfiguration();
        View records = editor.findViewById(R.id.recordsDataView1);
        View astro = editor.findViewById(R.id.astroDataView);
        assertTrue(records.isShown());
        assertFalse(astro.isShown());

        editor.findViewById(R.id.tvSettings).performClick();
        // The second mode switch belongs to channel 2. Flipping it leaves channel 1 weekly, which
        // is why the views change only once channel 2 is selected.
        editor.findViewById(R.id.swModeControl2).performClick();
        assertFalse(model().isControlModeWeeklySecond());

        // Spinner position 1 maps to Channel.TWO and position 0 maps to Channel.ONE, as the
        // asserts below check.
        selectChannel(editor, 1);
        assertEquals(PczConfiguratorApp.Channel.TWO, app().getChannel());
        // The list tab must be opened again after the settings tab before either the record view
        // or the astronomical view can be shown.
        editor.findViewById(R.id.tvList).performClick();
        assertTrue(astro.isShown());
        assertFalse(records.isShown());

        selectChannel(editor, 0);
        assertEquals(PczConfiguratorApp.Channel.ONE, app().getChannel());
        // Going back to channel 1 brings back the weekly view, so the view shown follows each
        // channel's own control mode.
        assertTrue(records.isShown());
        assertFalse(astro.isShown());
    }

    @Test
    public void weeklyRecordGoesToTheChosenChannelUpToOneHundred() throws Exception {
        ShowData527Activity editor = newConfiguration();
        // With channel 2 selected, the record added through the dialog goes to getRecordsSecond
        // and channel 1's list stays empty.
        selectChannel(editor, 1);
        View add = editor.findViewById(R.id.recordsDataView1).findViewById(R.id.llAddRecord);
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.chMonday).performClick();
        dialog.findViewById(R.id.tvAdd).performClick();
        // Lets the work posted by the dialog run before the lists are counted.
        idle();
        assertEquals(0, model().getRecords().size());
        assertEquals(1, model().getRecordsSecond().size());

        // Adds positions 2 to 100 straight into the model, so together with the record from the
        // dialog channel 2 holds exactly 100.
        for (int pos = 2; pos <= 100; pos++) {
            RecordModel record = new RecordModel("r" + pos);
            record.setPos(pos);
            model().getRecordsSecond().add(record);
        }
        // At 100 records the add button only shows a toast, and the list stays at 100.
        add.performClick();
        assertEquals(editor.getString(R.string.add_weekly_to_much), ShadowToast.getTextOfLatestToast());
        assertEquals(100, model().getRecordsSecond().size());
    }

    @Test
    public void astronomicalDayKeepsItsOffsetAndBreakTimes() throws Exception {
        ShowData527Activity editor = astroEditor();
        // tab2Container opens the days view of the astronomical editor.
        editor.findViewById(R.id.astroDataView).findViewById(R.id.tab2Container).performClick();
        View days = editor.findViewById(R.id.astroDataDaysView);
        View turnOn = days.findViewById(R.id.astronomyTurnOn);
        View turnOff = days.findViewById(R.id.astronomyTurnOff);
        // In the days view the turn-on side offers an offset in minutes instead of a time, and the
        // turn-off side offers a break.
        assertFalse(turnOn.findViewById(R.id.containerAstronomyTurn).isShown());
        assertTrue(turnOn.findViewById(R.id.astronomyDiffTurn).isShown());
        assertTrue(turnOff.findViewById(R.id.changingBreak).isShown());

        // tvWt selects the day whose values are later read from getDaysPower() index 2.
        days.findViewById(R.id.tvWt).performClick();
        turnOn.findViewById(R.id.astronomyDiffTurn).performClick();
        Dialog values = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.astronomy_main_info_unit_min), text(values, R.id.dialogValueUnit));
        ((AbstractWheel) values.findViewById(R.id.valuePicker)).setCurrentItem(180 - 6);
        // The wheel was set to item 180 - 6 = 174, which shows as -6, so wheel item i stands for i
        // - 180 minutes.
        values.findViewById(R.id.tvAdd).performClick();
        assertEquals("-6", text(turnOn, R.id.astronomyDiffTurn));
        // 23:15 and 04:30 are stored as minutes of the day: 23 * 60 + 15 = 1395 in getP1Off and 4
        // * 60 + 30 = 270 in getP2On.
        setTime(turnOn.findViewById(R.id.changingBreak), 23, 15);
        setTime(turnOff.findViewById(R.id.changingBreak), 4, 30);
        assertEquals(editor.getString(R.string.break_stop_off, "04:30"),
                text(turnOff.findViewById(R.id.changingBreak), R.id.breakStart));

        // Switching to another day stores the day that was shown, which is why the model is
        // checked only after this click. The new day then shows its own offset of 0.
        days.findViewById(R.id.tvSr).performClick();
        Power tuesday = model().getDaysPower().get(2);
        assertEquals(-6, tuesday.getOnValue());
        assertEquals(23 * 60 + 15, tuesday.getP1Off());
        assertEquals(4 * 60 + 30, tuesday.getP2On());
        assertEquals("0", text(turnOn, R.id.astronomyDiffTurn));

        // Returning to the first day reloads its offset and its turn-on break from the model.
        days.findViewById(R.id.tvWt).performClick();
        assertEquals("-6", text(turnOn, R.id.astronomyDiffTurn));
        assertEquals(editor.getString(R.string.break_stop_on, "23:15"),
                text(turnOn.findViewById(R.id.changingBreak), R.id.breakStart));
    }

    @Test
    public void exceptionsAreAddedEditedAndDeletedByDateUpToTen() throws Exception {
        ShowData527Activity editor = astroEditor();
        View exceptions = editor.findViewById(R.id.astroDataExceptionView);
        editor.findViewById(R.id.astroDataView).findViewById(R.id.tab3Container).performClick();
        assertTrue(exceptions.isShown());
        // 20:00-21:00 is added before 08:00-09:00. The list sorts them by start time, while the
        // model keeps the order in which they were added.
        addException(exceptions, 20, 0, 21, 0);
        addException(exceptions, 8, 0, 9, 0);
        List<RecordModel> model = model().getExceptionChn1();
        assertEquals(2, model.size());
        ListView list = exceptions.findViewById(R.id.lvRecords);
        assertEquals(8 * 60, ((RecordModel) list.getAdapter().getItem(0)).getTimeMinutes());

        // Row 0 shows 08:00, which is model index 1, so the new end of 10:00 must land on
        // model.get(1) and not on the first exception added.
        row(list, 0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        setTime(edit, R.id.tvTimeEnd, 10, 0);
        edit.findViewById(R.id.tvAdd).performClick();
        assertEquals(10 * 60, model.get(1).getTimeEndMinutes());

        // Row 1 is the 20:00 exception. Deleting it leaves only the 08:00 one, in both the model
        // and the adapter.
        row(list, 1).findViewById(R.id.ivDel).performClick();
        assertEquals(1, model.size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(8 * 60, ((RecordModel) list.getAdapter().getItem(0)).getTimeMinutes());

        // Fills the model up to 10 exceptions with new positions starting at 3, so the next add
        // must be refused.
        for (int pos = 3; model.size() < 10; pos++) {
            RecordModel record = new RecordModel("e" + pos);
            record.setPos(pos);
            model.add(record);
        }
        exceptions.findViewById(R.id.llAddRecord).performClick();
        assertEquals(editor.getString(R.string.add_exception_to_much), ShadowToast.getTextOfLatestToast());
        assertEquals(10, model.size());
    }

    @Test
    public void eachExceptionHasANumberOfItsOwnSoAnEditChangesOnlyThatOne() throws Exception {
        ShowData527Activity editor = astroEditor();
        View exceptions = editor.findViewById(R.id.astroDataExceptionView);
        editor.findViewById(R.id.astroDataView).findViewById(R.id.tab3Container).performClick();
        // Adds 08:00 and 20:00, deletes 08:00, then adds 06:00. The new exception is therefore
        // made while one number is still taken and another has been freed.
        addException(exceptions, 8, 0, 9, 0);
        addException(exceptions, 20, 0, 21, 0);
        ListView list = exceptions.findViewById(R.id.lvRecords);
        row(list, 0).findViewById(R.id.ivDel).performClick();
        addException(exceptions, 6, 0, 7, 0);
        // After sorting, row 1 is the 20:00 exception; only its end changes, to 22:30.
        row(list, 1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        setTime(edit, R.id.tvTimeEnd, 22, 30);
        edit.findViewById(R.id.tvAdd).performClick();
        assertEquals(6 * 60, ((RecordModel) list.getAdapter().getItem(0)).getTimeMinutes());

        PczClock clock = new PczClock(527, 0x0527);
        // The write-to-device click only prepares the write. The clock's intent, delivered through
        // onNewIntent, starts it, and the finish alert marks its end.
        editor.findViewById(R.id.cbWriteToDevice).performClick();
        editor.onNewIntent(clock.intent());
        waitFor(() -> editor.getString(R.string.save_device_finish).equals(alertMessage()));
        // With the model cleared, anything the checks below find can only have been read from the
        // clock.
        PczConfiguratorApp.setDeviceModel(null);
        Robolectric.buildActivity(MainActivity.class, clock.intent()).setup();
        waitFor(() -> model().getDeviceId() == 27);
        StringBuilder read = new StringBuilder();
        for (RecordModel exception : model().getExceptionChn1()) {
            read.append(exception.getPos()).append(' ').append(exception.getTimeMinutes()).append('-')
                    .append(exception.getTimeEndMinutes()).append(';');
        }
        // Each exception comes back as "number start-end;". 20:00 to 22:30 is 1200-1350 and 06:00
        // to 07:00 is 360-420, so the edit touched only the 20:00 exception and each number
        // belongs to a single exception.
        assertEquals("1 1200-1350;2 360-420;", read.toString());
    }

    @Test
    public void locationTabShowsCityUtcAndMarkerAndOpensTheListOrTheMap() throws Exception {
        ShowData527Activity editor = astroEditor();
        View location = editor.findViewById(R.id.astroDataLocView);
        // With channel 1 on astronomical control, the location tab is the one shown first.
        assertTrue(location.isShown());
        model().setTownCode(5);
        // Pausing and resuming makes the editor show the town code set on the line before.
        sEditor.pause().resume();
        idle();
        City city = PczConfiguratorApp.getCity(model().getCountryEnum(), model().getTownCode());
        assertEquals(PczConfiguratorApp.getCountry(model().getCountryEnum()).getName() + ", " + city.getName(),
                text(location, R.id.astronomyInfoCity));
        assertEquals("1.0", text(location, R.id.astronomyUtc));
        // mMarker is private, so reflection is used to read where the map marker sits.
        Field marker = AstroDataLocView.class.getDeclaredField("mMarker");
        marker.setAccessible(true);
        assertEquals(city.getPosition(),
                ((com.google.android.gms.maps.model.Marker) marker.get(location)).getPosition());
        // shown again, the tab keeps the marker on the city wherever the phone is
        LocationPickerTest.grantLocation();
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(10);
        phone.setLongitude(10);
        phone.setTime(System.currentTimeMillis());
        // Reports a phone position at latitude 10, longitude 10, away from the city, before the
        // tab is shown again.
        shadowOf((LocationManager) editor.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        View tabs = editor.findViewById(R.id.astroDataView);
        // Going to another tab and back shows the location tab again, which is the point at which
        // the phone's position could move the marker.
        tabs.findViewById(R.id.tab2Container).performClick();
        tabs.findViewById(R.id.tab1Container).performClick();
        idle();
        assertEquals(city.getPosition(),
                ((com.google.android.gms.maps.model.Marker) marker.get(location)).getPosition());

        // The city-change link opens LocationActivity as a list, while the map cover opens it with
        // the list extra set to false.
        location.findViewById(R.id.astronomyCityChange).performClick();
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra(NavigationUtils.EXTRA_LOCATION_IS_LIST, false));
        location.findViewById(R.id.mapCover).performClick();
        Intent map = shadowOf(editor).getNextStartedActivity();
        assertFalse(map.getBooleanExtra(NavigationUtils.EXTRA_LOCATION_IS_LIST, true));
    }

    @Test
    public void editsAreSavedToAFileAndWrittenToTheClockAndReadBack() throws Exception {
        ShowData527Activity editor = astroEditor();
        editor.findViewById(R.id.astroDataView).findViewById(R.id.tab3Container).performClick();
        // 06:00 to 07:30 is stored as 360 to 450 minutes, the values checked in the file and in
        // the clock.
        addException(editor.findViewById(R.id.astroDataExceptionView), 6, 0, 7, 30);
        editor.findViewById(R.id.astroDataView).findViewById(R.id.tab2Container).performClick();
        View days = editor.findViewById(R.id.astroDataDaysView);
        // tvPt selects the day read back at getDaysPower() index 5. Its turn-on break of 22:45 is
        // 22 * 60 + 45 = 1365 minutes in getP1Off.
        days.findViewById(R.id.tvPt).performClick();
        setTime(days.findViewById(R.id.astronomyTurnOn).findViewById(R.id.changingBreak), 22, 45);

        // The write-to-file click asks for a name, and FileMenager.getFilePath then builds the
        // file's path from the model and that name.
        editor.findViewById(R.id.cbWriteToFile).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etAlias)).setText("evening");
        name.findViewById(R.id.tvAdd).performClick();
        File file = new File(FileMenager.getFilePath(model(), "evening"));
        // The name dialog closes once the save is done, so its closing marks the moment the file
        // can be read.
        waitFor(() -> !name.isShowing());
        assertTrue(file.exists());
        DeviceModel saved = FileMenager.getConfFromFile(file.getPath());
        // Channel 1 is still on astronomical control in the file, as astroEditor set it.
        assertFalse(saved.isControlModeWeekly());
        assertEquals(22 * 60 + 45, saved.getDaysPower().get(5).getP1Off());
        assertEquals(7 * 60 + 30, saved.getExceptionChn1().get(0).getTimeEndMinutes());

        PczClock clock = new PczClock(527, 0x0527);
        editor.findViewById(R.id.cbWriteToDevice).performClick();
        editor.onNewIntent(clock.intent());
        // waitFor gives up without failing, so the assert on the next line is what turns a missing
        // finish alert into a failure.
        waitFor(() -> editor.getString(R.string.save_device_finish).equals(alertMessage()));
        assertEquals(editor.getString(R.string.save_device_finish), alertMessage());

        PczConfiguratorApp.setDeviceModel(null);
        // A new MainActivity given the clock's intent reads the clock into the app's model, and
        // its device id of 27 marks the read as done.
        Robolectric.buildActivity(MainActivity.class, clock.intent()).setup();
        waitFor(() -> model().getDeviceId() == 27);
        DeviceModel read = model();
        assertFalse(read.isControlModeWeekly());
        assertEquals(22 * 60 + 45, read.getDaysPower().get(5).getP1Off());
        assertEquals(1, read.getExceptionChn1().size());
        assertEquals(6 * 60, read.getExceptionChn1().get(0).getTimeMinutes());
        assertEquals(7 * 60 + 30, read.getExceptionChn1().get(0).getTimeEndMinutes());
    }

    @Test
    public void thePickedDateAndTimeAreWrittenToTheClock() throws Exception {
        ShowData527Activity editor = newConfiguration();
        editor.findViewById(R.id.tvSettings).performClick();
        View settings = editor.findViewById(R.id.settingsDataView1);
        // The actual-date box is clicked before the date and time are picked, because the blocks
        // checked below must hold the picked values.
        settings.findViewById(R.id.cbActualDate).performClick();
        settings.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is written to the clock as 3.
        date.updateDate(2027, 2, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.tvTime).performClick();
        pickTime(5, 7);

        PczClock clock = new PczClock(527, 0x0309);
        editor.findViewById(R.id.cbWriteToDevice).performClick();
        editor.onNewIntent(clock.intent());
        waitFor(() -> editor.getString(R.string.save_device_finish).equals(alertMessage()));
        assertEquals(editor.getString(R.string.save_device_finish), alertMessage());
        // day, month, year; the minutes of the day low byte first
        assertArrayEquals(new byte[]{9, 3, 27}, Arrays.copyOf(clock.getBlock(5), 3));
        // 5 * 60 + 7 = 307 minutes, written as 307 & 0xFF = 51 and then 307 >> 8 = 1.
        assertArrayEquals(new byte[]{(5 * 60 + 7) & 0xFF, (5 * 60 + 7) >> 8}, Arrays.copyOf(clock.getBlock(4), 2));
    }

    @Test
    public void theEditorReopenedBeforeTheCountriesLoadShowsItsLocationTab() {
        // Android brings a stopped app back on this screen; the main screen has loaded no countries
        DeviceModel model = new DeviceModel();
        // A default PCZ-527 model, made directly instead of through MainActivity.
        model.setDeviceId(27);
        model.setDefaultValue();
        PczConfiguratorApp.setDeviceModel(model);
        // The editor is built straight from the model with an empty intent; the check is that its
        // location field falls back to no_data.
        ShowData527Activity editor = Robolectric.buildActivity(ShowData527Activity.class).setup().get();
        TextView location = editor.findViewById(R.id.astroDataLocView).findViewById(R.id.astronomyInfoCity);
        assertEquals(editor.getString(R.string.no_data), location.getText().toString());
    }

    // --- helpers ---

    private static ShowData527Activity newConfiguration() throws InterruptedException {
        // Returns the ShowData527Activity built from the intent MainActivity starts, and keeps its
        // controller in sEditor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the editor's location view needs the countries the main screen loads on a worker thread
        waitFor(() -> PczConfiguratorApp.getInstance().getCountries() != null);
        // waitFor returns silently when its time runs out, so this assert turns countries that
        // never loaded into a failure.
        assertNotNull("the countries load", PczConfiguratorApp.getInstance().getCountries());
        main.findViewById(R.id.cbNewConf).performClick();
        // The first click opens the new-configuration view, and the second click, inside that
        // view, opens the device dialog.
        main.findViewById(R.id.mainNewDataView).findViewById(R.id.cbNewConf).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerDevice)).setSelection(5);
        // Device position 5 is the one whose confirm leads to ShowData527Activity, as the next
        // lines check.
        dialog.findViewById(R.id.tvAdd).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowData527Activity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the started intent but does not launch it, so the editor is built
        // here from that intent.
        sEditor = Robolectric.buildActivity(ShowData527Activity.class, next).setup();
        idle();
        return sEditor.get();
    }

    /** A new configuration whose channel 1 is switched to astronomical control in the settings. */
    private static ShowData527Activity astroEditor() throws InterruptedException {
        ShowData527Activity editor = newConfiguration();
        editor.findViewById(R.id.tvSettings).performClick();
        // swModeControl is channel 1's switch. tvList returns to the list tab, where the
        // astronomical view must then be shown.
        editor.findViewById(R.id.swModeControl).performClick();
        editor.findViewById(R.id.tvList).performClick();
        idle();
        assertTrue(editor.findViewById(R.id.astroDataView).isShown());
        return editor;
    }

    private static void selectChannel(ShowData527Activity editor, int position) {
        ((Spinner) editor.findViewById(R.id.spinnerDevice)).setSelection(position);
        // Real spinner selection reports the change through the looper, so the looper must idle
        // before the channel is read.
        idle();
    }

    private static void addException(View exceptions, int hour, int minute, int endHour, int endMinute) {
        exceptions.findViewById(R.id.llAddRecord).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        setTime(dialog, R.id.tvTimeEnd, endHour, endMinute);
        setTime(dialog, R.id.tvTime, hour, minute);
        dialog.findViewById(R.id.tvAdd).performClick();
        // A closed dialog is taken to mean the exception was accepted.
        assertFalse(dialog.isShowing());
    }

    /** Taps the time field of a PowerBreakView and picks the time. */
    private static void setTime(View powerBreak, int hour, int minute) {
        powerBreak.findViewById(R.id.breakStart).performClick();
        pickTime(hour, minute);
    }

    private static void setTime(Dialog dialog, int id, int hour, int minute) {
        dialog.findViewById(id).performClick();
        pickTime(hour, minute);
    }

    private static void pickTime(int hour, int minute) {
        // Casts the latest dialog, so it must be called right after a click that opened a time
        // picker.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // getView with a null convert view builds a new row bound to the adapter item at that
        // position. Clicks on it act on that item even though the row is not on screen.
        return adapter.getView(position, null, list);
    }

    private static PczConfiguratorApp app() {
        return PczConfiguratorApp.getInstance();
    }

    private static DeviceModel model() {
        return app().getDeviceModel();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert has been shown, which lets waitFor keep polling.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those that background work has
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, and returns without failing
        // if the condition never holds. Callers assert afterwards where that matters.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
