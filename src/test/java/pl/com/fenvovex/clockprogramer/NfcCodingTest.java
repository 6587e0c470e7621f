/*
 * Checks the clock-memory encoding at two levels. Unit checks compare single mode blocks against
 * expected bytes and CRC, and hash every four-digit PIN. Round-trip checks write a model through
 * NfcWriter to the tag of a new PczClock, read it back with PczServiceImpl and compare the fields.
 * Failure checks make the clock refuse writes to one block, or answer one command with given
 * bytes, and expect the matching error status. Writer and reader report through listeners, so
 * write and read turn the first callback into the value of a CompletableFuture that the test waits
 * on. A few tests drive the older converter classes, whose writer olderWrite waits for while
 * idling the main looper.
 */
package pl.com.fenvovex.clockprogramer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.Tag;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import pczclock.PczClock;
import pl.com.fenvovex.clockprogramer.converter.NfcTagDecoder;
import pl.com.fenvovex.clockprogramer.converter.utils.SettingsWriterFactory;
import pl.com.fenvovex.clockprogramer.shared.BlockWriterImpl;
import pl.com.fenvovex.clockprogramer.shared.DateTimeProviderImpl;
import pl.com.fenvovex.clockprogramer.shared.DecodeErrorStatus;
import pl.com.fenvovex.clockprogramer.shared.DecoderTagResultListener;
import pl.com.fenvovex.clockprogramer.shared.NfcConnectionImpl;
import pl.com.fenvovex.clockprogramer.shared.PczServiceImpl;
import pl.com.fenvovex.clockprogramer.shared.WriteErrorStatus;
import pl.com.fenvovex.clockprogramer.shared.WriteStatusChangeListener;
import pl.com.fenvovex.clockprogramer.shared.converter.NfcWriter;
import pl.com.fenvovex.clockprogramer.shared.converter.device.PCZ524ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.shared.converter.device.PCZ525ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.shared.converter.device.PCZ526ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.shared.converter.device.Pcz521_522ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.shared.converter.device.Pcz529ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.shared.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.shared.converter.utils.PinUtils;
import pl.com.fenvovex.clockprogramer.shared.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.shared.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.shared.model.OffMode;
import pl.com.fenvovex.clockprogramer.shared.model.OnMode;
import pl.com.fenvovex.clockprogramer.shared.model.OnOffModeUnit;
import pl.com.fenvovex.clockprogramer.shared.model.Power;
import pl.com.fenvovex.clockprogramer.shared.model.RecordDays;
import pl.com.fenvovex.clockprogramer.shared.model.RecordModel;
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.DateRange;
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.HolidayDate;
import pl.com.fenvovex.clockprogramer.shared.model.pcz528.Program;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

/**
 * Rules of the clock's memory: the block CRC, the 528 PIN hash, and for each model family that
 * what the writer puts in the blocks is what the reader takes out (through the stand-in clock).
 */
@RunWith(RobolectricTestRunner.class)
public class NfcCodingTest {

    /**
     * Recomputes the expected CRC in expectBlock from the first three bytes, the block address and
     * the device name.
     */
    private final CrcUtils mCrc = new CrcUtils();

