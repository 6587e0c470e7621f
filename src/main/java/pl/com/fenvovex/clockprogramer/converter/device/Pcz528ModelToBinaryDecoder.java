/*
 * Builds the setting blocks written back to the device from a DeviceModel, the opposite direction
 * to Pcz528ModelEncoder. Contrast, correction time, season, current time and the saved device id
 * are forwarded to a shared CommonWriterUtils. Current date, country and town are packed here into
 * four bytes. Each of those arrays goes, with its target address and device name, to
 * CrcUtils.addSettingCrc before it is returned. Both helpers are created once in the constructor
 * and reused on every call.
 */
package pl.com.fenvovex.clockprogramer.converter.device;

import android.nfc.Tag;

import java.util.Calendar;

import pl.com.fenvovex.clockprogramer.converter.utils.CommonWriterUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.CrcUtils;
import pl.com.fenvovex.clockprogramer.converter.utils.ModelToBinaryDecoder;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

public class Pcz528ModelToBinaryDecoder implements ModelToBinaryDecoder {

    private final CommonWriterUtils mCommonWriterUtils;
    private final CrcUtils mCrcUtils;

    public Pcz528ModelToBinaryDecoder() {
        mCommonWriterUtils = new CommonWriterUtils();
        mCrcUtils = new CrcUtils();
    }

    @Override
    public int getSavedDeviceId(Tag tag) {
        // Reading the saved device id from the NFC tag is left entirely to the shared helper.
        return mCommonWriterUtils.getSavedDeviceId(tag);
    }

    @Override
    public byte[] decodeDeviceMode(DeviceModel deviceModel, byte[] address) {

        return new byte[0];
    }

    @Override
    public byte[] decodeDeviceContrast(int contrast, byte[] address, String device) {

        return mCommonWriterUtils.decodeDeviceContrast(contrast, address, device);
    }

    @Override
    public byte[] decodeDeviceCorrectionTime(int correctionTime, byte[] address, String device) {

        return mCommonWriterUtils.decodeDeviceCorrectionTime(correctionTime, address, device);
    }

    @Override
    public byte[] decodeDeviceSeason(boolean season, byte[] address, String device) {

        return mCommonWriterUtils.decodeDeviceSeason(season, address, device);
    }

    @Override
    public byte[] decodeUtc(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeDeviceModeChannel2(DeviceModel deviceModel, byte[] address) {
        return new byte[0];
    }

    @Override
    public byte[] decodeOffValue(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOnValue(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOnModeUnit(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOffModeUnit(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnUnit(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffUnit(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffValue(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnValue(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOnMode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeOffMode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OnMode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2OffMode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2Mode(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeCurrentDate(byte[] address, String device, DeviceModel deviceModel) {

        // Calendar.getInstance uses the phone's default time zone, so the date written is the
        // local date at the moment of the call.
        Calendar rightNow = Calendar.getInstance();

        byte[] data = new byte[4];

        // The year is stored as its offset from 2000 in a single byte, so the year 2000 + n is
        // written as n.
        int year = rightNow.get(Calendar.YEAR) - 2000;

        data[0] = (byte) year;
        // Calendar months start at 0, so adding 1 gives the 1 to 12 form stored on the device.
        data[1] = (byte) (rightNow.get(Calendar.MONTH) + 1);
        data[2] = (byte) rightNow.get(Calendar.DAY_OF_MONTH);
        data[3] = (byte) 0x00;

        // The same array is returned after addSettingCrc has had it, so any bytes that call writes
        // are part of the result.
        mCrcUtils.addSettingCrc(data, address, device);

        return data;
    }


    /**
     * This is the same hex formatting as in Pcz528ModelEncoder: two lowercase digits per byte and
     * an empty string for an empty array.
     */
    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Override
    public byte[] decodeRecord(String device, RecordModel model, byte[] address) {

        return new byte[0];
    }

    @Override
    public byte[] decodeCurrentTime(byte[] address, String device, DeviceModel deviceModel) {

        // Writing the current time is left wholly to the shared helper, unlike the date, which is
        // packed here.
        return mCommonWriterUtils.decodeCurrentTime(address, device, deviceModel);
    }

    @Override
    public byte[] decodeCountry(byte[] address, DeviceModel deviceModel) {

        CountryEnum country = deviceModel.getCountryEnum();

        byte[] data = new byte[4];

        data[0] = 0x00;
        data[1] = 0x00;
        // A null country falls back to USER_SETTINGS. The cast keeps only the low eight bits of
        // the value. With bytes 0 and 1 zero, the 24-bit value read back from the block equals
        // this byte, 0 to 255.
        data[2] = (byte) ((deviceModel.getCountryEnum() == null ? CountryEnum.USER_SETTINGS : country).getValue());
        data[3] = 0x00;

        // The device name comes from the model, since this method has no device parameter.
        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());

        return data;
    }

    @Override
    public byte[] decodeLongDeg(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeLongMin(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeLatDeg(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeLatMin(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeTown(byte[] address, DeviceModel deviceModel) {

        byte[] data = new byte[4];

        data[0] = 0x00;
        data[1] = 0x00;
        // Pcz528ModelEncoder adds 1 to the stored city index, so 1 is taken off here. Town 5 is
        // written as 4, and a town code of 0 would wrap to 0xFF.
        data[2] = (byte) (deviceModel.getTownCode() - 1);
        data[3] = 0x00;

        mCrcUtils.addSettingCrc(data, address, deviceModel.getDevice());

        return data;
    }

    @Override
    public byte[] decodeChn2(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P1On(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P1Off(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P2On(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeChn2P2Off(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP1On(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP1Off(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP2On(byte[] address, DeviceModel deviceModel) {
        return null;
    }

    @Override
    public byte[] decodeP2Off(byte[] address, DeviceModel deviceModel) {
        return null;
    }
}
