/*
 * Drives ShowDataActivity through Robolectric as a user would. Each test puts a DeviceModel into
 * PczConfiguratorApp, opens the editor and clicks views. It then checks the model, the list rows,
 * toasts, dialogs, a saved file or the blocks written to a PczClock through its intent. Records
 * come from weekly and dated, and rows are read only after waitForList lets the worker-filtered
 * results arrive. write clicks the write box, delivers the clock's intent to the running activity
 * and polls for the closing message; it uses the controller and activity fields that the last
 * start filled.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import antistatic.spinnerwheel.AbstractWheel;
import pl.com.fenvovex.clockprogramer.dialogs.RecordDataDialog;
import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.listeners.RecordChangeListener;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordDays;
import pl.com.fenvovex.clockprogramer.model.RecordModel;
import pl.com.fenvovex.clockprogramer.shared.DateTimeProviderImpl;
import pl.com.fenvovex.clockprogramer.shared.DecodeErrorStatus;
import pl.com.fenvovex.clockprogramer.shared.DecoderTagResultListener;
import pl.com.fenvovex.clockprogramer.shared.NfcConnectionImpl;
import pl.com.fenvovex.clockprogramer.shared.PczServiceImpl;
import pl.com.fenvovex.clockprogramer.views.CustomCheckBox;
import pl.com.fenvovex.clockprogramer.views.DaysCheckView;
import pl.com.fenvovex.clockprogramer.views.RangeSeekBar;
import pl.melraro.utils.PermissionUtils;
import pczclock.PczClock;

/**
 * The weekly editor of PCZ-521/522/529 (ShowDataActivity, opened as a new configuration or a read
 * clock opens it): one test a job, then the record rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyEditorTest {

    /**
     * Day boxes in Monday-to-Sunday order, so index d - 1 holds day d of the 1 to 7 numbering that
     * checkDay and weekly use, and checkedDays prints them in that order.
     */
    private static final int[] DAY_BOXES = {R.id.chMonday, R.id.chTuseday, R.id.chWednesday, R.id.chThursday,
            R.id.chFraiday, R.id.chSaturday, R.id.chSunday};

    /**
     * Set by each start and by the test that opens the editor with a clock's intent; write needs
     * the controller to deliver new intents to the running activity.
     */
    private ActivityController<ShowDataActivity> controller;
    private ShowDataActivity activity;

    // ---- jobs ----

    @Test
    public void dayViewAddsEditsAndDeletesAWeeklyRecord() {
        DeviceModel model = start(21);
        View days = dayView();
        click(days.findViewById(R.id.tvPn));
        waitForList(days);

        click(days.findViewById(R.id.llAddRecord));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Record 1", text(dialog.findViewById(R.id.tvRecordName)));
        // 07:30 becomes 7 × 60 + 30 = 450 minutes, checked below; with only Monday ticked,
        // checkDay(1) is true and checkDay(2) false.
        pickTime(dialog.findViewById(R.id.tvTime), 7, 30);
        click(dialog.findViewById(R.id.chMonday));
        click(dialog.findViewById(R.id.tvAdd));
        assertFalse(dialog.isShowing());
        assertEquals(1, model.getRecords().size());
        RecordModel record = model.getRecords().get(0);
        assertEquals(450, record.getTimeMinutes());
        assertTrue(record.checkDay(1));
        assertFalse(record.checkDay(2));
        waitForList(days);
        assertTrue(rows(days).contains(record));

        // edit: the row opens the record, switched on and saved under its own position
        click(rowView(days, record));
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update), text(edit.findViewById(R.id.tvAdd)));
        click(edit.findViewById(R.id.swMode));
        click(edit.findViewById(R.id.tvAdd));
        assertEquals(1, model.getRecords().size());
        assertTrue(model.getRecords().get(0).isStateOn());
        assertEquals(450, model.getRecords().get(0).getTimeMinutes());
        // Position 1 is the one the add gave the first record, so the update replaced it instead
        // of adding a second record.
        assertEquals(1, model.getRecords().get(0).getPos());

        // The delete icon of a freshly built row is bound to the same listeners as the shown one,
        // so clicking it removes the record from the model.
        click(rowView(days, model.getRecords().get(0)).findViewById(R.id.ivDel));
        assertTrue(model.getRecords().isEmpty());
        waitForList(days);
        assertTrue(rows(days).isEmpty());
    }

    @Test
    public void listViewAddsARecordToTheSecondChannelOf522() {
        DeviceModel model = start(22);
        Spinner channels = activity.findViewById(R.id.spinnerDevice);
        assertEquals(View.VISIBLE, channels.getVisibility());
        click(activity.findViewById(R.id.tvList));
        View list = activity.findViewById(R.id.recordsListDataView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Selecting index 1 on the channel spinner switches the app to channel TWO; idle lets the
        // selection callback run before the check.
        channels.setSelection(1);
        idle();
        assertEquals(PczConfiguratorApp.Channel.TWO, PczConfiguratorApp.getInstance().getChannel());

        click(list.findViewById(R.id.llAddRecord));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.chSaturday));
        click(dialog.findViewById(R.id.tvAdd));
        // With channel TWO chosen, the new Saturday record goes only into getRecordsSecond, and
        // the first list stays empty.
        assertTrue(model.getRecords().isEmpty());
        assertEquals(1, model.getRecordsSecond().size());
        RecordModel record = model.getRecordsSecond().get(0);
        assertTrue(record.checkDay(6));
        assertFalse(record.checkDay(7));
        waitForList(list);
        assertEquals(Arrays.asList(record), rows(list));
    }

    @Test
    public void dayViewOf529ShowsAndAddsTheRecordsOfACalendarDate() {
        // Dated records carry a day and month and no weekday flag: 10:00 on 15 March as position 1
        // and 12:00 on 20 April as position 2.
        RecordModel march15 = dated(1, 600, 15, 3);
        RecordModel april20 = dated(2, 720, 20, 4);
        DeviceModel model = start(29, march15, april20);
        View days = dayView();
        assertEquals(View.GONE, days.findViewById(R.id.llDays).getVisibility());
        View picker = days.findViewById(R.id.datePicker);
        assertEquals(View.VISIBLE, picker.getVisibility());

        // Turning the wheels to 15 March filters the list to that date, so the April record is
        // left out.
        turnDatePicker(picker, 15, 3);
        waitForList(days);
        List<RecordModel> shown = rows(days);
        assertTrue(shown.contains(march15));
        assertFalse(shown.contains(april20));

        click(days.findViewById(R.id.llAddRecord));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.llDays).getVisibility());
        turnDatePicker(dialog.findViewById(R.id.datePicker), 20, 4);
        click(dialog.findViewById(R.id.tvAdd));
        assertFalse(dialog.isShowing());
        // The new dated record is appended third and takes position 3, the first number after 1
        // and 2.
        assertEquals(3, model.getRecords().size());
        RecordModel added = model.getRecords().get(2);
        assertEquals(3, added.getPos());
        assertEquals(20, added.getDays().getDay());
        assertEquals(4, added.getDays().getMonth());
    }

    @Test
    public void settingsAreSavedToAFileAndKeptOnSystemBack() throws Exception {
        DeviceModel start = newModel(22);
        start.setSetTimeMode(true);
        DeviceModel model = start(start);
        click(activity.findViewById(R.id.tvSettings));
        View settings = activity.findViewById(R.id.settingsDataView1);
        assertEquals(View.VISIBLE, settings.getVisibility());
        // each "set" box shows its own flag
        assertTrue(((CheckBox) settings.findViewById(R.id.cbTime)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cbCorrectTime)).isChecked());

        // Ticking cbMode also ticks cbModeSecond, as the assert shows; the saved file later
        // reports both set flags.
        click(settings.findViewById(R.id.cbMode));
        assertTrue(((CheckBox) settings.findViewById(R.id.cbModeSecond)).isChecked());
        click(settings.findViewById(R.id.cbContrast));
        click(settings.findViewById(R.id.cbCorrectTime));
        // Two presses of btnPlus raise the correction to 2, which the long-press dialog then shows
        // before -15 replaces it.
        click(settings.findViewById(R.id.btnPlus));
        click(settings.findViewById(R.id.btnPlus));
        assertEquals(2, model.getCorrectionTime());
        settings.findViewById(R.id.seekViewCorrect).performLongClick();
        Dialog value = ShadowDialog.getLatestDialog();
        EditText valueText = value.findViewById(R.id.etAlias);
        assertEquals("2", valueText.getText().toString());
        valueText.setText("-15");
        click(value.findViewById(R.id.tvAdd));
        // Presses and lets go at the bar's right end without moving; the file saved below reports
        // contrast 3.
        drag(seekBar(settings, R.id.seekView), 1f, 1f);

        click(settings.findViewById(R.id.tvDate));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, so 31 January 2026 is month 0 here and month 1 in the
        // model once the editor is left.
        date.updateDate(2026, 0, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickTime(settings.findViewById(R.id.tvTime), 23, 45);
        click(settings.findViewById(R.id.swMode));
        click(settings.findViewById(R.id.swModeSecond));
        click(settings.findViewById(R.id.swTime));

        // Saving to a file first asks for a name in a dialog; the loop waits up to 200 passes of
        // 10 ms for it to close, and the test treats its closing as the save having finished.
        click(activity.findViewById(R.id.cbWriteToFile));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etAlias)).setText("weekly");
        click(name.findViewById(R.id.tvAdd));
        for (int i = 0; i < 200 && name.isShowing(); i++) {
            sleep();
            idle();
        }
        assertFalse("the file was not saved", name.isShowing());
        // The file is found by the same path rule the app uses, built from the model and the typed
        // name.
        DeviceModel saved = FileMenager.getConfFromFile(FileMenager.getFilePath(model, "weekly"));
        assertNotNull(saved);
        assertEquals(22, saved.getDeviceId());
        assertTrue(saved.isManualMode());
        assertTrue(saved.isManualModeSecond());
        assertTrue(saved.isSetMode());
        assertTrue(saved.isSetModeSecond());
        assertTrue(saved.isSetCorrectTime());
        assertEquals(-15, saved.getCorrectionTime());
        assertTrue(saved.isSetContrast());
        assertEquals(3, saved.getContrast());
        assertTrue(saved.isSummer());
        assertTrue(saved.isSetTimeMode());

        // a switch moved after the save reaches the model when the screen is left by system Back
        click(settings.findViewById(R.id.swMode));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The asserts run after pause, stop and destroy, so they see the model as the editor
        // leaves it: manual mode off again from the last switch, and 31 January 2026 at 23:45 from
        // the pickers.
        controller.pause().stop().destroy();
        assertFalse(model.isManualMode());
        assertTrue(model.isSetTimeMode());
        assertEquals(2026, model.getYear());
        assertEquals(1, model.getMonth());
        assertEquals(31, model.getDay());
        assertEquals(23, model.getHour());
        assertEquals(45, model.getMinute());
    }

    @Test
    public void recordsAndSettingsAreWrittenToTheClock() throws Exception {
        // Monday 07:30 switched on as position 1 and Tuesday 20:00 switched off as position 2; the
        // read-back strings hold position, minutes, Monday flag and state, so 20 × 60 gives 1200.
        RecordModel monday = weekly(1, 7 * 60 + 30, 1);
        monday.setStateOn(true);
        start(21, monday, weekly(2, 20 * 60, 2));
        click(activity.findViewById(R.id.tvSettings));
        View settings = activity.findViewById(R.id.settingsDataView1);
        click(settings.findViewById(R.id.cbMode));
        click(settings.findViewById(R.id.swMode));

        // The write must end on save_device_finish; write returns null if no closing message
        // arrives in time, which fails here too.
        PczClock clock = new PczClock(521, 4321);
        assertEquals(activity.getString(R.string.save_device_finish), write(clock));

        // the clock read back by the app's decoder holds the records and the mode
        final AtomicReference<pl.com.fenvovex.clockprogramer.shared.model.DeviceModel> read = new AtomicReference<>();
        // The latch is counted down by a result, an error or a PIN request, so await only proves
        // one of them came; the non-null read value then shows it was a result.
        final CountDownLatch done = new CountDownLatch(1);
        new PczServiceImpl(new DateTimeProviderImpl(), false).read(new DecoderTagResultListener() {
            @Override
            public void onResult(pl.com.fenvovex.clockprogramer.shared.model.DeviceModel deviceModel) {
                read.set(deviceModel);
                done.countDown();
            }

            @Override
            public void onError(DecodeErrorStatus status) {
                done.countDown();
            }

            @Override
            public void onPinRequired(pl.com.fenvovex.clockprogramer.shared.model.DeviceModel deviceModel, List<byte[]> blocks) {
                done.countDown();
            }

            @Override
            public void onTagDecodeProgressChange(int percent) {
            }

            @Override
            public void onTagReadProgressChange(int percent) {
            }
        }, new NfcConnectionImpl(clock.tag()), 0);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(read.get());
        assertTrue(read.get().isManualMode());
        List<String> records = new ArrayList<>();
        for (pl.com.fenvovex.clockprogramer.shared.model.RecordModel record : read.get().getRecords()) {
            // Only records with Monday or Tuesday checked are compared, in the order the decoder
            // returns them.
            if (record.getDays().isMonday() || record.getDays().isTuesday()) {
                records.add(record.getPos() + " " + record.getTimeMinutes() + " " + record.getDays().isMonday() + " " + record.isStateOn());
            }
        }
        assertEquals(Arrays.asList("1 450 true true", "2 1200 false false"), records);
    }

    @Test
    public void thePickedDateAndTimeAreWrittenWithTheMonthFrom1To12() {
        start(22);
        click(activity.findViewById(R.id.tvSettings));
        View settings = activity.findViewById(R.id.settingsDataView1);
        click(settings.findViewById(R.id.cbActualDate));
        click(settings.findViewById(R.id.tvDate));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 9 March 2027 is month index 2. Block 10 of the written clock starts 27, 3, 9: the year
        // minus 2000, the month as 1 to 12 and the day. Block 11 starts with hour 5 and minute 7.
        date.updateDate(2027, 2, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickTime(settings.findViewById(R.id.tvTime), 5, 7);

        PczClock clock = new PczClock(522, 309);
        assertEquals(activity.getString(R.string.save_device_finish), write(clock));
        assertArrayEquals(new byte[]{27, 3, 9}, Arrays.copyOf(clock.getBlock(10), 3));
        assertArrayEquals(new byte[]{5, 7}, Arrays.copyOf(clock.getBlock(11), 2));
    }

    @Test
    public void aClockReadWhenTheEditorOpensIsWrittenWithTheDateItShows() {
        // With NFC reported and the clock's intent as the start intent, the editor reads the
        // clock; the loop waits up to 500 passes of 10 ms for the app's model to be replaced.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        PczClock clock = new PczClock(522, 310);
        DeviceModel model = newModel(22);
        PczConfiguratorApp.setDeviceModel(model);
        controller = Robolectric.buildActivity(ShowDataActivity.class, clock.intent()).setup();
        activity = controller.get();
        for (int i = 0; i < 500 && PczConfiguratorApp.getInstance().getDeviceModel() == model; i++) {
            sleep();
            idle();
        }
        click(activity.findViewById(R.id.tvSettings));
        View settings = activity.findViewById(R.id.settingsDataView1);
        // cbActualDate is ticked after the read, and both the date the settings show and the date
        // written to block 10 must be today, with the month written as 1 to 12.
        click(settings.findViewById(R.id.cbActualDate));
        assertEquals(activity.getString(R.string.save_device_finish), write(clock));
        Calendar now = Calendar.getInstance();
        assertEquals(DateFormat.format("yyyy-MM-dd", now).toString(), text(settings.findViewById(R.id.tvDate)));
        assertArrayEquals(new byte[]{(byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH)}, Arrays.copyOf(clock.getBlock(10), 3));
    }

    @Test
    public void aDeletedRecordDoesNotComeBackAfterAnAddAndAWrite() {
        // Four Monday records at 01:00, 02:00, 03:00 and 04:00 are written first, so the clock
        // holds positions 1 to 4.
        DeviceModel model = start(22, weekly(1, 60, 1), weekly(2, 120, 1), weekly(3, 180, 1), weekly(4, 240, 1));
        PczClock clock = new PczClock(522, 4);
        assertEquals(activity.getString(R.string.save_device_finish), write(clock));

        View days = dayView();
        click(days.findViewById(R.id.tvPn));
        waitForList(days);
        // get(3) is position 4. Once it is gone, get(1) is position 2, and the 13:20 Wednesday
        // record then takes the freed number 2 with 13 × 60 + 20 = 800 minutes.
        click(rowView(days, model.getRecords().get(3)).findViewById(R.id.ivDel));
        waitForList(days);
        click(rowView(days, model.getRecords().get(1)).findViewById(R.id.ivDel));
        click(days.findViewById(R.id.llAddRecord));
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickTime(dialog.findViewById(R.id.tvTime), 13, 20);
        click(dialog.findViewById(R.id.chWednesday));
        click(dialog.findViewById(R.id.tvAdd));
        assertEquals(activity.getString(R.string.save_device_finish), write(clock));

        // a new tap on the main screen reads the clock
        Robolectric.buildActivity(MainActivity.class, clock.intent()).setup();
        for (int i = 0; i < 500 && PczConfiguratorApp.getInstance().getDeviceModel() == model; i++) {
            sleep();
            idle();
        }
        List<String> read = new ArrayList<>();
        for (RecordModel record : PczConfiguratorApp.getInstance().getDeviceModel().getRecords()) {
            read.add(record.getPos() + " " + record.getTimeMinutes());
        }
        // Position 4 must not come back from the clock after the second write.
        assertEquals(Arrays.asList("1 60", "2 800", "3 180"), read);
    }

    // ---- record rules ----

    @Test
    public void recordLimitGivesItsToastUntilARecordIsDeleted() {
        // 250 Monday records numbered 1 to 250 at minutes 0 to 249, enough that adding from either
        // view gives the limit toast and opens no dialog.
        RecordModel[] full = new RecordModel[250];
        for (int i = 0; i < full.length; i++) {
            full[i] = weekly(i + 1, i, 1);
        }
        DeviceModel model = start(22, full);
        View days = dayView();
        click(days.findViewById(R.id.tvPn));
        waitForList(days);

        click(days.findViewById(R.id.llAddRecord));
        assertEquals(activity.getString(R.string.add_weekly_to_much), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        click(activity.findViewById(R.id.tvList));
        // The toast record is cleared so that the second check sees the list view's own toast, not
        // the day view's.
        ShadowToast.reset();
        click(activity.findViewById(R.id.recordsListDataView).findViewById(R.id.llAddRecord));
        assertEquals(activity.getString(R.string.add_weekly_to_much), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // a deleted record frees its position, and the next add takes it
        click(activity.findViewById(R.id.tvMain));
        waitForList(days);
        // full[4] holds position 5; removing it leaves 249 records, and the next add is allowed
        // and offered that number.
        click(rowView(days, full[4]).findViewById(R.id.ivDel));
        assertEquals(249, model.getRecords().size());
        click(days.findViewById(R.id.llAddRecord));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Record 5", text(dialog.findViewById(R.id.tvRecordName)));
    }

    @Test
    public void aFreeFirstPositionIsTheNumberOfTheNextRecord() {
        // as a clock reads whose first record was deleted and written
        DeviceModel model = start(21, weekly(2, 60, 1), weekly(3, 120, 1));
        click(dayView().findViewById(R.id.llAddRecord));
        assertEquals("Record 1", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvRecordName)));
    }

    @Test
    public void aRecordWithNoDayCheckedIsRefused() {
        DeviceModel model = start(21);
        click(dayView().findViewById(R.id.llAddRecord));
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickTime(dialog.findViewById(R.id.tvTime), 6, 0);
        // Saving with a time but no day gives the error toast, keeps the dialog open and adds
        // nothing.
        click(dialog.findViewById(R.id.tvAdd));
        assertEquals(activity.getString(R.string.error_no_day_checked), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(model.getRecords().isEmpty());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dayBoxesGroupTheWorkdaysAndTheWeekend() {
        start(21);
        click(dayView().findViewById(R.id.llAddRecord));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // on a dense screen too the labels take the font size, in pixels
        assertEquals(activity.getResources().getDimension(R.dimen.font_small),
                ((TextView) dialog.findViewById(R.id.chMonday).findViewById(R.id.tvText)).getTextSize(), 0.5f);
        // Traced in Monday-to-Sunday order: Monday alone, then Tuesday ticks all five workdays,
        // Saturday ticks the whole week and Wednesday clears it. After that, Sunday ticks itself
        // and Saturday joins it as the weekend.
        click(dialog.findViewById(R.id.chMonday));
        assertEquals("1000000", checkedDays(dialog));
        click(dialog.findViewById(R.id.chTuseday));
        assertEquals("1111100", checkedDays(dialog));
        click(dialog.findViewById(R.id.chSaturday));
        assertEquals("1111111", checkedDays(dialog));
        click(dialog.findViewById(R.id.chWednesday));
        assertEquals("0000000", checkedDays(dialog));
        click(dialog.findViewById(R.id.chSunday));
        assertEquals("0000001", checkedDays(dialog));
        click(dialog.findViewById(R.id.chSaturday));
        assertEquals("0000011", checkedDays(dialog));
    }

    @Test
    public void dayViewCarriesThePreviousRecordOverAndTheTimeWindowNarrowsIt() {
        // Monday 22:00, Tuesday 08:00 and Tuesday 18:00; on Tuesday the Monday record leads the
        // rows as the one still running from the day before.
        RecordModel monday22 = weekly(1, 22 * 60, 1);
        RecordModel tuesday8 = weekly(2, 8 * 60, 2);
        RecordModel tuesday18 = weekly(3, 18 * 60, 2);
        start(21, monday22, tuesday8, tuesday18);
        View days = dayView();
        click(days.findViewById(R.id.tvWt));
        waitForList(days);
        assertEquals(Arrays.asList(monday22, tuesday8, tuesday18), rows(days));

        // a swipe to the left shows the next day, which starts with Tuesday's last record
        swipe(days, -200);
        // The left swipe moves getDay to 3; the +200 swipe below returns to Tuesday before the
        // window is narrowed.
        assertEquals(3, ((DaysCheckView) days.findViewById(R.id.llDays)).getDay());
        waitForList(days);
        assertEquals(Arrays.asList(tuesday18), rows(days));
        swipe(days, 200);
        waitForList(days);

        // the window 00:00-12:00 shows only that part of Tuesday
        drag(seekBar(days, R.id.seekView), 1f, 0.5f);
        waitForList(days);
        assertEquals(Arrays.asList(tuesday8), rows(days));
    }

    @Test
    public void dayAndListViewsScrollToTheCurrentRecord() {
        // Maps Calendar's Sunday-first 1 to 7 onto the record numbering with Monday as 1: Monday
        // gives (2 + 5) % 7 + 1 = 1 and Sunday gives (1 + 5) % 7 + 1 = 7.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        RecordModel third = weekly(3, 0, today);
        // today % 7 + 1 is the next day, wrapping Sunday 7 to Monday 1, so position 1 never falls
        // on today.
        DeviceModel model = start(21, weekly(1, 60, today % 7 + 1), third);
        // the free number 2 goes to a record added at 00:00 today, last in the model's list
        View days = dayView();
        click(days.findViewById(R.id.llAddRecord));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // DAY_BOXES[today - 1] ticks today's box; the time is left as the dialog opens.
        click(dialog.findViewById(DAY_BOXES[today - 1]));
        click(dialog.findViewById(R.id.tvAdd));
        RecordModel added = model.getRecords().get(2);
        assertEquals(2, added.getPos());
        waitForList(days);
        // today's view scrolls to its running record, the later of the two at 00:00
        assertEquals(1, shadowOf((ListView) days.findViewById(R.id.lvRecords)).getSmoothScrolledPosition());
        assertSame(added, rows(days).get(1));
        click(activity.findViewById(R.id.tvList));
        View list = activity.findViewById(R.id.recordsListDataView);
        waitForList(list);
        // the list shows the records in number order and scrolls to where its running one went
        assertEquals(2, shadowOf((ListView) list.findViewById(R.id.lvRecords)).getSmoothScrolledPosition());
        assertSame(third, rows(list).get(2));
    }

    @Test
    public void dayViewOf529ShowsEachRecordOnceAfterTheOneCarriedOverFromAnEarlierDate() {
        // 18:30 on 14 February and 07:00 on 25 December. On 25 December the February record comes
        // first as the one carried over, and on its own date it appears once.
        RecordModel february14 = dated(1, 18 * 60 + 30, 14, 2);
        RecordModel december25 = dated(2, 7 * 60, 25, 12);
        start(29, february14, december25);
        View days = dayView();
        turnDatePicker(days.findViewById(R.id.datePicker), 25, 12);
        waitForList(days);
        assertEquals(Arrays.asList(february14, december25), rows(days));
        turnDatePicker(days.findViewById(R.id.datePicker), 14, 2);
        waitForList(days);
        assertEquals(Arrays.asList(february14), rows(days));
    }

    @Test
    public void editingARecordKeepsItsEndTime() {
        start(21);
        // The record runs from 08:00 to 10:00; only the start is picked, so the update must keep
        // 600 as the end while the start becomes 540.
        RecordModel record = weekly(1, 8 * 60, 1);
        record.setTimeEndMinutes(10 * 60);
        final List<RecordModel> updated = new ArrayList<>();
        // The listener keeps only updates and ignores adds and deletes, so the updated list counts
        // the saves.
        RecordDataDialog dialog = new RecordDataDialog(activity, new RecordChangeListener() {
            @Override
            public void onUpdateRecordModel(RecordModel recordModel, int position) {
                updated.add(recordModel);
            }

            @Override
            public void onNewRecordModel(RecordModel recordModel) {
            }

            @Override
            public void onDeleteRecord(RecordModel recordModel, int position) {
            }
        }, true, true);
        dialog.bindData(record, 1, true);
        dialog.show();
        pickTime(dialog.findViewById(R.id.tvTime), 9, 0);
        assertEquals("09:00", text(dialog.findViewById(R.id.tvTime)));
        click(dialog.findViewById(R.id.tvAdd));
        assertEquals(1, updated.size());
        assertEquals(540, updated.get(0).getTimeMinutes());
        assertEquals(600, updated.get(0).getTimeEndMinutes());
    }

    @Test
    public void aLocationPermissionAnswerEndsTheLocationRequest() {
        start(21);
        // No location permission at first; granting it and delivering the request result makes the
        // same check pass.
        assertFalse(PermissionUtils.checkAndGetLocationPermission(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(PermissionUtils.PERMISSION_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(PermissionUtils.checkAndGetLocationPermission(activity));
    }

    // ---- helpers ----

    /** Writes from the editor to a tap of the clock; the message the write ends with. */
    private String write(PczClock clock) {
        // Ticking the write box arms the editor, then the clock's intent arrives as a tap would;
        // the loop polls up to 500 passes of 10 ms.
        click(activity.findViewById(R.id.cbWriteToDevice));
        controller.newIntent(clock.intent());
        String message = null;
        for (int i = 0; i < 500 && message == null; i++) {
            sleep();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null) {
                message = shadowOf(dialog).getMessage().toString();
                // The write prompt and the progress text are skipped, so the first other message
                // shown is returned, on success or failure; the result is null if none came in
                // time.
                boolean prompt = message.equals(activity.getString(R.string.info_about_write))
                        || message.equals(activity.getString(R.string.progress_write_device));
                message = prompt ? null : message;
            }
        }
        return message;
    }

    private DeviceModel newModel(int deviceId) {
        // The device name joins PCZ-5 and the id, so 22 gives PCZ-522.
        DeviceModel model = new DeviceModel();
        model.setDeviceId(deviceId);
        model.setDevice("PCZ-5" + deviceId);
        return model;
    }

    private DeviceModel start(int deviceId, RecordModel... records) {
        DeviceModel model = newModel(deviceId);
        // Arrays.asList is fixed in size, so it is copied into an ArrayList that the editor can
        // add to and delete from.
        model.setRecords(new ArrayList<>(Arrays.asList(records)));
        return start(model);
    }

    /** The model is set as a new configuration or a read sets it, then the editor opens. */
    private DeviceModel start(DeviceModel model) {
        // Set before setup so the editor opens on this model; the day view's first filtering is
        // waited for before the test acts.
        PczConfiguratorApp.setDeviceModel(model);
        controller = Robolectric.buildActivity(ShowDataActivity.class).setup();
        activity = controller.get();
        waitForList(dayView());
        return model;
    }

    private View dayView() {
        return activity.findViewById(R.id.recordsDataView1);
    }

    private static RecordModel weekly(int pos, int minutes, int day) {
        RecordModel record = new RecordModel();
        record.setPos(pos);
        record.setTimeMinutes(minutes);
        RecordDays days = record.getDays();
        // Exactly one flag is set for day 1 to 7; day 0 sets none, which dated relies on.
        days.setMonday(day == 1);
        days.setTuesday(day == 2);
        days.setWednesday(day == 3);
        days.setThursday(day == 4);
        days.setFriday(day == 5);
        days.setSaturday(day == 6);
        days.setSunday(day == 7);
        return record;
    }

    private static RecordModel dated(int pos, int minutes, int day, int month) {
        // A dated record has no weekday flag, only the day and month set here.
        RecordModel record = weekly(pos, minutes, 0);
        record.getDays().setDay(day);
        record.getDays().setMonth(month);
        return record;
    }

    private static void sleep() {
        try {
            // 10 ms lets worker threads run between idles; an interrupt fails the test.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, including rows the worker has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // Idle after the click so that posted work, such as a dialog or a filtering pass, runs
        // before the test looks.
        view.performClick();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Filtering runs on a worker and posts its rows; waits until the last posted result is shown. */
    private static void waitForList(View recordsView) {
        View progress = recordsView.findViewById(R.id.rllProgress);
        for (int i = 0; i < 300; i++) {
            sleep();
            idle();
            // The first six passes never return, so a progress view still gone because filtering
            // has not yet shown it cannot end the wait; there are at most 300 passes of 10 ms.
            if (progress.getVisibility() == View.GONE && i > 5) {
                return;
            }
        }
        fail("the records were not filtered");
    }

    private static List<RecordModel> rows(View recordsView) {
        ListAdapter adapter = ((ListView) recordsView.findViewById(R.id.lvRecords)).getAdapter();
        List<RecordModel> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not RecordModel are skipped, so only record rows are returned, in
            // list order.
            if (adapter.getItem(i) instanceof RecordModel) {
                rows.add((RecordModel) adapter.getItem(i));
            }
        }
        return rows;
    }

    /** The row the list makes for the record, bound to the same listeners. */
    private static View rowView(View recordsView, RecordModel record) {
        ListView listView = recordsView.findViewById(R.id.lvRecords);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Identity, not equals, picks the row; getView builds a new row with no view to reuse.
            if (adapter.getItem(i) == record) {
                return adapter.getView(i, null, listView);
            }
        }
        throw new AssertionError("no row for " + record);
    }

    private static void pickTime(View timeLabel, int hour, int minute) {
        click(timeLabel);
        // The label's click must have opened a TimePickerDialog as the latest dialog; the positive
        // button applies the time, then idle runs what it posted.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Turns the month and day wheels as a user does. */
    private static void turnDatePicker(View picker, int day, int month) {
        ((AbstractWheel) picker.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((AbstractWheel) picker.findViewById(R.id.day)).setCurrentItem(day - 1);
        // The wheel items are 0-based, so 15 March sets month item 2 and day item 14; idle lets
        // the change listeners' work run.
        idle();
    }

    private static String checkedDays(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        for (int id : DAY_BOXES) {
            // One character per box, '1' for checked, from Monday to Sunday.
            sb.append(((CustomCheckBox) dialog.findViewById(id)).isChecked() ? '1' : '0');
        }
        return sb.toString();
    }

    private static RangeSeekBar<?> seekBar(View parent, int seekViewId) {
        // The bar is the first child of the llMain group inside the given seek view.
        return (RangeSeekBar<?>) ((ViewGroup) parent.findViewById(seekViewId).findViewById(R.id.llMain)).getChildAt(0);
    }

    /** Presses the bar at fraction from of its width and lets go at fraction to. */
    private static void drag(View bar, float from, float to) {
        // A zero width means the bar is not laid out, and every touch would then land at x 0.
        assertTrue(bar.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down, move and up come 0, 50 and 100 ms apart at half the height; when from equals to,
        // as in the settings test, it is a press without movement.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
        idle();
    }

    private static void swipe(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        float x = 250;
        float y = 100;
        // onTouchEvent is called on the view itself, not dispatched, starting at x 250, y 100 and
        // moving dx in two halves; a negative dx is a leftward swipe.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }
}