    /**
     * The expected bytes follow the manual flags. model(522, false, true) has channel 1 automatic,
     * so its first byte is 1; model(522, true, false) leaves channel 2 automatic, which sets the
     * third byte instead.
     */
    @Test
    public void modeBlocksEndWithTheCrcOfTheirBytes() {
        byte[] block4 = {0, 4};
        // 522: [auto 1, 0, auto 2, CRC]
        expectBlock(new Pcz521_522ModelToBinaryDecoder().decodeDeviceMode(model(522, true, true), block4), "PCZ-522", block4, 0, 0, 0, 0x1C);
        expectBlock(new Pcz521_522ModelToBinaryDecoder().decodeDeviceMode(model(522, false, true), block4), "PCZ-522", block4, 1, 0, 0, 0x8C);
        expectBlock(new Pcz521_522ModelToBinaryDecoder().decodeDeviceMode(model(522, true, false), block4), "PCZ-522", block4, 0, 0, 1, 0x20);
        expectBlock(new Pcz521_522ModelToBinaryDecoder().decodeDeviceMode(model(522, false, false), block4), "PCZ-522", block4, 1, 0, 1, 0xB0);
        // [0, 0, auto, CRC]
        expectBlock(new PCZ524ModelToBinaryDecoder().decodeDeviceMode(model(524, true, true), block4), "PCZ-524", block4, 0, 0, 0, 0xD4);
        expectBlock(new PCZ524ModelToBinaryDecoder().decodeDeviceMode(model(524, false, true), block4), "PCZ-524", block4, 0, 0, 1, 0xE8);
        expectBlock(new PCZ525ModelToBinaryDecoder().decodeDeviceMode(model(525, true, true), block4), "PCZ-525", block4, 0, 0, 0, 0xB4);
        expectBlock(new PCZ525ModelToBinaryDecoder().decodeDeviceMode(model(525, false, true), block4), "PCZ-525", block4, 0, 0, 1, 0x88);
        expectBlock(new PCZ526ModelToBinaryDecoder().decodeDeviceMode(model(526, true, true), block4), "PCZ-526", block4, 0, 0, 0, 0x28);
        expectBlock(new PCZ526ModelToBinaryDecoder().decodeDeviceMode(model(526, false, true), block4), "PCZ-526", block4, 0, 0, 1, 0x14);
        expectBlock(new Pcz529ModelToBinaryDecoder().decodeDeviceMode(model(529, true, true), block4), "PCZ-529", block4, 0, 0, 0, 0x4C);
        expectBlock(new Pcz529ModelToBinaryDecoder().decodeDeviceMode(model(529, false, true), block4), "PCZ-529", block4, 0, 0, 1, 0x70);
        // the 526's channel 2 at block 0x3C
        byte[] block60 = {0, 0x3C};
        // Channel 2's block at address 0x3C uses the second manual flag: manualSecond false gives
        // 1 in the third byte.
        expectBlock(new PCZ526ModelToBinaryDecoder().decodeDeviceModeChannel2(model(526, true, true), block60), "PCZ-526", block60, 0, 0, 0, 0x24);
        expectBlock(new PCZ526ModelToBinaryDecoder().decodeDeviceModeChannel2(model(526, true, false), block60), "PCZ-526", block60, 0, 0, 1, 0x18);
    }

    /** A record whose weekday a file gives as null still counts its other days, so it is written. */
    @Test
    public void aRecordWithANullWeekdayInAFileCountsItsOtherDays() {
        // Uses the older model.RecordDays, parsed by Gson from JSON in which isMonday is null and
        // isFriday is true. The Friday flag alone must make isCheckedSomeDays true.
        assertTrue(new com.google.gson.Gson().fromJson("{\"isMonday\":null,\"isFriday\":true}",
                pl.com.fenvovex.clockprogramer.model.RecordDays.class).isCheckedSomeDays());
    }

    /** Block 32 keeps three bytes of the PIN, and 0 there means "no PIN". */
    @Test
    public void everyFourDigitPinHashesToANonZero24BitValue() {
        // Formats each number from 0 to 9999 as four digits with Locale.ROOT, so the digits stay
        // ASCII whatever the default locale. Each hash must fit in three bytes and must not be 0.
        for (int i = 0; i <= 9999; i++) {
            String pin = String.format(Locale.ROOT, "%04d", i);
            int hash = PinUtils.hashPin(pin);
            assertTrue(pin, hash > 0 && hash <= 0xFFFFFF);
        }
    }

