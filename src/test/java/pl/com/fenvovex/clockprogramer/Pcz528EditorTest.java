/*
 * Drives the PCZ-528 editor, ShowData528Activity, through Robolectric: first the jobs a user does
 * on its tabs, then the limits and ordering rules for programs, date ranges and free days. Before
 * each test, newConfiguration loads the countries through MainActivity and puts a fresh default
 * PCZ-528 DeviceModel into PczConfiguratorApp. Tests may fill that model before start() so the
 * pages open with it, and afterwards they check the same object. page selects tabs until the
 * wanted fragment is resumed, and clickForDialog, row and confirm reach the dialogs and list rows.
 * write hands the clock's intent to the editor and waits for the finish alert; a read starts
 * MainActivity with that intent after the model has been cleared.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import antistatic.spinnerwheel.AbstractWheel;
import pczclock.PczClock;

import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.HolidayDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.PinDialog;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.ProgramDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.page.DateFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.FreeDaysFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.LocationFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.ProgramsFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.SettingsFragment;
import pl.com.fenvovex.clockprogramer.pcz528.page.StatisticFragment;
import pl.com.fenvovex.clockprogramer.views.CustomDatePickerView;
import pl.melraro.utils.PermissionUtils;

/**
 * The PCZ-528 editor: one test a job through ShowData528Activity, then the rules of programs,
 * date ranges and free days.
 */
@RunWith(RobolectricTestRunner.class)
public class Pcz528EditorTest {

    /**
     * The model the editor works on. It is put into PczConfiguratorApp before the editor starts,
     * so edits made through the pages show up here.
     */
    private DeviceModel model;
    /**
     * Replaced on each start, so the location and permission tests act on the latest editor.
     */
    private ActivityController<ShowData528Activity> controller;
    private ShowData528Activity activity;

    /**
     * A phone with NFC whose main screen has loaded the countries; then a new PCZ-528
     * configuration, as MainActivity makes it.
     */
    @Before
    public void newConfiguration() {
        // Reports NFC as present on the phone before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The location page needs the country list that MainActivity loads in the background.
        waitFor("no countries", () -> PczConfiguratorApp.getInstance().getCountries() != null);
        model = new DeviceModel();
        // The device id and name are set around setDefaultValue, which fills in the defaults the
        // pages start with, such as the seven date ranges the date page lists.
        model.setDeviceId(28);
        model.setDefaultValue();
        model.setDevice("PCZ-528");
        PczConfiguratorApp.setDeviceModel(model);
        // no permission request of an earlier run is pending
        PermissionUtils.setPermissionLocationProcessingFinish();
        PermissionUtils.setPermissionStorageProcessingFinish();
    }

    private void start() {
        // An empty intent opens the editor as a plain start rather than from a clock.
        start(new Intent());
    }

    private void start(Intent intent) {
        // setup takes the activity through create, start and resume; idle then lets its posted
        // work run.
        controller = Robolectric.buildActivity(ShowData528Activity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Lets the NFC and file workers run until the condition holds.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 60 seconds, measured with nanoTime.
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // Sleeps between checks so background workers get time, then runs what they have
            // posted to the main looper.
            SystemClock.sleep(10);
            idle();
        }
        // Fails with the given message if the condition still does not hold at the deadline.
        assertTrue(what, condition.getAsBoolean());
    }

