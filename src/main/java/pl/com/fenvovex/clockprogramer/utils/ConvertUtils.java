/*
 * Byte-level conversions for device data: big-endian ints from four bytes, sign-and-magnitude
 * values, single bits, unsigned bytes and one-byte booleans, plus formatting a double with a dot
 * separator.
 */
package pl.com.fenvovex.clockprogramer.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ConvertUtils {

	/**
	 * 32-bit byte (unsigned) to integer (signed) conversion
	 * 
	 * @param b
	 *            true 32-bit byte.
	 */
	public static int getIntFromFourBytes(byte[] b) {
		if (b.length != 4) {
			throw new RuntimeException("Bad length for 24-byte array ");

		}

		int temp = 0;

		// Big-endian order, with & 0xFF to stop sign extension: bytes 00 00 01 2C give 300.
		temp |= (b[0] & 0xFF);
		temp <<= 8;
		temp |= (b[1] & 0xFF);
		temp <<= 8;
		temp |= (b[2] & 0xFF);
		temp <<= 8;
		temp |= (b[3] & 0xFF);

		return temp;
	}

	public static String doubleToString(double value) {

		DecimalFormatSymbols symbols = new DecimalFormatSymbols(
				Locale.getDefault());
		// The separator is forced to a dot whatever the locale. "#.#" keeps at most one decimal
		// and drops a trailing zero, so 3.14 gives "3.1" and 5.0 gives "5".
		symbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("#.#", symbols);

		return decimalFormat.format(value);
	}

	public static int getValueWithSignModule(byte[] value) {

		// The top bit is the sign and is cleared in the caller's array itself. Bytes 80 00 00 05
		// give -5, and the array then holds 00 00 00 05.
		byte sign = (byte) ((value[0] >> 7) & 0x1);
		value[0] = (byte) (value[0] & 0x7F);
		int val = getIntFromFourBytes(value);
		if (sign == 1) {
			val *= -1;
		}
		return val;
	}

    public static byte getBit(byte b, int bitPos) {
        return (byte) ((b >> bitPos) & 0x1);
    }

	public static boolean getBoolean(byte mem) {
		// Only exactly 1 counts as true; 0, 2 and 0xFF are all false.
		return (mem & 0xFF) == 0x1;
	}

	public static int getInt(byte value) {
		return value & 0xFF;
	}
}
