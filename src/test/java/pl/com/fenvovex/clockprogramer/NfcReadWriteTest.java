/*
 * Drives MainActivity under Robolectric through reads and writes of PczClock objects, whose
 * intent() is passed in at launch or later through ActivityController.newIntent. Most later tags
 * follow a click on cbReadFromDevice or cbWriteToDevice, which picks whether that tag is read or
 * written. Blocks set with setBlock are what the app reads, and getBlock shows what a write left
 * on a clock. The work runs off the main thread, so waitUntil polls the screen, the latest toast
 * or the latest dialog while idling the main looper.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import pczclock.PczClock;
import pl.com.fenvovex.clockprogramer.dialogs.AcceptingDialog;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.nfc.manger.NfcTagManagerShared;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.PinDialog;
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.shared.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.shared.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel;

/**
 * Reading a clock into MainActivity and writing it from MainDataView, with the stand-in clock of
 * stubs/pczclock handed to the activity as NFC dispatch would.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcReadWriteTest {

    /**
     * Runs before every test so MainActivity sees an NFC-capable device; the test without a data
     * listener switches the feature off again.
     */
    @Before
    public void phoneHasNfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void readShowsTheClockInMainDataViewAndWritesABackup() throws Exception {
        PczClock clock = new PczClock(522, 31337);
        clock.setBlock(4, 1, 0, 0, 0); // channel 1 automatic, channel 2 manual
        clock.setBlock(5, 0, 0, 1, 0); // channel 2 on
        // setup() takes the activity through create, start and resume with the clock's intent, so
        // the read starts with no click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, clock.intent()).setup().get();

        // The device name is the last thing polled for, so the other fields are only checked once
        // the read has been reported.
        waitUntil(() -> "PCZ-522".equals(text(main, R.id.tvDev)));
        assertEquals("31337", text(main, R.id.tvId));
        assertEquals("1: " + main.getString(R.string.auto), text(main, R.id.tvMode));
        assertEquals("2: " + main.getString(R.string.manual), text(main, R.id.tvModeSEcond));
        assertEquals("2: " + main.getString(R.string.out_on), text(main, R.id.tvOutSecond));
        // listFiles returns null when the folder named after the clock id does not exist, hence
        // the null check before the count.
        File[] backups = new File(FileMenager.PATH_TO_BACKUP + "/31337").listFiles();
        assertNotNull(backups);
        // Exactly one file, so one read makes one backup.
        assertEquals(1, backups.length);
    }

    @Test
    public void writeCopiesTheRecordsToAClockOfTheModelAndRefusesAnotherModel() throws Exception {
        PczClock source = new PczClock(521, 1);
        RecordModel record = new RecordModel();
        record.setStateOn(true);
        record.setTimeMinutes(6 * 60 + 30);
        record.getDays().setMonday(true);
        record.setPos(1);
        // The byte pair {0, 12} is passed along with the record for block 12, where the next line
        // stores the four encoded bytes.
        byte[] encoded = CommonUtils.INSTANCE.getDataWriter(21).decodeRecord("PCZ-521", record, new byte[]{0, 12});
        source.setBlock(12, encoded[0], encoded[1], encoded[2], encoded[3]);
        // The third byte of block 9 is the record count; the later check on target.getBlock(9)[2]
        // reads the same position.
        source.setBlock(9, 0, 0, 1, 0); // one record saved
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, source.intent()).setup();
        MainActivity main = controller.get();
        waitUntil(() -> "PCZ-521".equals(text(main, R.id.tvDev)));

        PczClock target = new PczClock(521, 2);
        main.findViewById(R.id.cbWriteToDevice).performClick();
        controller.newIntent(target.intent());
        // Success is seen only through the AlertDialog message, since the write reports on the
        // main looper.
        waitUntil(() -> dialogSays(main.getString(R.string.save_device_finish)));
        assertArrayEquals(source.getBlock(12), target.getBlock(12));
        assertEquals(1, target.getBlock(9)[2]);

        PczClock other = new PczClock(529, 3);
        main.findViewById(R.id.cbWriteToDevice).performClick();
        controller.newIntent(other.intent());
        waitUntil(() -> dialogSays(main.getString(R.string.record_not_for_this_device)));
        // The refused write to a PCZ-529 is checked by finding block 12 still equal to four zero
        // bytes.
        assertArrayEquals(new byte[4], other.getBlock(12));
    }

    @Test
    public void readShowsEveryModelFamilyAndRefusesAClockItCannotRead() throws Exception {
        // One activity serves all seven models, so each pass must click read again before the next
        // tag arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        for (int model : new int[]{521, 524, 525, 526, 527, 528, 529}) {
            PczClock clock = new PczClock(model, model);
            // Every clock gets all five blocks because each model family reads its mode and output
            // from different blocks, as the line comments show.
            clock.setBlock(4, 0, 0, 1, 0); // automatic mode; on the 528 battery level 1
            clock.setBlock(5, 0, 0, 1, 0); // output on
            clock.setBlock(14, 1, 0, 0, 0); // 527: output on
            clock.setBlock(33, 0, 0, 1, 0); // 528: automatic mode
            clock.setBlock(74, 3, 0, 0, 0); // 527: weekly control, automatic mode
            main.findViewById(R.id.cbReadFromDevice).performClick();
            controller.newIntent(clock.intent());
            waitUntil(() -> ("PCZ-" + model).equals(text(main, R.id.tvDev)));
            assertTrue(model + " mode", text(main, R.id.tvMode).endsWith(main.getString(R.string.auto)));
            assertTrue(model + " output", text(main, R.id.tvOut).endsWith(main.getString(R.string.out_on)));
            // The battery row is expected visible only for 528 and gone for the other six models.
            assertEquals(model + " battery", model == 528 ? View.VISIBLE : View.GONE,
                    main.findViewById(R.id.batteryContainer).getVisibility());
            if (model == 527) {
                assertEquals("1: " + main.getString(R.string.mode_weekly), text(main, R.id.tvModeControl));
            }
        }

        // A model the app does not know, and a tag that is not the clock's ST chip.
        for (PczClock clock : new PczClock[]{new PczClock(523, 1), new PczClock(521, 2, 0x10)}) {
            // Without the reset, the toast left by the first bad tag would satisfy the wait for
            // the second one at once.
            ShadowToast.reset();
            main.findViewById(R.id.cbReadFromDevice).performClick();
            controller.newIntent(clock.intent());
            waitUntil(() -> main.getString(R.string.device_not_supported).equals(ShadowToast.getTextOfLatestToast()));
            // After a refused read, the no-data view is expected to be visible.
            assertEquals(View.VISIBLE, main.findViewById(R.id.mainNoDataView).getVisibility());
        }
    }

    /** Without NFC no data listener is registered; a tag handed to the app still gets its answer. */
    @Test
    public void withoutADataListenerAFailedReadAndAFailedWriteAreReported() throws Exception {
        // Overrides the @Before setting, so this test runs with NFC reported absent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, false);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new PczClock(523, 1).intent()).setup();
        MainActivity main = controller.get();
        // The unreadable 523 tag passed at launch still ends in the not-supported toast.
        waitUntil(() -> main.getString(R.string.device_not_supported).equals(ShadowToast.getTextOfLatestToast()));

        // No clock has been read, so writing to the 529 is refused with the
        // record_not_for_this_device message.
        main.findViewById(R.id.cbWriteToDevice).performClick();
        controller.newIntent(new PczClock(529, 2).intent());
        waitUntil(() -> dialogSays(main.getString(R.string.record_not_for_this_device)));
        // the read/write mode is one for every manager
        assertFalse(new NfcTagManagerShared(main, false).isWriteMode());
    }

    @Test
    public void aChangedModeIsWrittenAndReadBack() throws Exception {
        // No blocks are set on this clock.
        PczClock clock = new PczClock(522, 7); // both channels manual
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, clock.intent()).setup();
        MainActivity main = controller.get();
        waitUntil(() -> "PCZ-522".equals(text(main, R.id.tvDev)));

        // as the settings editor changes it
        DeviceModel model = ((PczConfiguratorApp) main.getApplication()).getDeviceModel();
        // Changes the shared DeviceModel held by PczConfiguratorApp, which the write then sends to
        // the same clock.
        model.setManualMode(false);
        model.setSetMode(true);
        main.findViewById(R.id.cbWriteToDevice).performClick();
        controller.newIntent(clock.intent());
        waitUntil(() -> dialogSays(main.getString(R.string.save_device_finish)));
        // After the write the screen still shows channel 1 as manual; only the read below shows
        // the new mode.
        assertEquals("1: " + main.getString(R.string.manual), text(main, R.id.tvMode));

        main.findViewById(R.id.cbReadFromDevice).performClick();
        controller.newIntent(clock.intent());
        waitUntil(() -> ("1: " + main.getString(R.string.auto)).equals(text(main, R.id.tvMode)));
        assertEquals("2: " + main.getString(R.string.manual), text(main, R.id.tvModeSEcond));
    }

    @Test
    public void aPcz528WithAPinAsksForItAndRefusesAWrongOne() throws Exception {
        PczClock clock = new PczClock(528, 11);
        setPin(clock, "1234");
        clock.setBlock(128, 0xC1, 0x01, 0x2C, 0); // a program: on, Friday, 5:00
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, clock.intent()).setup();
        MainActivity main = controller.get();
        // Passing null accepts the first showing PinDialog; the read waits behind it.
        PinDialog readPin = waitForPinDialog(null);
        enterPin(readPin, "4321");
        // A wrong PIN puts pin_error_bad on the input field and keeps the dialog open for another
        // try.
        assertEquals(main.getString(R.string.pin_error_bad),
                String.valueOf(((EditText) readPin.findViewById(R.id.etAlias)).getError()));
        assertTrue(readPin.isShowing());
        enterPin(readPin, "1234");
        waitUntil(() -> "PCZ-528".equals(text(main, R.id.tvDev)));

        PczClock other = new PczClock(528, 12);
        setPin(other, "5678");
        main.findViewById(R.id.cbWriteToDevice).performClick();
        controller.newIntent(other.intent());
        // Passing the read's dialog makes the wait hold out for a new PinDialog for the write.
        PinDialog writePin = waitForPinDialog(readPin);
        // Nothing is written before the PIN is accepted.
        assertArrayEquals(new byte[4], other.getBlock(128));
        enterPin(writePin, "5678");
        // After the PIN the tag has to be handed over again before the write happens.
        controller.newIntent(other.intent());
        waitUntil(() -> dialogSays(main.getString(R.string.save_device_finish)));
        // Only the first three bytes of block 128 are compared.
        assertArrayEquals(new byte[]{(byte) 0xC1, 0x01, 0x2C}, Arrays.copyOf(other.getBlock(128), 3));
    }

    @Test
    public void continuingAnInterruptedWriteKeepsTheEarlierRecordsAndStoresTheFullCount() throws Exception {
        PczClock source = new PczClock(521, 1);
        ModelToBinaryDecoder writer = CommonUtils.INSTANCE.getDataWriter(21);
        // Builds records 1 to 3 in blocks 12 to 14, record 2 off, at 60, 120 and 180 minutes.
        for (int pos = 1; pos <= 3; pos++) {
            RecordModel record = new RecordModel();
            record.setStateOn(pos != 2);
            record.setTimeMinutes(pos * 60);
            record.getDays().setMonday(true);
            byte[] encoded = writer.decodeRecord("PCZ-521", record, new byte[]{0, (byte) (11 + pos)});
            source.setBlock(11 + pos, encoded[0], encoded[1], encoded[2], encoded[3]);
        }
        source.setBlock(9, 0, 0, 3, 0);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, source.intent()).setup();
        MainActivity main = controller.get();
        waitUntil(() -> "PCZ-521".equals(text(main, R.id.tvDev)));

        // An earlier write stored record 1 and its count; this one leaves the field after record 1.
        PczClock target = new PczClock(521, 2);
        byte[] first = source.getBlock(12);
        target.setBlock(12, first[0], first[1], first[2], first[3]);
        target.setBlock(9, 0, 0, 1, 0);
        main.findViewById(R.id.cbWriteToDevice).performClick();
        // The intent is taken before leaveFieldAfterWrites(1), so the tap carries a clock that
        // drops out after one more write.
        Intent tap = target.intent();
        target.leaveFieldAfterWrites(1);
        controller.newIntent(tap);
        // Losing the field ends with save_device_finish_error, and block 13 stays at four zero
        // bytes.
        waitUntil(() -> dialogSays(main.getString(R.string.save_device_finish_error)));
        assertArrayEquals(new byte[4], target.getBlock(13));

        main.findViewById(R.id.cbWriteToDevice).performClick();
        controller.newIntent(target.intent());
        // On the next write to the same clock, an AcceptingDialog must appear before anything is
        // written; clicking tvAdd accepts it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AcceptingDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAdd).performClick();
        waitUntil(() -> dialogSays(main.getString(R.string.save_device_finish)));
        for (int block = 12; block <= 14; block++) {
            assertArrayEquals("block " + block, source.getBlock(block), target.getBlock(block));
        }
        // The count in block 9 goes from the 1 left by the earlier write to 3.
        assertEquals(3, target.getBlock(9)[2]);
    }

    @Test
    public void theAliasDialogOfASecondClockOffersItsOwnAliasOrNone() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new PczClock(521, 55501).intent()).setup();
        MainActivity main = controller.get();
        waitUntil(() -> "55501".equals(text(main, R.id.tvId)));
        main.findViewById(R.id.tvId).performClick();
        Dialog alias = ShadowDialog.getLatestDialog();
        ((EditText) alias.findViewById(R.id.etAlias)).setText("Magazyn A");
        alias.findViewById(R.id.tvAdd).performClick();

        main.findViewById(R.id.cbReadFromDevice).performClick();
        controller.newIntent(new PczClock(521, 90017).intent());
        waitUntil(() -> "90017".equals(text(main, R.id.tvId)));
        main.findViewById(R.id.tvId).performClick();
        // Holds only if the same dialog object is shown for clock 90017 with its field emptied,
        // since the second clock has no alias.
        assertEquals("", ((EditText) alias.findViewById(R.id.etAlias)).getText().toString());
    }

    /**
     * Puts the PinUtils hash of the PIN into block 32, as the three values hash >> 16, hash >> 8
     * and hash, with zero last.
     */
    private static void setPin(PczClock clock, String pin) {
        int hash = PinUtils.hashPin(pin);
        clock.setBlock(32, hash >> 16, hash >> 8, hash, 0);
    }

    private static PinDialog waitForPinDialog(Dialog previous) throws InterruptedException {
        // The dialog must be a PinDialog, must not be the one passed in, and must be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PinDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (PinDialog) ShadowDialog.getLatestDialog();
    }

    private static void enterPin(PinDialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.etAlias)).setText(pin);
        dialog.findViewById(R.id.tvAdd).performClick();
        // Idling runs the click's work, so the error or the next step can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean dialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false for a non-AlertDialog or a closed one, so polling keeps going.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return false;
        }
        TextView view = dialog.findViewById(android.R.id.message);
        // contentEquals compares characters, so styled text in the message still matches a plain
        // string.
        return view != null && message.contentEquals(view.getText());
    }

    /** The read and the write run on background threads and report on the main looper. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times with 50 ms sleeps, about 15 seconds, idling the main looper each
        // time so background results get posted.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }
}
