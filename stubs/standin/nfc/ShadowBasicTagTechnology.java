// Stand-in for the radio link to an NFC tag held to the phone (a device; Robolectric 4.18.1 has no
// shadow of the tag technologies): a Robolectric shadow of android.nfc.tech.BasicTagTechnology
// (named in robolectric.properties) whose connect() reaches the tag and close() lets it go.
package standin.nfc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowBasicTagTechnology {
    private boolean connected;

    @Implementation
    protected void connect() throws IOException {
        connected = true;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void close() throws IOException {
        connected = false;
    }

    void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
    }
}
