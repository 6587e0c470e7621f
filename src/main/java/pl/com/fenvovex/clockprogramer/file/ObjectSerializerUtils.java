/*
 * Turns any Serializable object into Base64 text through Java serialization, and turns that text
 * back into an object. objectToString writes the object into a byte buffer and encodes it with the
 * Base64 DEFAULT flag. stringToObject decodes with the same flag and reads the object back.
 */
package pl.com.fenvovex.clockprogramer.file;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializerUtils {

	public static String objectToString(Serializable object) {
		String result = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteArrayOutputStream);
			objectStream.writeObject(object);
			objectStream.close();
			byte[] dataInByte = byteArrayOutputStream.toByteArray();
			// The same flag as decoding uses.
			result = new String(Base64.encode(dataInByte, Base64.DEFAULT));
		} catch (IOException e) {
			// On an IOException the trace is printed and the method returns null.
			e.printStackTrace();
		}
		return result;
	}

	public static <T extends Serializable> T stringToObject(String objectInString, Class<T> c)
			throws IOException, ClassNotFoundException {
		// A null string yields null instead of an exception.
		if(objectInString == null) {
			return null;
		}
		byte[] dataInByte = Base64.decode(objectInString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(dataInByte);
		// The cast is unchecked, so a stored object of another type fails with ClassCastException
		// only where the caller uses the result.
		return (T) new ObjectInputStream(byteArrayInputStream).readObject();
	}
}
