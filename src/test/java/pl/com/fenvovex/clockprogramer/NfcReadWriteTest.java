package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import pczclock.PczClock;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CommonUtils;
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel;

/**
 * Reading a clock into MainActivity and writing it from MainDataView, with the stand-in clock of
 * stubs/pczclock handed to the activity as NFC dispatch would.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcReadWriteTest {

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, clock.intent()).setup().get();

        waitUntil(() -> "PCZ-522".equals(text(main, R.id.tvDev)));
        assertEquals("31337", text(main, R.id.tvId));
        assertEquals("1: " + main.getString(R.string.auto), text(main, R.id.tvMode));
        assertEquals("2: " + main.getString(R.string.manual), text(main, R.id.tvModeSEcond));
        assertEquals("2: " + main.getString(R.string.out_on), text(main, R.id.tvOutSecond));
        File[] backups = new File(FileMenager.PATH_TO_BACKUP + "/31337").listFiles();
        assertNotNull(backups);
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
        byte[] encoded = CommonUtils.INSTANCE.getDataWriter(21).decodeRecord("PCZ-521", record, new byte[]{0, 12});
        source.setBlock(12, encoded[0], encoded[1], encoded[2], encoded[3]);
        source.setBlock(9, 0, 0, 1, 0); // one record saved
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, source.intent()).setup();
        MainActivity main = controller.get();
        waitUntil(() -> "PCZ-521".equals(text(main, R.id.tvDev)));

        PczClock target = new PczClock(521, 2);
        main.findViewById(R.id.cbWriteToDevice).performClick();
        controller.newIntent(target.intent());
        waitUntil(() -> dialogSays(main.getString(R.string.save_device_finish)));
        assertArrayEquals(source.getBlock(12), target.getBlock(12));
        assertEquals(1, target.getBlock(9)[2]);

        PczClock other = new PczClock(529, 3);
        main.findViewById(R.id.cbWriteToDevice).performClick();
        controller.newIntent(other.intent());
        waitUntil(() -> dialogSays(main.getString(R.string.record_not_for_this_device)));
        assertArrayEquals(new byte[4], other.getBlock(12));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean dialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return false;
        }
        TextView view = dialog.findViewById(android.R.id.message);
        return view != null && message.contentEquals(view.getText());
    }

    /** The read and the write run on background threads and report on the main looper. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