    /**
     * A round trip of weekly records: 6:30 is 390 minutes and 23:59 is 1439, the last minute of a
     * day. describe joins position, state, minutes and days, so the order and every field must
     * match.
     */
    @Test
    public void recordsOf522And529ReadBackAsWritten() throws Exception {
        DeviceModel pcz522 = model(522, true, true);
        pcz522.getRecords().add(record(1, true, 6 * 60 + 30, true, false, true, false, false, false, false));
        pcz522.getRecords().add(record(3, false, 23 * 60 + 59, false, false, false, false, false, false, true));
        List<RecordModel> second = new ArrayList<>();
        second.add(record(1, true, 12 * 60, false, false, false, false, false, true, false));
        pcz522.setRecordsSecond(second);
        DeviceModel read = writeThenRead(pcz522);
        assertEquals(describe(pcz522.getRecords()), describe(read.getRecords()));
        assertEquals(describe(second), describe(read.getRecordsSecond()));

        DeviceModel pcz529 = model(529, true, true);
        // On the 529 a record can also carry a date, here day 24 of month 12.
        RecordModel dated = record(2, true, 18 * 60, false, false, false, false, false, false, false);
        dated.getDays().setDay(24);
        dated.getDays().setMonth(12);
        pcz529.getRecords().add(dated);
        read = writeThenRead(pcz529);
        assertEquals(describe(pcz529.getRecords()), describe(read.getRecords()));
    }

    /**
     * The older converter's setting writers: a block that the tag does not store fails the save,
     * though the blocks after it are written; the 527 then leaves its change flag unwritten.
     */
    @Test
    public void olderSettingWritersReportABlockThatFailedBeforeTheLast() {
        // the device id and a block written before the last one
        int[][] cases = {{24, 0x20}, {25, 0x2D}, {26, 0x32}, {27, 0x10}, {28, 0x21}};
        // Each case builds a clock from the id, for example PczClock(524, 24) for id 24, and
        // refuses one block. save must still return false in every case.
        for (int[] failing : cases) {
            int id = failing[0];
            PczClock clock = new PczClock(500 + id, id);
            clock.failWritesTo(failing[1]);
            pl.com.fenvovex.clockprogramer.model.DeviceModel model = new pl.com.fenvovex.clockprogramer.model.DeviceModel();
            model.setDevice("PCZ-" + (500 + id));
            model.setDeviceId(id);
            // The settings writer for this id comes from SettingsWriterFactory and the data writer
            // from CommonUtils. Only save's return value is checked.
            boolean saved = SettingsWriterFactory.getSettingsWritter(id).save(model, clock.tag(),
                    CommonUtils.getDataWriter(id), olderListener(null));
            assertFalse(model.getDevice(), saved);
            // On the 527 the change flag is byte 0 of block 3, and it must still be 0.
            if (id == 27) {
                assertEquals("change flag", 0, clock.getBlock(3)[0]);
            }
        }
    }

    /**
     * The older converter's NfcWriter: a record with no day checked keeps its own slot in the
     * count, and a count that could not be written fails the write.
     */
    @Test
    public void olderNfcWriterCountsTheSlotsUsedAndReportsALostCount() throws Exception {
        PczClock clock = new PczClock(521, 1);
        pl.com.fenvovex.clockprogramer.model.DeviceModel model = new pl.com.fenvovex.clockprogramer.model.DeviceModel();
        model.setDevice("PCZ-521");
        model.setDeviceId(21);
        // Records at positions 1 to 3 all have Monday set except position 2, which has no day. The
        // count in byte 2 of block 9 must still be 3.
        for (int pos = 1; pos <= 3; pos++) {
            pl.com.fenvovex.clockprogramer.model.RecordModel record = new pl.com.fenvovex.clockprogramer.model.RecordModel();
            record.setPos(pos);
            record.getDays().setMonday(pos != 2);
            model.getRecords().add(record);
        }
        assertEquals("written", olderWrite(model, clock));
        assertEquals(3, clock.getBlock(9)[2]);
        // The same clock now refuses block 9, so a second write cannot store the count and must
        // end in ERROR_WHILE_WRITING_RECORDS.
        clock.failWritesTo(9);
        assertEquals(pl.com.fenvovex.clockprogramer.listeners.WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS, olderWrite(model, clock));
    }