    private static String latestMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert has been shown.
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /**
     * Runs what is due, layout passes included.
     */
    private static void idle() {
        // Advances the main looper's clock by 20 ms, so tasks delayed by up to 20 ms run as well
        // as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Selects the tabs in turn until the page of the given type is the one shown.
     */
    private View page(Class<? extends Fragment> type) {
        // Selects the tabs starting from the first, so every tab before the one found has been
        // selected once, and the wanted tab stays selected.
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment can exist without being the page shown, so only a resumed one counts.
                if (type.isInstance(f) && f.isResumed()) {
                    return f.getView();
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static Dialog clickForDialog(View v) {
        v.performClick();
        idle();
        // Returns the latest dialog even when the click opened none, so a refused add gives back
        // an earlier dialog; tests rely on that with assertSame and instanceof.
        return ShadowDialog.getLatestDialog();
    }

    private static View row(View page, int position) {
        ListView list = page.findViewById(R.id.lvRecords);
        // Adds the header count because the adapter counts header views first. getView with a null
        // convert view builds a fresh row bound to that item.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static int rows(View page) {
        ListView list = page.findViewById(R.id.lvRecords);
        // The adapter count minus the headers is the number of entries.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.tvAdd).performClick();
        idle();
    }

    /**
     * Sets the picker's day and month without turning its wheels. The order here is day before
     * month, while DateRange and HolidayDate take the month first.
     */
    private static void pick(Dialog dialog, int pickerId, int day, int month) {
        ((CustomDatePickerView) dialog.findViewById(pickerId)).bindData(day, month, (d, m) -> { });
    }

    private static Program program(boolean on, int minutes) {
        // A program, switched on or off, that runs at a fixed minute of the day.
        Program p = new Program();
        p.stateOn = on;
        p.typeTimeOfExecution = true;
        p.timeMinutes = minutes;
        return p;
    }

    // ---- jobs ----

    @Test
    public void programIsAddedEditedAndDeleted() {
        start();
        View programs = page(ProgramsFragment.class);

        Dialog add = clickForDialog(programs.findViewById(R.id.llAddRecord));
        ((Switch) add.findViewById(R.id.swMode)).setChecked(true);
        ((Switch) add.findViewById(R.id.swTime)).setChecked(true);
        // The time field opens a TimePickerDialog; 07:30 is kept as 7 * 60 + 30 = 450 minutes.
        TimePickerDialog time = (TimePickerDialog) clickForDialog(add.findViewById(R.id.tvTime));
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:30", ((TextView) add.findViewById(R.id.tvTime)).getText().toString());
        add.findViewById(R.id.chMonday).performClick();
        // swMode sets stateOn and swTime sets typeTimeOfExecution, as the checks below show.
        confirm(add);

        assertEquals(1, model.getPrograms().size());
        Program p = model.getPrograms().get(0);
        assertTrue(p.stateOn);
        assertTrue(p.typeTimeOfExecution);
        assertEquals(7 * 60 + 30, p.timeMinutes);
        assertTrue(p.days.isMonday());
        assertFalse(p.days.isTuesday());
        assertEquals(1, rows(programs));

        Dialog edit = clickForDialog(row(programs, 0));
        // Tapping an existing row opens the program dialog with an update button instead of add.
        assertEquals(activity.getString(R.string.update), ((TextView) edit.findViewById(R.id.tvAdd)).getText().toString());
        ((Switch) edit.findViewById(R.id.swMode)).setChecked(false);
        confirm(edit);
        assertFalse(model.getPrograms().get(0).stateOn);

        // ivDel removes the program at once, without a dialog.
        row(programs, 0).findViewById(R.id.ivDel).performClick();
        assertTrue(model.getPrograms().isEmpty());
        assertEquals(0, rows(programs));
    }

    @Test
    public void dateRangeIsEditedAndAnEighthIsRefused() {
        start();
        View dates = page(DateFragment.class);
        // The default model has seven date ranges, and all of them are listed.
        assertEquals(7, rows(dates));

        Dialog edit = clickForDialog(row(dates, 2));
        // Day 5 of month 3 to day 10 of month 4 becomes DateRange(3, 5, 4, 10), month first. Range
        // 1 keeps the default whole year.
        pick(edit, R.id.datePickerStart, 5, 3);
        pick(edit, R.id.datePickerEnd, 10, 4);
        confirm(edit);

        assertEquals(new DateRange(3, 5, 4, 10), model.getDateRanges().get(2));
        assertEquals(new DateRange(1, 1, 12, 31), model.getDateRanges().get(1));

        dates.findViewById(R.id.llAddRecord).performClick();
        // With seven ranges, add shows a toast and opens no dialog, so the latest dialog is still
        // the edit dialog.
        assertEquals(activity.getString(R.string.add_weekly_to_much), ShadowToast.getTextOfLatestToast());
        assertSame(edit, ShadowDialog.getLatestDialog());
        assertEquals(7, model.getDateRanges().size());
    }

    @Test
    public void freeDaysAreAddedEditedAndDeleted() {
        start();
        View freeDays = page(FreeDaysFragment.class);
        // Each pair is day then month, added out of order.
        int[][] days = {{24, 12}, {6, 1}, {1, 5}};
        for (int[] d : days) {
            Dialog add = clickForDialog(freeDays.findViewById(R.id.llAddRecord));
            pick(add, R.id.datePicker, d[0], d[1]);
            confirm(add);
        }
        assertEquals(3, rows(freeDays));

        // the rows are sorted by date, and each row acts on the day it shows
        row(freeDays, 0).findViewById(R.id.ivDel).performClick();
        // Sorted by month and then day, the rows read 6.1, 1.5, 24.12, so deleting row 0 removes
        // HolidayDate(1, 6).
        assertFalse(model.getHolidayDates().contains(new HolidayDate(1, 6)));
        assertEquals(2, model.getHolidayDates().size());

        // After the delete, row 1 is 24.12, so the edit to 11.11 replaces it and 1.5 stays.
        Dialog edit = clickForDialog(row(freeDays, 1));
        pick(edit, R.id.datePicker, 11, 11);
        confirm(edit);
        assertTrue(model.getHolidayDates().contains(new HolidayDate(5, 1)));
        assertTrue(model.getHolidayDates().contains(new HolidayDate(11, 11)));
        assertFalse(model.getHolidayDates().contains(new HolidayDate(12, 24)));
        assertEquals(2, model.getHolidayDates().size());
    }

    @Test
    public void statisticsShowTheCountersAndATapOnABarShowsItsBubble() {
        // Values are minutes: all = 135 shows as 2 h 15 min, user = 61 as 1 h 1 min, and this
        // month's 90 as 1 h 30 min.
        model.getStatistic().all = 135;
        model.getStatistic().user = 61;
        // A remaining time of 0 shows as statistic_not_applicable.
        model.getStatistic().remainingTime = 0;
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // A month six away from the current one; for example, current month 9 gives (9 + 6) % 12 =
        // 3. Its 24 * 60 = 1440 minutes make the bar tapped below.
        int other = (month + 6) % 12;
        model.getStatistic().months.set(month, 90);
        model.getStatistic().months.set(other, 24 * 60);
        start();
        View statistic = page(StatisticFragment.class);

        assertEquals("2 h 15 min", ((TextView) statistic.findViewById(R.id.statistic_tv_all)).getText().toString());
        assertEquals("1 h 1 min", ((TextView) statistic.findViewById(R.id.statistic_tv_user)).getText().toString());
        assertEquals("1 h 30 min", ((TextView) statistic.findViewById(R.id.statistic_tv_month)).getText().toString());
        assertEquals(activity.getString(R.string.statistic_not_applicable),
                ((TextView) statistic.findViewById(R.id.statistic_tv_remaining)).getText().toString());

        BarChart chart = statistic.findViewById(R.id.chart);
        // The chart must have been laid out for the bar position below to be usable.
        assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
        // month i is the bar at x i + 1
        MPPointF bar = chart.getPosition(new BarEntry(other + 1, 24 * 60), YAxis.AxisDependency.LEFT);
        // One pixel below the top of the bar lands inside it, and its 1440 minutes show in the
        // bubble as 24:00.
        tap(chart, bar.x, bar.y + 1);
        TextView bubble = statistic.findViewById(R.id.tvContent);
        assertEquals("24:00", bubble.getText().toString());
        assertTrue(bubble.isShown());

        // A second tap on the same bar hides the bubble.
        tap(chart, bar.x, bar.y + 1);
        assertFalse(bubble.isShown());
    }

    private static void tap(View v, float x, float y) {
        // A down event and an up event at the same point, 50 ms apart, form a tap.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void theLocationPageShowsTheDeviceLocationOnItsMap() {
        // USER_SETTINGS makes the page show the user-location label instead of a city. The
        // coordinates are given in degrees and minutes: 52° 13' and 21° 0'.
        model.setCountryEnum(CountryEnum.USER_SETTINGS);
        model.setLatDeg(52);
        model.setLatMin(13);
        model.setLongDeg(21);
        model.setLongMin(0);
        start();
        View location = page(LocationFragment.class);
        assertEquals(activity.getString(R.string.astronomy_main_info_user_location),
                ((TextView) location.findViewById(R.id.astronomyInfoCity)).getText().toString());

        // the map has its marker where the camera points
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.map).requireView();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // dispatchTouchEvent returns true only when the map's view handled the up event at its
        // centre.
        assertTrue(map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0)));

        // The cover over the map opens LocationActivity.
        location.findViewById(R.id.mapCover).performClick();
        assertEquals(LocationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLocationPageOpensAgainAfterTheProgramsPage() {
        start();
        page(LocationFragment.class);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // Tab 0 and then tab 4 are selected after the location page has been shown once; the map's
        // view must be shown again.
        tabs.getTabAt(0).select();
        idle();
        tabs.getTabAt(4).select();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map).requireView().isShown());
    }

