/*
 * Small string helpers that accept null: an emptiness check, joining a list with a delimiter,
 * reading a whole stream as text, removing accent marks, and mapping null to an empty string.
 */
package pl.melraro.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.List;

public class StringUtils {

    public static final String EMPTY = "";

    private static final String TAG = StringUtils.class.getSimpleName();

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * A null list gives "" and a null delimiter acts as empty. The delimiter is added only once
     * the builder holds text, so ["", "a"] joined with "," gives "a", not ",a".
     */
    public static String getConcatenatedString(List<String> strings, String delimiter){
        delimiter = getNotNull(delimiter);
        StringBuilder stringBuilder = new StringBuilder();
        if (strings != null){
            for (int i = 0, count = strings.size(); i < count; i++){
                if (stringBuilder.length() > 0){
                    stringBuilder.append(delimiter);
                }
                stringBuilder.append(strings.get(i));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Converts stream to String
     *
     * @param is input stream to read
     * @param charsetName name of the charset used to decode the stream
     * @return String from InputStream, or null if reading failed
     */
    public static String streamToString(InputStream is, String charsetName) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        String result = null;

        try {
            reader = new BufferedReader(new InputStreamReader(is, charsetName));

            // The platform separator is appended after every line, the last one included, so
            // "a\r\nb" comes back as "a" + sep + "b" + sep.
            final String newLine = System.getProperty("line.separator") != null ? System.getProperty("line.separator") : "\n";

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(newLine);
            }

            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the wrapped input stream, so the caller's
                    // stream is closed afterwards.
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "StringUtils.streamToString IOException", e);
                }
            }
        }

        return result;
    }

    /**
     * Removes diacritics from a String
     *
     * @param input is String
     * @return clean String without diacritics
     */
    public static String stripDiacriticas(String input) {
        if (input == null) {
            return null;
        }

        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // then drops the marks, so "é" becomes "e". Letters with no decomposition, such as "ł",
        // stay unchanged.
        return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String getNotNull(String string){
        return string == null ? EMPTY : string;
    }
}