    /** The older converter's readData from a block that does not start a group of 32. */
    @Test
    public void olderReadDataReadsAcrossAGroupOf32Blocks() {
        PczClock clock = new PczClock(521, 1);
        // Fills blocks 250 to 259, passing block >> 8 and the block number first. block >> 8 is 1
        // only from 256 on, so the blocks past the boundary differ from those before it.
        for (int block = 250; block < 260; block++) {
            clock.setBlock(block, block >> 8, block, 0x5A, 0);
        }
        // Start {0, 250} and count {0, 10} span blocks 250 to 259. That crosses 256, where the
        // group 224-255 ends and 256-287 begins.
        byte[] data = NfcTagDecoder.readData(clock.tag(), new byte[]{0, (byte) 250}, new byte[]{0, 10});
        // Byte 0 of the result is 0 ahead of the data, and block 250 + i follows at offset 1 + 4i,
        // so block 256 is at bytes 25 to 28.
        assertEquals(0, data[0]);
        for (int i = 0; i < 10; i++) {
            assertArrayEquals("block " + (250 + i), clock.getBlock(250 + i), Arrays.copyOfRange(data, 1 + 4 * i, 5 + 4 * i));
        }
    }

    @Test
    public void astronomicalSettingsOfThe526ReadBackAsWritten() throws Exception {
        // A 526 with both channels' astronomical settings: channel 1 automatic, channel 2 manual,
        // a German town with its coordinates and offset 10, and on/off modes in degrees and
        // minutes. Power is compared through toString, so every field must match.
        DeviceModel model = model(526, false, true);
        model.setCountryEnum(CountryEnum.DEU);
        model.setTownCode(7);
        model.setLongDeg(13);
        model.setLongMin(24);
        model.setLatDeg(52);
        model.setLatMin(31);
        model.setUtc(10);
        power(model.getPower(), OnMode.TWILIGHT, OnOffModeUnit.DEGREES, 6, OffMode.NIGHT_BREAK, OnOffModeUnit.MINUTES, 15);
        // P1 and P2 times are minutes since midnight: 22:00 is 1320 and 5:00 is 300.
        model.getPower().setP1On(22 * 60);
        model.getPower().setP1Off(23 * 60);
        model.getPower().setP2On(5 * 60);
        model.getPower().setP2Off(6 * 60);
        power(model.getPowerSecond(), OnMode.USER, OnOffModeUnit.MINUTES, 20, OffMode.DAWN, OnOffModeUnit.DEGREES, 3);
        model.getPowerSecond().setP1On(21 * 60);
        model.getPowerSecond().setP2Off(7 * 60);

        DeviceModel read = writeThenRead(model);
        assertEquals(CountryEnum.DEU, read.getCountryEnum());
        assertEquals(7, read.getTownCode());
        assertEquals("13 24 52 31 10", read.getLongDeg() + " " + read.getLongMin() + " " + read.getLatDeg() + " "
                + read.getLatMin() + " " + read.getUtc());
        assertEquals(model.getPower().toString(), read.getPower().toString());
        assertEquals(model.getPowerSecond().toString(), read.getPowerSecond().toString());
        assertEquals(false, read.isManualMode());
        assertEquals(true, read.isManualModeSecond());
    }