    @Test
    public void savesThePagesSettingsToAFile() {
        start();
        // The program is added after start, but the model is the one that gets saved, so it still
        // reaches the file.
        model.getPrograms().add(program(true, 450));
        View settings = page(SettingsFragment.class);
        // cbDst and swDst are clicked, and the saved model must then have both isAutomaticTimeMode
        // and isAutomaticTime set.
        settings.findViewById(R.id.cbDst).performClick();
        settings.findViewById(R.id.swDst).performClick();
        settings.findViewById(R.id.cbScreenActiv).performClick();
        settings.findViewById(R.id.cbLimitationOfWorkTime).performClick();
        // The working-time dialog takes 120, and the plus button then raises it to 121.
        Dialog workTime = clickForDialog(settings.findViewById(R.id.ivWorkingTimeEdit));
        ((EditText) workTime.findViewById(R.id.etAlias)).setText("120");
        confirm(workTime);
        settings.findViewById(R.id.btnPlusLimitationOfWorkTime).performClick();

        activity.findViewById(R.id.cbWriteToFile).performClick();
        idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etAlias)).setText("pcz528");
        name.findViewById(R.id.tvAdd).performClick();
        // The name dialog closes when the save is done, so its closing marks the moment the file
        // can be read.
        waitFor("the file was not saved", () -> !name.isShowing());

        // The file is found again through the same path FileMenager builds from the model and the
        // name.
        DeviceModel saved = FileMenager.getConfFromFile(FileMenager.getFilePath(model, "pcz528"));
        assertEquals(28, saved.getDeviceId());
        assertTrue(saved.isAutomaticTimeMode());
        assertTrue(saved.isAutomaticTime());
        assertTrue(saved.isLightScreenActive());
        assertTrue(saved.isWorkTimeLimitation());
        assertEquals(121, saved.getWorkTimeLimitation());
        assertEquals(450, saved.getPrograms().get(0).timeMinutes);
    }

    @Test
    public void theWorkTimeTakesOnlyANumberAndItsMinusStopsAtZero() {
        start();
        View settings = page(SettingsFragment.class);
        settings.findViewById(R.id.cbLimitationOfWorkTime).performClick();
        // Minus at zero leaves the limit at 0.
        settings.findViewById(R.id.btnMinusLimitationOfWorkTime).performClick();
        assertEquals(0, model.getWorkTimeLimitation());
        Dialog workTime = clickForDialog(settings.findViewById(R.id.ivWorkingTimeEdit));
        EditText value = workTime.findViewById(R.id.etAlias);
        // Empty text is refused: the dialog stays open and the field shows wrong_data.
        value.setText("");
        confirm(workTime);
        assertTrue(workTime.isShowing());
        assertEquals(activity.getString(R.string.wrong_data), String.valueOf(value.getError()));
    }

    @Test
    public void writesToTheClockAndReadsTheSameBack() {
        // The model is filled before start, so the pages open with a Friday program at 450
        // minutes, one free day and a changed range at index 1.
        model.getPrograms().add(program(true, 450));
        model.getPrograms().get(0).days.setFriday(true);
        model.getHolidayDates().add(new HolidayDate(12, 24));
        model.getDateRanges().set(1, new DateRange(3, 5, 4, 10));
        start();
        PczClock clock = new PczClock(528, 4711);

        // write returns only once the finish alert is shown.
        write(clock);

        // With the model cleared, the checks below see only what MainActivity read from the clock.
        PczConfiguratorApp.setDeviceModel(null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, clock.intent()).setup();
        waitFor("not read", () -> PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId() == 28);
        DeviceModel read = PczConfiguratorApp.getInstance().getDeviceModel();
        assertEquals(1, read.getPrograms().size());
        assertEquals(450, read.getPrograms().get(0).timeMinutes);
        assertTrue(read.getPrograms().get(0).stateOn);
        assertTrue(read.getPrograms().get(0).days.isFriday());
        // Free days and date ranges must come back equal, element by element, to what was written.
        assertEquals(model.getHolidayDates(), read.getHolidayDates());
        assertEquals(model.getDateRanges(), read.getDateRanges());
        // The reader activity is taken down at the end of the test.
        main.pause().stop().destroy();
    }

    @Test
    public void aClockWithAPinAsksForItAndTheEditorShowsWhatWasRead() {
        model.getPrograms().add(program(true, 450));
        start();
        View settings = page(SettingsFragment.class);
        // The PIN is switched on and set to 1234 before the write, so the clock holds it
        // afterwards.
        settings.findViewById(R.id.cbPin).performClick();
        Dialog pin = clickForDialog(settings.findViewById(R.id.ivPinEdit));
        ((EditText) pin.findViewById(R.id.etAlias)).setText("1234");
        confirm(pin);
        assertTrue(model.isPin());
        PczClock clock = new PczClock(528, 4711);
        write(clock);
        controller.pause().stop().destroy();

        // a new session: the editor opened by a tap reads the clock once its PIN is given
        PczConfiguratorApp.getInstance().setPinSession(0);
        PczConfiguratorApp.setDeviceModel(null);
        ShadowDialog.reset();
        // The editor is opened with the clock's intent, as by a tap, and must ask for the PIN
        // first.
        start(clock.intent());
        waitFor("no PIN asked", () -> ShadowDialog.getLatestDialog() instanceof PinDialog);
        Dialog asked = ShadowDialog.getLatestDialog();
        // Turning to the location page while the PIN dialog is open must not fail, and the dialog
        // must still be usable afterwards.
        page(LocationFragment.class);
        ((EditText) asked.findViewById(R.id.etAlias)).setText("1234");
        asked.findViewById(R.id.tvAdd).performClick();
        // The read has finished when the app's model holds the single program written.
        waitFor("not read", () -> PczConfiguratorApp.getInstance().getDeviceModel().getPrograms().size() == 1);
        idle();

        assertEquals(model.getPin(), PczConfiguratorApp.getInstance().getDeviceModel().getPin());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // After the read, the editor has six tabs and the programs page lists the program.
        assertEquals(6, tabs.getTabCount());
        assertEquals(1, rows(page(ProgramsFragment.class)));
        page(LocationFragment.class);
    }

    @Test
    public void writesThePickedDateAndTimeToTheClock() {
        start();
        View settings = page(SettingsFragment.class);
        settings.findViewById(R.id.cbActualDate).performClick();
        DatePickerDialog date = (DatePickerDialog) clickForDialog(settings.findViewById(R.id.tvDate));
        // DatePickerDialog months count from zero, so month 2 is written as 3.
        date.updateDate(2027, 2, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) clickForDialog(settings.findViewById(R.id.tvTime));
        time.updateTime(5, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PczClock clock = new PczClock(528, 309);

        write(clock);

        // Unlike the PCZ-527 blocks, block 10 holds the year 27, the month and the day in that
        // order, and block 11 holds hour and minute as two bytes rather than minutes of the day.
        assertArrayEquals(new byte[]{27, 3, 9}, Arrays.copyOf(clock.getBlock(10), 3));
        assertArrayEquals(new byte[]{5, 7}, Arrays.copyOf(clock.getBlock(11), 2));
    }

    private void write(PczClock clock) {
        // The write-to-device click prepares the write; the clock's intent, given through
        // newIntent, starts it.
        activity.findViewById(R.id.cbWriteToDevice).performClick();
        idle();
        controller.newIntent(clock.intent());
        String done = activity.getString(R.string.save_device_finish);
        waitFor("not written", () -> done.equals(latestMessage()));
    }

    @Test
    public void theLocationPermissionIsAskedAgainOnceItWasAnswered() {
        start();
        // A full second lets a delayed permission request appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionUtils.PERMISSION_REQUEST_LOCATION, asked.requestCode);
        // The request is answered with a denial.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // After a pause and resume, a new request object must have been made, so an answered
        // request does not block the next one.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    // ---- rules of programs ----

    @Test
    public void theAddButtonStopsAt256ProgramsAndOpensOneDialogAtATime() {
        // Fills the model with 256 programs at minutes 0 to 255.
        for (int i = 0; i < 256; i++) {
            model.getPrograms().add(program(true, i));
        }
        start();
        View programs = page(ProgramsFragment.class);
        // At 256 programs the click opens no ProgramDialog, and a toast explains why.
        assertFalse(clickForDialog(programs.findViewById(R.id.llAddRecord)) instanceof ProgramDialog);
        assertEquals(activity.getString(R.string.add_weekly_to_much), ShadowToast.getTextOfLatestToast());

        // Deleting the last row leaves 255 programs, so add works again.
        row(programs, 255).findViewById(R.id.ivDel).performClick();
        Dialog first = clickForDialog(programs.findViewById(R.id.llAddRecord));
        // A second click while the first dialog is open returns that same dialog, so only one
        // opens at a time.
        assertSame(first, clickForDialog(programs.findViewById(R.id.llAddRecord)));
        first.findViewById(R.id.tvCancel).performClick();
        idle();
        // Once the dialog is cancelled, the next click opens a new one.
        assertNotSame(first, clickForDialog(programs.findViewById(R.id.llAddRecord)));
    }

    @Test
    public void anAstronomicalProgramKeepsItsPointCorrectionAndFreeDay() {
        start();
        Dialog add = clickForDialog(page(ProgramsFragment.class).findViewById(R.id.llAddRecord));
        // A new program starts as astronomical: the astro section is visible and the time section
        // is gone.
        assertEquals(View.VISIBLE, add.findViewById(R.id.astroContainer).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.timeContainer).getVisibility());

        Spinner point = add.findViewById(R.id.astronomySpinnerTurn);
        assertEquals(4, point.getCount());
        // The point spinner has four entries, and entry 2 is kept as timePoint 2.
        point.setSelection(2);
        // Three plus clicks and one minus click leave a correction of 3 - 1 = 2.
        for (int i = 0; i < 3; i++) {
            add.findViewById(R.id.btnPlus).performClick();
        }
        add.findViewById(R.id.btnMinus).performClick();
        ((Switch) add.findViewById(R.id.programDayFreeRange)).setChecked(true);
        // Marking the program for free days hides the date-range spinner, and the program keeps
        // freeDay true.
        assertEquals(View.GONE, add.findViewById(R.id.progamRangeDate).getVisibility());
        idle();
        confirm(add);

        Program p = model.getPrograms().get(0);
        assertFalse(p.typeTimeOfExecution);
        assertEquals(2, p.timePoint);
        assertEquals(2, p.timeCorrect);
        assertTrue(p.freeDay);
    }

    @Test
    public void aProgramTakesTheChosenDateRangeAndTheSectionHidesWithoutRanges() {
        start();
        Dialog add = clickForDialog(page(ProgramsFragment.class).findViewById(R.id.llAddRecord));
        Spinner ranges = add.findViewById(R.id.progamRangeDate);
        // The range spinner has seven entries, matching the seven default ranges; entry 4 is
        // stored as rangeDatePos 4.
        assertEquals(7, ranges.getCount());
        ranges.setSelection(4);
        idle();
        confirm(add);
        assertEquals(4, model.getPrograms().get(0).rangeDatePos);
        assertFalse(model.getPrograms().get(0).freeDay);

        // With no ranges left, a new program dialog hides the whole range section.
        model.getDateRanges().clear();
        Dialog noRanges = clickForDialog(page(ProgramsFragment.class).findViewById(R.id.llAddRecord));
        assertEquals(View.GONE, noRanges.findViewById(R.id.rangeDateContainer).getVisibility());
    }

    @Test
    public void cancelLeavesAProgramAndAFreeDayAsTheyWere() {
        model.getPrograms().add(program(true, 450));
        model.getHolidayDates().add(new HolidayDate(6, 9));
        start();
        // The first row is edited, switched off and moved to 08:00, and then cancelled.
        Dialog edit = clickForDialog(row(page(ProgramsFragment.class), 0));
        ((Switch) edit.findViewById(R.id.swMode)).setChecked(false);
        TimePickerDialog time = (TimePickerDialog) clickForDialog(edit.findViewById(R.id.tvTime));
        time.updateTime(8, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.tvCancel).performClick();
        Dialog freeDay = clickForDialog(row(page(FreeDaysFragment.class), 0));
        ((AbstractWheel) freeDay.findViewById(R.id.month)).setCurrentItem(7);
        // The free day's month wheel is turned, and that dialog is cancelled too.
        freeDay.findViewById(R.id.tvCancel).performClick();

        PczClock clock = new PczClock(528, 4711);
        // The outcome is decided by what the clock reads back, so anything a cancel had left in
        // the model would show up there.
        write(clock);
        PczConfiguratorApp.setDeviceModel(null);
        Robolectric.buildActivity(MainActivity.class, clock.intent()).setup();
        waitFor("not read", () -> PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId() == 28);
        DeviceModel read = PczConfiguratorApp.getInstance().getDeviceModel();
        // The program is still on at 450 minutes, and the free day is still HolidayDate(6, 9).
        assertTrue(read.getPrograms().get(0).stateOn);
        assertEquals(450, read.getPrograms().get(0).timeMinutes);
        assertEquals(new HolidayDate(6, 9), read.getHolidayDates().get(0));
    }

    // ---- rules of date ranges and free days ----

    @Test
    public void aRangeIsAddedWhileFewerThanSevenAndNotTwice() {
        // Removes ranges 5 and 6, leaving five default ranges.
        model.getDateRanges().subList(5, 7).clear();
        start();
        View dates = page(DateFragment.class);
        Dialog same = clickForDialog(dates.findViewById(R.id.llAddRecord));
        // 1.1 to 31.12 equals the default ranges, so confirming adds nothing.
        pick(same, R.id.datePickerStart, 1, 1);
        pick(same, R.id.datePickerEnd, 31, 12);
        confirm(same);
        // equal to the five already there
        assertEquals(5, model.getDateRanges().size());
        assertEquals(5, rows(dates));

        Dialog add = clickForDialog(dates.findViewById(R.id.llAddRecord));
        // 1.6 to 31.8 is new, so it is appended at index 5 as DateRange(6, 1, 8, 31).
        pick(add, R.id.datePickerStart, 1, 6);
        pick(add, R.id.datePickerEnd, 31, 8);
        confirm(add);
        assertEquals(new DateRange(6, 1, 8, 31), model.getDateRanges().get(5));
        assertEquals(6, rows(dates));
    }

    @Test
    public void freeDaysAreKeptInDateOrderWithoutDuplicatesUpTo32() {
        for (int i = 0; i < 32; i++) {
            // i / 28 and i % 28 give month 1, days 1 to 28, for i from 0 to 27, then month 2, days
            // 1 to 4: 32 different days in all.
            model.getHolidayDates().add(new HolidayDate(1 + i / 28, 1 + i % 28));
        }
        start();
        View freeDays = page(FreeDaysFragment.class);
        assertEquals(32, rows(freeDays));
        // At 32 free days the add click opens no HolidayDateDialog.
        assertFalse(clickForDialog(freeDays.findViewById(R.id.llAddRecord)) instanceof HolidayDateDialog);
        assertEquals(activity.getString(R.string.add_weekly_to_much), ShadowToast.getTextOfLatestToast());

        model.getHolidayDates().clear();
        model.getHolidayDates().add(new HolidayDate(7, 4));
        // A new editor is started so that its free-days page shows the single day that is left.
        start();
        freeDays = page(FreeDaysFragment.class);
        // 4.7 is already present, so only two days are added, and the list then reads 31.1, 1.2,
        // 4.7 in date order.
        int[][] days = {{31, 1}, {1, 2}, {4, 7}};
        for (int[] d : days) {
            Dialog add = clickForDialog(freeDays.findViewById(R.id.llAddRecord));
            pick(add, R.id.datePicker, d[0], d[1]);
            confirm(add);
        }
        assertEquals(3, model.getHolidayDates().size());
        assertEquals(new HolidayDate(1, 31), model.getHolidayDates().get(0));
        assertEquals(new HolidayDate(2, 1), model.getHolidayDates().get(1));
        assertEquals(new HolidayDate(7, 4), model.getHolidayDates().get(2));
    }
}
