/*
 * Hashes a PIN string into a 24-bit value using only the low four bits of each of its first four
 * bytes in the platform default charset, so the string needs at least four bytes.
 */
package pl.com.fenvovex.clockprogramer.converter.utils;

public class PinUtils {

    public static int hashPin(final String str) {
        byte[] array;

        int hash = 0x87F49165;
        int word = 0;

        array = str.getBytes();

        // The pass repeats only if the hash comes out zero; word keeps counting, so each repeat
        // differs.
        do {

            for(byte i = 0; i < 4; i++) {
                for(byte j = 0; j < 4; j++) {

                    word++;

                    if ((array[i] & (1 << j)) != 0) {
                        hash = (hash << 1) ^ (0xBA74F1D4 + word);
                    } else
                        hash = (hash >>> 1) ^ (0x91C62A50 * word);
                }
            }
        } while(hash == 0);

        return (hash & 0x00ffffff);
    }
}