    @Test
    public void settingsAndProgramsOfThe527ReadBackAsWritten() throws Exception {
        // A 527 with settings, one day's power, a dated exception and weekly records on both
        // channels.
        DeviceModel model = model(527, false, true);
        model.setSetModeControl(true);
        model.setControlModeWeekly(true);
        model.setSetContrast(true);
        model.setContrast(2);
        model.setSetCorrectTime(true);
        model.setCorrectionTime(-3);
        model.setUtc(20);
        model.setLongDeg(21);
        model.setLongMin(1);
        model.setLatDeg(52);
        model.setLatMin(13);
        // Only the town code is set here, not the country; the read is expected to give POL with
        // town 41.
        model.setTownCode(41);
        Power day = new Power();
        day.setOnValue(7 * 60);
        day.setOffValue(19 * 60);
        day.setP1Off(23 * 60);
        // 24:00 is given as 24 * 60 = 1440 minutes.
        day.setP2On(24 * 60);
        model.getDaysPower().put(1, day);
        RecordModel exception = new RecordModel(false, 8 * 60, 10 * 60, new RecordDays(), false, true);
        exception.getDays().setDay(24);
        exception.getDays().setMonth(12);
        model.getExceptionChn1().add(exception);
        model.getRecords().add(record(1, true, 8 * 60, true, false, false, false, true, false, false));
        List<RecordModel> second = new ArrayList<>();
        second.add(record(1, false, 22 * 60, false, false, false, false, false, true, true));
        model.setRecordsSecond(second);

        DeviceModel read = writeThenRead(model);
        // The -3 time correction must keep its sign through the blocks.
        assertEquals("2 -3 20 21 1 52 13 POL 41", read.getContrast() + " " + read.getCorrectionTime() + " " + read.getUtc()
                + " " + read.getLongDeg() + " " + read.getLongMin() + " " + read.getLatDeg() + " " + read.getLatMin()
                + " " + read.getCountryEnum() + " " + read.getTownCode());
        // Channel 1 has weekly control and is automatic. Channel 2 never had weekly control set
        // and is manual, so it must read back as astro manual.
        assertEquals("weekly auto, astro manual", (read.isControlModeWeekly() ? "weekly " : "astro ")
                + (read.isManualMode() ? "manual" : "auto") + ", " + (read.isControlModeWeeklySecond() ? "weekly " : "astro ")
                + (read.isManualModeSecond() ? "manual" : "auto"));
        assertEquals(day.toString(), read.getDaysPower().get(1).toString());
        assertEquals(1, read.getExceptionChn1().size());
        RecordModel readException = read.getExceptionChn1().get(0);
        // Reads back as state off, 8:00 to 10:00 as 480 and 600 minutes, on 24.12.
        assertEquals("false 480 600 24.12", readException.isStateOn() + " " + readException.getTimeMinutes() + " "
                + readException.getTimeEndMinutes() + " " + readException.getDays().getDay() + "." + readException.getDays().getMonth());
        assertEquals(describe(model.getRecords()), describe(read.getRecords()));
        assertEquals(describe(second), describe(read.getRecordsSecond()));
    }

    @Test
    public void settingsAndProgramsOfThe528ReadBackWithItsPin() throws Exception {
        // The PIN hash is stored in the model, and writeThenRead reads with the same value, so the
        // read must return the model rather than stop at the PIN request.
        DeviceModel model = model(528, false, true);
        model.setPin(true);
        // The boolean overload comes first, then the int overload takes the hash of "2468".
        model.setPin(PinUtils.hashPin("2468"));
        model.setSetContrast(true);
        model.setContrast(5);
        model.setLightScreenActive(true);
        model.setLightScreenActive(3);
        model.setLightScreenInactive(true);
        model.setLightScreenInactive(1);
        model.setSetCorrectTime(true);
        model.setCorrectionTime(-2);
        model.setAutomaticTimeMode(true);
        model.setAutomaticTime(true);
        model.setWorkTimeLimitation(true);
        model.setWorkTimeLimitation(5);
        model.setCountryEnum(CountryEnum.DEU);
        model.setTownCode(3);
        model.setUtc(10);
        model.getDateRanges().add(new DateRange(3, 15, 4, 10));
        model.getHolidayDates().add(new HolidayDate(12, 25));
        Program fixed = new Program();
        fixed.setStateOn(true);
        fixed.setTypeTimeOfExecution(true);
        fixed.setTimeMinutes(9 * 60);
        fixed.setRangeDatePos(0);
        fixed.getDays().setMonday(true);
        fixed.getDays().setTuesday(true);
        Program relative = new Program();
        relative.setFreeDay(true);
        relative.setTimePoint(2);
        relative.setTimeCorrect(-15);
        relative.getDays().setSunday(true);
        model.getPrograms().add(fixed);
        model.getPrograms().add(relative);

        DeviceModel read = writeThenRead(model);
        assertEquals(model.getPin(), read.getPin());
        assertEquals("5 3 1 -2 true 5 auto", read.getContrast() + " " + read.getLightScreenActive() + " "
                + read.getLightScreenInactive() + " " + read.getCorrectionTime() + " " + read.isAutomaticTime() + " "
                + read.getWorkTimeLimitation() + " " + (read.isManualMode() ? "manual" : "auto"));
        assertEquals("DEU 3 10", read.getCountryEnum() + " " + read.getTownCode() + " " + read.getUtc());
        // Date ranges and holidays compare by equals, and programs by their toString joined in
        // order.
        assertEquals(model.getDateRanges().get(0), read.getDateRanges().get(0));
        assertEquals(model.getHolidayDates(), read.getHolidayDates());
        assertEquals(fixed.toString() + relative, read.getPrograms().get(0).toString() + read.getPrograms().get(1));
    }

