/*
 * Part of the stand-in for the PCZ clock's NFC tag: a Robolectric shadow of android.nfc.tech.NfcV
 * (registered in src/test/resources/robolectric.properties) that connects to, and transceives
 * with, the PczClock whose tag() made the Tag.
 */
package pczclock;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(NfcV.class)
public class ShadowNfcV extends ShadowBasicTagTechnology {

    @RealObject
    private NfcV mRealNfcV;

    @Implementation
    @Override
    protected void connect() throws IOException {
        PczClock.of(mRealNfcV.getTag());
        super.connect();
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return PczClock.of(mRealNfcV.getTag()).transceive(data);
    }
}
