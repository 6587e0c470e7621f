/*
 * Runs the main screen's flows under Robolectric and checks their effects on the screen, on the
 * app-wide DeviceModel and on the files under FileMenager's folders. Each test starts MainActivity
 * and clicks its buttons. Robolectric does not chain activities by itself: where the main screen
 * starts FileListActivity or SplashScreenActivity, the test builds that activity from the recorded
 * intent and hands its result back through the shadows. Files are prepared with saveConf and
 * shared as content URIs from the FileProvider. That works only after @Before has pointed
 * Robolectric's external-files folder at the folder FileMenager fixed.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.utils.PreferencesUtils;

/**
 * The main screen's jobs as a user runs them from MainActivity and FileListActivity: a new
 * configuration, saving and opening files (in-app list, system picker, a file sent by another
 * app), deleting and sharing files, device aliases and the instructions.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The editor class expected for each spinner position of the device dialog, in order. Position
     * 1 is the PCZ-522 and position 7 the PCZ-529, as the other tests show.
     */
    private static final Class<?>[] EDITORS = {
            ShowDataActivity.class, ShowDataActivity.class, PczAstronomyActivity.class,
            PczAstronomyActivity.class, PczAstronomyActivity.class, ShowData527Activity.class,
            ShowData528Activity.class, ShowDataActivity.class};

    /**
     * FileMenager fixes its folder when its class loads, in the first test of this JVM, while each
     * Robolectric test has a new external-files folder: this test's one is pointed at that folder,
     * so that the FileProvider serves the files the app lists.
     */
    @Before
    public void useTheFolderThatFileMenagerHolds() throws Exception {
        // PATH_TO_SD sits directly inside the app's external files folder.
        File filesDir = new File(FileMenager.PATH_TO_SD).getParentFile();
        // Robolectric keeps that folder's root in a private static field, so it is set by
        // reflection.
        Field externalFiles = ShadowEnvironment.class.getDeclaredField("EXTERNAL_FILES_DIR");
        externalFiles.setAccessible(true);
        // The root is three levels above the files folder. The assert then checks that
        // getExternalFilesDir resolves to exactly that folder; otherwise content URIs would not
        // match the files the app lists.
        externalFiles.set(null, filesDir.getParentFile().getParentFile().getParentFile().toPath());
        assertEquals(filesDir, PczConfiguratorApp.getInstance().getExternalFilesDir(null));
    }

    /**
     * Each position of the device dialog must start its own editor. getNextStartedActivity hands
     * out the started intents in order, one per choice.
     */
    @Test
    public void newConfigurationOpensTheEditorOfEachModel() {
        MainActivity main = startMain();
        main.findViewById(R.id.cbNewConf).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainNewDataView).getVisibility());
        for (int position = 0; position < EDITORS.length; position++) {
            chooseDevice(main, position);
            assertEquals(EDITORS[position].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // After two seconds on the looper, the main screen shows the data view of the last choice,
        // position 7.
        idle(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainDataView).getVisibility());
        assertEquals("PCZ-529", text(main, R.id.tvDev));
    }

    /**
     * Saves under a name and reads it back. The model is cleared before reading, so "PCZ-522" and
     * id 22 can only come from the file.
     */
    @Test
    public void savedConfigurationOpensAgainFromTheInAppList() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.cbNewConf).performClick();
        chooseDevice(main, 1);
        idle(Duration.ofSeconds(2));

        View data = main.findViewById(R.id.mainDataView);
        data.findViewById(R.id.cbWriteToFile).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.etAlias)).setText("my/conf:1");
        nameDialog.findViewById(R.id.tvAdd).performClick();
        // The name "my/conf:1" is stored as myconf1.pcz, with '/' and ':' dropped, in the model's
        // folder.
        File saved = new File(FileMenager.PATH_TO_CONF + "/PCZ-522/myconf1.pcz");
        // The dialog closes once the save is done. waitFor asserts nothing itself, so the checks
        // that follow decide the outcome.
        waitFor(() -> !nameDialog.isShowing());
        assertTrue(saved.exists());
        assertEquals(main.getString(R.string.save_file_finish), alertMessage());

        PczConfiguratorApp.setDeviceModel(null);
        data.findViewById(R.id.cbreadFromFile).performClick();
        FileListActivity list = startFileList(main);
        // Tapping a file row ends the list with RESULT_OK, and returnResult passes that result to
        // the main screen.
        clickChild(list, 0, 0);
        returnResult(main, list);
        assertEquals("PCZ-522", text(main, R.id.tvDev));
        assertEquals(22, ((PczConfiguratorApp) main.getApplication()).getDeviceModel().getDeviceId());
    }

    /**
     * The list's file-manager button opens a system chooser. Its result, a content URI, is
     * delivered to the list, which then returns it to the main screen like one of its own files.
     */
    @Test
    public void pickedFileOpensThroughTheSystemPicker() {
        Uri uri = contentUriOf(saveConf(24, "PCZ-524", "picked"));
        MainActivity main = startMain();
        main.findViewById(R.id.cbOpenCOnf).performClick();
        FileListActivity list = startFileList(main);
        View picker = list.findViewById(R.id.btnFileManager);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(list).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        returnResult(main, list);
        assertEquals("PCZ-524", text(main, R.id.tvDev));
    }

    /**
     * Another app's VIEW of a content URI goes through the splash screen to MainActivity. A file
     * cut to 100 bytes, delivered to the same activity as a new intent, must give the error toast
     * and leave the open model untouched.
     */
    @Test
    public void fileSentByAnotherAppOpensThroughTheSplashAndABrokenOneIsRefused() throws Exception {
        Uri uri = contentUriOf(saveConf(27, "PCZ-527", "sent"));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, throughSplash(uri)).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainDataView).getVisibility());
        assertEquals("PCZ-527", text(main, R.id.tvDev));

        File broken = saveConf(21, "PCZ-521", "broken");
        try (RandomAccessFile file = new RandomAccessFile(broken, "rw")) {
            file.setLength(100);
        }
        controller.newIntent(throughSplash(contentUriOf(broken)));
        assertEquals(main.getString(R.string.error_open_file), ShadowToast.getTextOfLatestToast());
        assertEquals("PCZ-527", text(main, R.id.tvDev));
        assertEquals("PCZ-527", PczConfiguratorApp.getInstance().getDeviceModel().getDevice());
    }

    /**
     * Sets up two files of the 525 and one of the 526. The second 525 file is later removed behind
     * the app's back, so its delete finds nothing and its row must stay.
     */
    @Test
    public void deletesFileAndFolderAfterConfirmationAndKeepsARowItCouldNotDelete() {
        File first = saveConf(25, "PCZ-525", "first");
        File second = saveConf(25, "PCZ-525", "second");
        saveConf(26, "PCZ-526", "other");
        MainActivity main = startMain();
        main.findViewById(R.id.cbOpenCOnf).performClick();
        FileListActivity list = startFileList(main);
        ExpandableListAdapter adapter = adapter(list);
        int group = groupOf(adapter, "PCZ-525");
        int child = childOf(adapter, group, first.getName());

        // Deleting a file asks the del_accepting_info_conf question and removes both the file and
        // its row.
        confirm(childRow(list, group, child).findViewById(R.id.ivDel),
                main.getString(R.string.del_accepting_info_conf));
        assertFalse(first.exists());
        assertEquals(1, adapter.getChildrenCount(group));

        assertTrue(second.delete());
        // Passing null skips the question check; the child count stays 1.
        confirm(childRow(list, group, 0).findViewById(R.id.ivDel), null);
        assertEquals(1, adapter.getChildrenCount(group));

        int other = groupOf(adapter, "PCZ-526");
        // The group row is built from the adapter too. Deleting it asks the del_accepting_info
        // question and removes the folder and its group, so groupOf then gives -1.
        View groupRow = adapter.getGroupView(other, false, null, listView(list));
        confirm(groupRow.findViewById(R.id.ivDel), main.getString(R.string.del_accepting_info));
        assertFalse(new File(FileMenager.PATH_TO_CONF + "/PCZ-526").exists());
        assertEquals(-1, groupOf(adapter, "PCZ-526"));
    }

    /**
     * The share icon starts a chooser whose EXTRA_INTENT is the SEND intent. Its stream must be
     * the same content URI that contentUriOf builds for the file.
     */
    @Test
    public void sharesAFileThroughTheFileProvider() {
        File file = saveConf(21, "PCZ-521", "shared");
        MainActivity main = startMain();
        main.findViewById(R.id.cbOpenCOnf).performClick();
        FileListActivity list = startFileList(main);
        ExpandableListAdapter adapter = adapter(list);
        int group = groupOf(adapter, "PCZ-521");
        childRow(list, group, childOf(adapter, group, file.getName())).findViewById(R.id.ivShare).performClick();
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.grupotemper2.provider", stream.getAuthority());
        assertEquals(contentUriOf(file), stream);
    }

    /**
     * A backup is filed under the clock's serial until an alias is set. Each new alias renames the
     * backup folder and is stored per serial in preferences, and the backup list then shows only
     * the aliased folder.
     */
    @Test
    public void aliasOfADeviceNamesItsBackupFolderAndFiltersItsBackups() {
        DeviceModel clock = model(28, "PCZ-528");
        // "~~~" puts '-' into the URL-safe Base64 text, which a standard decoder refuses
        clock.setSerialNumber("SN~~~4711");
        FileMenager.createBackupToFile(PczConfiguratorApp.getInstance(), clock);
        MainActivity main = openBackup("SN~~~4711");
        assertEquals("SN~~~4711", text(main, R.id.tvId));

        setAlias(main, "Kitchen");
        assertEquals("Kitchen", text(main, R.id.tvId));
        assertTrue(new File(FileMenager.PATH_TO_BACKUP + "/Kitchen").isDirectory());
        assertFalse(new File(FileMenager.PATH_TO_BACKUP + "/SN~~~4711").exists());

        main = openBackup("Kitchen");
        assertEquals("Kitchen", text(main, R.id.tvId));
        // Tapping the id again opens the alias dialog already holding the current alias.
        main.findViewById(R.id.tvId).performClick();
        assertEquals("Kitchen", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etAlias)).getText().toString());
        setAlias(main, "Garage");
        assertEquals("Garage", PreferencesUtils.getDeviceAlias(main, "SN~~~4711"));
        // The single backup file moved along with its folder when it was renamed.
        assertEquals(1, new File(FileMenager.PATH_TO_BACKUP + "/Garage").list().length);
        assertFalse(new File(FileMenager.PATH_TO_BACKUP + "/Kitchen").exists());

        // cbBuckap opens the backup list for the shown device, so only its Garage folder may
        // appear.
        main.findViewById(R.id.mainDataView).findViewById(R.id.cbBuckap).performClick();
        ExpandableListAdapter backups = adapter(startFileList(main));
        assertEquals(1, backups.getGroupCount());
        assertEquals("Garage", backups.getGroup(0));
    }

    /**
     * cbSetting shows the instructions in an AlertDialog whose termsText holds info_use_app.
     */
    @Test
    public void showsTheInstructions() {
        MainActivity main = startMain();
        main.findViewById(R.id.cbSetting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.info_use_app),
                ((TextView) dialog.findViewById(R.id.termsText)).getText().toString());
    }

    // --- helpers ---

    private static MainActivity startMain() {
        // setup runs create, start and resume, so the returned screen is ready for clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the device dialog from the new-data view, picks a spinner position and confirms; the
     * dialog must close on confirmation.
     */
    private static void chooseDevice(MainActivity main, int position) {
        main.findViewById(R.id.mainNewDataView).findViewById(R.id.cbNewConf).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerDevice)).setSelection(position);
        dialog.findViewById(R.id.tvAdd).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The intent that SplashScreenActivity, started by another app's VIEW, hands to MainActivity. */
    private static Intent throughSplash(Uri uri) throws InterruptedException {
        // The splash does not start MainActivity at once, so its shadow is polled every 100 ms for
        // up to about five seconds.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /** Opens a backup of the given folder from "my device" on a newly started main screen. */
    private static MainActivity openBackup(String folder) {
        MainActivity main = startMain();
        main.findViewById(R.id.cbMyDevice).performClick();
        FileListActivity list = startFileList(main);
        // Picks the first backup inside the group of the given folder.
        clickChild(list, groupOf(adapter(list), folder), 0);
        returnResult(main, list);
        return main;
    }

    /**
     * Taps the shown id to open the alias dialog, types the alias and confirms it.
     */
    private static void setAlias(MainActivity main, String alias) {
        main.findViewById(R.id.tvId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAlias)).setText(alias);
        dialog.findViewById(R.id.tvAdd).performClick();
    }

    /**
     * Takes the next intent started for a result, so each call uses up one start and needs one to
     * be waiting.
     */
    private static FileListActivity startFileList(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
    }

    /**
     * The list must have finished with RESULT_OK. Its result is handed to the main screen with the
     * list's own intent as the request, and the main data view must then be showing.
     */
    private static void returnResult(MainActivity main, FileListActivity list) {
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainDataView).getVisibility());
    }

    private static ExpandableListView listView(FileListActivity list) {
        return list.findViewById(R.id.elvFileList);
    }

    private static ExpandableListAdapter adapter(FileListActivity list) {
        return listView(list).getExpandableListAdapter();
    }

    /**
     * Builds a new row view from the adapter with no view reused, so clicks reach the listeners
     * the adapter sets on it even though the row is not on screen.
     */
    private static View childRow(FileListActivity list, int group, int child) {
        return adapter(list).getChildView(group, child, false, null, listView(list));
    }

    private static void clickChild(FileListActivity list, int group, int child) {
        childRow(list, group, child).performClick();
    }

    /**
     * Returns the index of the group whose object equals the name, or -1 when none does.
     */
    private static int groupOf(ExpandableListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (name.equals(adapter.getGroup(i))) return i;
        }
        return -1;
    }

    /**
     * Compares the name after the last '/', so a child shown as ".../PCZ-525/first.pcz" matches
     * "first.pcz"; returns -1 when none matches.
     */
    private static int childOf(ExpandableListAdapter adapter, int group, String fileName) {
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            if (fileName.equals(adapter.getChild(group, i).toString().replaceAll(".*/", ""))) return i;
        }
        return -1;
    }

    /** Taps a delete icon and then the dialog's Delete; checks the dialog's question if given. */
    private static void confirm(View deleteIcon, String question) {
        deleteIcon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (question != null) {
            assertEquals(question, ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        }
        dialog.findViewById(R.id.tvAdd).performClick();
    }

    /**
     * Only the device id and name are set; everything else keeps DeviceModel's defaults.
     */
    private static DeviceModel model(int id, String device) {
        DeviceModel model = new DeviceModel();
        model.setDeviceId(id);
        model.setDevice(device);
        return model;
    }

    /**
     * getFilePath derives the file's place from the model and the name. The write must succeed, so
     * tests start from a real file.
     */
    private static File saveConf(int id, String device, String name) {
        DeviceModel model = model(id, device);
        String path = FileMenager.getFilePath(model, name);
        assertTrue(FileMenager.createConfToFile(model, path));
        return new File(path);
    }

    private static Uri contentUriOf(File file) {
        return FileProvider.getUriForFile(PczConfiguratorApp.getInstance(), "com.grupotemper2.provider", file);
    }

    /**
     * Looks the view up inside mainDataView, where tvDev and tvId are shown.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(R.id.mainDataView).findViewById(id)).getText().toString();
    }

    /**
     * Returns the message of the most recent AlertDialog.
     */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs up to 100 rounds of a 50 ms sleep and a looper idle, about five seconds. It gives up
     * without failing and leaves the check to the caller.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