    /** An INVENTORY answer with another flag byte on every try, or a short error answer. */
    @Test
    public void aTagWhoseInventoryAnswerHoldsNoUidIsNotSupported() throws Exception {
        // 0x01 is the INVENTORY command. Each answer given to it must make a read with PIN session
        // 0 end in DEVICE_NOT_SUPPORTED.
        for (int[] answer : new int[][]{{0x02}, {0x01, 0x0F}}) {
            PczClock clock = new PczClock(521, 1);
            clock.answer(0x01, answer);
            assertEquals(DecodeErrorStatus.DEVICE_NOT_SUPPORTED, read(clock.tag(), 0));
        }
    }

    /** GET SYSTEM INFO answered with an error, or with no bytes. */
    @Test
    public void aWriteFailsWhenTheTagGivesNoSystemInfo() throws Exception {
        // 0x2B is GET SYSTEM INFO. An error answer or an empty one must make a 521 write fail with
        // ERROR_WHILE_SAVING_SETTINGS.
        for (int[] answer : new int[][]{{0x01, 0x0F}, {}}) {
            PczClock clock = new PczClock(521, 1);
            clock.answer(0x2B, answer);
            assertEquals(WriteErrorStatus.ERROR_WHILE_SAVING_SETTINGS, write(model(521, false, true), clock.tag(), 0));
        }
    }

    /** A settings block that the tag does not store fails the write, whatever is written after it. */
    @Test
    public void aFailedSettingsBlockFailsTheWrite() throws Exception {
        // One 528 model serves both 528 cases. Its set-date and automatic-time flags are on, so
        // the time and location-kind blocks those cases refuse are among the blocks written.
        DeviceModel pcz528 = model(528, false, true);
        pcz528.setSetActullDate(true);
        pcz528.setAutomaticTimeMode(true);
        // The default mode block before the 524's location, the 524's country before the 525's
        // P1/P2, the 525's P1 On before the 526's channel 2, the 526's P2 Off before its mode, the
        // 527's UTC, first day power and first exception, the 528's time and its location kind.
        int[][] modelAndBlock = {{524, 0x04}, {525, 0x20}, {526, 0x2D}, {526, 0x3B}, {527, 17}, {527, 18},
                {527, 76}, {528, 0x0B}, {528, 0x22}};
        for (int[] failing : modelAndBlock) {
            // A new clock for each case, so the single refused block is the only difference
            // between runs.
            PczClock clock = new PczClock(failing[0], 1);
            clock.failWritesTo(failing[1]);
            DeviceModel model = failing[0] == 528 ? pcz528 : model(failing[0], false, true);
            assertEquals(failing[0] + " block " + failing[1], WriteErrorStatus.ERROR_WHILE_SAVING_SETTINGS,
                    write(model, clock.tag(), 0));
        }
    }

