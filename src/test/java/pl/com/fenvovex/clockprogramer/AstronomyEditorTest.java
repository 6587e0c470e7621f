/*
 * Each test reaches the editor the way a user would, through openEditor, then clicks views and
 * idles the main looper so posted work runs before it asserts. Results are checked on the device
 * model held by PczConfiguratorApp, on a file read back through FileMenager, or on the swapper's
 * current fragment. Background work is awaited with LocationPickerTest.waitFor, which is given a
 * description and a condition. The device model lives in the app singleton, so one test clears it
 * to make sure later values come from a fresh read.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import pczclock.PczClock;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.fragments.AstronomyMainPagerFragment;
import pl.com.fenvovex.clockprogramer.fragments.AstronomySearchCityFragment;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.OffMode;
import pl.com.fenvovex.clockprogramer.model.OnMode;
import pl.com.fenvovex.clockprogramer.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.model.Power;

/**
 * The astronomical editor (PczAstronomyActivity) of a new PCZ-524/525/526 configuration: switching
 * modes of both channels saved to a file, modes written to the stand-in clock and read back, a city
 * chosen from the info page, and the swapper's back stack kept over a recreation.
 */
@RunWith(RobolectricTestRunner.class)
public class AstronomyEditorTest {

    /** From the app's start: a new configuration of the model, as the main screen opens it. */
    private static ActivityController<PczAstronomyActivity> openEditor(int deviceId) throws Exception {
        // setup drives MainActivity through create, start and resume before any click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new-configuration flow is started only once the app's country list is non-null.
        LocationPickerTest.waitFor("the countries load", () -> PczConfiguratorApp.getInstance().getCountries() != null);
        // The first click finds cbNewConf anywhere in the activity; the second is scoped to
        // mainNewDataView to reach the button inside that view.
        main.findViewById(R.id.cbNewConf).performClick();
        main.findViewById(R.id.mainNewDataView).findViewById(R.id.cbNewConf).performClick();
        // The device dialog is the latest one shown. Its spinner position is deviceId - 22, so
        // model 26 selects position 4 and model 24 selects position 2.
        Dialog devices = ShadowDialog.getLatestDialog();
        ((Spinner) devices.findViewById(R.id.spinnerDevice)).setSelection(deviceId - 22);
        devices.findViewById(R.id.tvAdd).performClick();
        // Robolectric records the intent instead of launching it, and the editor is built from
        // that intent below.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Confirms that the spinner offset picked the requested model.
        assertEquals(deviceId, PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId());
        ActivityController<PczAstronomyActivity> controller = Robolectric.buildActivity(PczAstronomyActivity.class, next).setup();
        // Lets posted work from the editor's setup finish before tests look up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The spinner position is the mode's getValue; idling lets the selection callback run.
     */
    private static void choose(View powerView, int mode) {
        ((Spinner) powerView.findViewById(R.id.astronomySpinnerTurn)).setSelection(mode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void modesOfBothChannelsOf526AreSavedToAFile() throws Exception {
        PczAstronomyActivity editor = openEditor(26).get();
        View turnOn = editor.findViewById(R.id.astronomyTurnOn);
        View turnOff = editor.findViewById(R.id.astronomyTurnOff);
        Spinner channels = editor.findViewById(R.id.astronomyChannels);
        // Only this model is expected to show the channel spinner.
        assertTrue("the 526 has a channel choice", channels.isShown());

        // On channel one the checked unit switch is expected back as MINUTES for the on mode; on
        // channel two the unchecked switch is expected as DEGREES for the off mode.
        choose(turnOn, OnMode.USER.getValue());
        assertTrue(turnOn.findViewById(R.id.changingPowerUserContainer).isShown());
        ((Switch) turnOn.findViewById(R.id.astronomySwUnit)).setChecked(true);
        choose(turnOff, OffMode.NIGHT_BREAK.getValue());
        assertTrue(turnOff.findViewById(R.id.changingPowerBreak).isShown());
        // Position 1 moves the editor to the second channel, so the choices that follow land in
        // getPowerSecond.
        channels.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        choose(turnOn, OnMode.TWILIGHT.getValue());
        choose(turnOff, OffMode.USER.getValue());
        ((Switch) turnOff.findViewById(R.id.astronomySwUnit)).setChecked(false);

        // The write-to-file button is clicked only after the settings page is shown.
        editor.findViewById(R.id.astronomySettingsTvTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the settings page shows", editor.findViewById(R.id.astronomySettings).isShown());

        // The alias typed in the name dialog, "garden", is also the name passed to
        // FileMenager.getFilePath to locate the file.
        editor.findViewById(R.id.cbWriteToFile).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.etAlias)).setText("garden");
        nameDialog.findViewById(R.id.tvAdd).performClick();
        File file = new File(FileMenager.getFilePath(PczConfiguratorApp.getInstance().getDeviceModel(), "garden"));
        // The name dialog closing is taken as the sign that the write has finished.
        LocationPickerTest.waitFor("the file is written", () -> !nameDialog.isShowing());

        // Reads the configuration back from disk, separate from the in-memory model.
        DeviceModel saved = FileMenager.getConfFromFile(file.getPath());
        Power one = saved.getPower(), two = saved.getPowerSecond();
        assertEquals(OnMode.USER, one.getOnMode());
        assertEquals(OnOffModeUnit.MINUTES, one.getOnModeUnit());
        assertEquals(OffMode.NIGHT_BREAK, one.getOffMode());
        assertEquals(OnMode.TWILIGHT, two.getOnMode());
        assertEquals(OffMode.USER, two.getOffMode());
        assertEquals(OnOffModeUnit.DEGREES, two.getOffModeUnit());
    }

    @Test
    public void modesWrittenToTheClockReadBackTheSame() throws Exception {
        PczAstronomyActivity editor = openEditor(25).get();
        choose(editor.findViewById(R.id.astronomyTurnOn), OnMode.USER.getValue());
        choose(editor.findViewById(R.id.astronomyTurnOff), OffMode.NIGHT_BREAK.getValue());
        editor.findViewById(R.id.cbWriteToDevice).performClick();
        PczClock clock = new PczClock(525, 52501);
        // The clock's intent arrives as a new intent after the write-to-device click, and later it
        // opens MainActivity to read the clock back.
        editor.onNewIntent(clock.intent());
        String finished = editor.getString(R.string.save_device_finish);
        // The write counts as finished only when an AlertDialog is showing with exactly the
        // save_device_finish text.
        LocationPickerTest.waitFor("the write finishes", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && finished.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));

        // Clearing the model means the values checked below come from the read, not from the
        // editor's write.
        PczConfiguratorApp.setDeviceModel(null);
        Robolectric.buildActivity(MainActivity.class, clock.intent()).setup();
        LocationPickerTest.waitFor("the clock is read", () -> PczConfiguratorApp.getInstance().getDeviceModel().getDeviceId() == 25);
        Power read = PczConfiguratorApp.getInstance().getDeviceModel().getPower();
        assertEquals(OnMode.USER, read.getOnMode());
        assertEquals(OffMode.NIGHT_BREAK, read.getOffMode());
    }

    @Test
    public void cityChosenFromTheInfoPageShowsThereOnReturn() throws Exception {
        PczAstronomyActivity editor = openEditor(24).get();
        editor.findViewById(R.id.astronomyCityChange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView cities = editor.findViewById(R.id.searchList);
        LocationPickerTest.waitFor("the country list loads", () -> cities.getExpandableListAdapter() != null);
        assertFalse("the editor is covered", editor.findViewById(R.id.astronomyTurnOn).isShown());

        // After a city is picked and cbWrite confirms, the editor must still be open, with the
        // chosen country stored and the city shown as "Country, City".
        LocationPickerTest.chooseCity(editor, "vaduz");
        editor.findViewById(R.id.cbWrite).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(editor.isFinishing());
        assertEquals(CountryEnum.LIE, PczConfiguratorApp.getInstance().getDeviceModel().getCountryEnum());
        assertTrue(editor.findViewById(R.id.astronomyTurnOn).isShown());
        assertEquals("Liechtenstein, Vaduz", ((TextView) editor.findViewById(R.id.astronomyInfoCity)).getText().toString());
        // The offset is compared as displayed text.
        assertEquals("1.0", ((TextView) editor.findViewById(R.id.astronomyUtc)).getText().toString());
    }

    @Test
    public void modesSetBeforeACityIsPickedStayAfterIt() throws Exception {
        // Both the spinner positions and the stored model must keep the modes chosen before the
        // city search.
        PczAstronomyActivity editor = openEditor(24).get();
        View turnOn = editor.findViewById(R.id.astronomyTurnOn);
        View turnOff = editor.findViewById(R.id.astronomyTurnOff);
        choose(turnOn, OnMode.TWILIGHT.getValue());
        choose(turnOff, OffMode.DAWN.getValue());
        editor.findViewById(R.id.astronomyCityChange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView cities = editor.findViewById(R.id.searchList);
        LocationPickerTest.waitFor("the country list loads", () -> cities.getExpandableListAdapter() != null);
        LocationPickerTest.chooseCity(editor, "bukhara");
        editor.findViewById(R.id.cbWrite).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OnMode.TWILIGHT.getValue(), ((Spinner) turnOn.findViewById(R.id.astronomySpinnerTurn)).getSelectedItemPosition());
        assertEquals(OffMode.DAWN.getValue(), ((Spinner) turnOff.findViewById(R.id.astronomySpinnerTurn)).getSelectedItemPosition());
        Power power = PczConfiguratorApp.getInstance().getDeviceModel().getPower();
        assertEquals(OnMode.TWILIGHT, power.getOnMode());
        assertEquals(OffMode.DAWN, power.getOffMode());
    }

    @Test
    public void modesSetAfterARecreationAreWrittenBack() throws Exception {
        // recreate replaces the activity, so the editor is fetched from the controller only
        // afterwards.
        ActivityController<PczAstronomyActivity> controller = openEditor(24);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PczAstronomyActivity editor = controller.get();
        choose(editor.findViewById(R.id.astronomyTurnOn), OnMode.TWILIGHT.getValue());
        editor.findViewById(R.id.cbWriteToDevice).performClick();
        // The model is checked directly after the click, with no wait or idle.
        assertEquals(OnMode.TWILIGHT, PczConfiguratorApp.getInstance().getDeviceModel().getPower().getOnMode());
    }

    @Test
    public void searchOpenedBeforeARecreationStillReturnsToTheEditor() throws Exception {
        ActivityController<PczAstronomyActivity> controller = openEditor(25);
        // mapCover opens the search screen, and after the recreation the restored swapper must
        // still have it as the current fragment.
        controller.get().findViewById(R.id.mapCover).performClick();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PczAstronomyActivity editor = controller.get();
        assertTrue(editor.mFragmentSwapper.getCurrentFragment() instanceof AstronomySearchCityFragment);

        // The first back press pops to the pager, which was beneath the search. The second finds
        // nothing beneath the pager, and the editor ends up finishing.
        editor.onBackPressed();
        assertTrue(editor.mFragmentSwapper.getCurrentFragment() instanceof AstronomyMainPagerFragment);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue("back on the editor closes it", editor.isFinishing());
    }
}