    /** A slot with no day counts once; a record slot or the count block that the tag does not store fails the write. */
    @Test
    public void aFailedRecordOrCountBlockFailsTheWrite() throws Exception {
        // Records at positions 1, 3, 4 and 5 leave position 2 out, and position 4 has no day.
        DeviceModel model = model(521, false, true);
        model.getRecords().add(record(1, true, 60, true, false, false, false, false, false, false));
        model.getRecords().add(record(3, true, 120, true, false, false, false, false, false, false));
        model.getRecords().add(record(4, false, 0, false, false, false, false, false, false, false));
        model.getRecords().add(record(5, true, 180, true, false, false, false, false, false, false));
        PczClock written = new PczClock(521, 1);
        assertEquals("written", write(model, written.tag(), 0));
        assertEquals("five slots, the one with no day once", 5, written.getBlock(9)[2]);
        // The empty slot 2 written before record 3, record 4's slot (it has no day), the count.
        for (int block : new int[]{13, 15, 9}) {
            // A new clock for each failing block, so one refusal never carries over to the next
            // case.
            PczClock clock = new PczClock(521, 1);
            clock.failWritesTo(block);
            assertEquals("block " + block, WriteErrorStatus.ERROR_WHILE_WRITING_RECORDS, write(model, clock.tag(), 0));
        }
    }

    /**
     * The name is "PCZ-" plus the number, and the id is the number minus 500, so 522 gives id 22.
     * Both channels' set-mode flags are on, and the two manual flags come from the caller.
     */
    private static DeviceModel model(int device, boolean manual, boolean manualSecond) {
        DeviceModel model = new DeviceModel();
        model.setDevice("PCZ-" + device);
        model.setDeviceId(device - 500);
        model.setSetMode(true);
        model.setSetModeSecond(true);
        model.setManualMode(manual);
        model.setManualModeSecond(manualSecond);
        return model;
    }

    /**
     * mondayToSunday needs at least seven values, index 0 for Monday through 6 for Sunday; fewer
     * throw ArrayIndexOutOfBoundsException.
     */
    private static RecordModel record(int pos, boolean on, int minutes, boolean... mondayToSunday) {
        RecordModel record = new RecordModel();
        record.setPos(pos);
        record.setStateOn(on);
        record.setTimeMinutes(minutes);
        RecordDays days = record.getDays();
        days.setMonday(mondayToSunday[0]);
        days.setTuesday(mondayToSunday[1]);
        days.setWednesday(mondayToSunday[2]);
        days.setThursday(mondayToSunday[3]);
        days.setFriday(mondayToSunday[4]);
        days.setSaturday(mondayToSunday[5]);
        days.setSunday(mondayToSunday[6]);
        return record;
    }

    /**
     * Sets the on and off mode, unit and value of one channel's Power in a single call.
     */
    private static void power(Power power, OnMode onMode, OnOffModeUnit onUnit, int onValue, OffMode offMode,
                              OnOffModeUnit offUnit, int offValue) {
        power.setOnMode(onMode);
        power.setOnModeUnit(onUnit);
        power.setOnValue(onValue);
        power.setOffMode(offMode);
        power.setOffModeUnit(offUnit);
        power.setOffValue(offValue);
    }

    /**
     * Writes one line per record with position, state, minutes and the days' toString, so two
     * lists match only in the same order.
     */
    private static String describe(List<RecordModel> records) {
        StringBuilder text = new StringBuilder();
        for (RecordModel record : records) {
            text.append(record.getPos()).append(' ').append(record.isStateOn()).append(' ')
                    .append(record.getTimeMinutes()).append(' ').append(record.getDays()).append('\n');
        }
        return text.toString();
    }

    /**
     * value packs the first three bytes from high to low, so 1, 0, 1 gives 0x010001. The CRC of
     * that value at the address for the device must equal the fourth byte.
     */
    private void expectBlock(byte[] block, String device, byte[] address, int... expected) {
        assertArrayEquals(device, new byte[]{(byte) expected[0], (byte) expected[1], (byte) expected[2], (byte) expected[3]}, block);
        int value = expected[0] << 16 | expected[1] << 8 | expected[2];
        assertEquals(device + " CRC", (byte) expected[3], mCrc.generateSettingsCRC(value, address, device));
    }

    /** Writes the model to a new clock of its model, then reads the clock back with the model's PIN. */
    private static DeviceModel writeThenRead(DeviceModel model) throws Exception {
        // A new clock of the model's number, so device id 26 gives PczClock(526, 1). Anything read
        // other than a DeviceModel, such as "PIN" or an error status, fails the test with its
        // text.
        Tag tag = new PczClock(model.getDeviceId() + 500, 1).tag();
        assertEquals("written", write(model, tag, 0));
        Object read = read(tag, model.getPin());
        assertTrue(String.valueOf(read), read instanceof DeviceModel);
        return (DeviceModel) read;
    }

    /** "written", or the WriteErrorStatus. */
    private static Object write(DeviceModel model, Tag tag, int pinSession) throws Exception {
        // Whichever callback comes first completes the future. If neither onError nor
        // onWriteFinished fires within one second, get throws TimeoutException and the test fails.
        CompletableFuture<Object> result = new CompletableFuture<>();
        NfcWriter writer = new NfcWriter(new DateTimeProviderImpl());
        writer.setWriteStatusChangeListener(new WriteStatusChangeListener() {
            @Override
            public void onError(WriteErrorStatus status) {
                result.complete(status);
            }

            @Override
            public void onProgressChange(int percentage) {
            }

            @Override
            public void onWriteFinished() {
                result.complete("written");
            }
        });
        writer.writeData(new BlockWriterImpl(tag), new NfcConnectionImpl(tag), pinSession, model, false);
        return result.get(1, TimeUnit.SECONDS);
    }

    /** The model read, "PIN" when the clock asks for its PIN, or the DecodeErrorStatus. */
    private static Object read(Tag tag, int pinSession) throws Exception {
        // The same pattern as write, with a 20-second limit. onPinRequired becomes "PIN", so a PIN
        // stop is told apart from a model or an error, and progress callbacks are ignored.
        CompletableFuture<Object> result = new CompletableFuture<>();
        new PczServiceImpl(new DateTimeProviderImpl(), false).read(new DecoderTagResultListener() {
            @Override
            public void onResult(DeviceModel deviceModel) {
                result.complete(deviceModel);
            }

            @Override
            public void onError(DecodeErrorStatus status) {
                result.complete(status);
            }

            @Override
            public void onPinRequired(DeviceModel deviceModel, List<byte[]> blocks) {
                result.complete("PIN");
            }

            @Override
            public void onTagDecodeProgressChange(int percent) {
            }

            @Override
            public void onTagReadProgressChange(int percent) {
            }
        }, new NfcConnectionImpl(tag), pinSession);
        return result.get(20, TimeUnit.SECONDS);
    }

    /** Through the older converter's NfcWriter: "written", or the WriteErrorStatus. */
    private static Object olderWrite(pl.com.fenvovex.clockprogramer.model.DeviceModel model, PczClock clock)
            throws Exception {
        // The older writer reports through its own listener type. The loop idles the main looper
        // every 20 ms for up to about two seconds, so callbacks posted there can run before get
        // waits a last second.
        CompletableFuture<Object> result = new CompletableFuture<>();
        pl.com.fenvovex.clockprogramer.converter.NfcWriter writer = new pl.com.fenvovex.clockprogramer.converter.NfcWriter();
        writer.setmWriteStatusChangeListener(olderListener(result));
        writer.writeData(model, clock.tag(), false);
        for (int i = 0; i < 100 && !result.isDone(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(1, TimeUnit.SECONDS);
    }

    /**
     * Adapts the older listener interface to a future: onWriteFinished gives "written", onError
     * gives its status, and progress is ignored.
     */
    private static pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener olderListener(
            CompletableFuture<Object> result) {
        return new pl.com.fenvovex.clockprogramer.listeners.WriteStatusChangeListener() {
            @Override
            public void onWriteFinished() {
                result.complete("written");
            }

            @Override
            public void onProgressChange(int percentage) {
            }

            @Override
            public void onError(pl.com.fenvovex.clockprogramer.listeners.WriteErrorStatus status) {
                result.complete(status);
            }
        };
    }
}
