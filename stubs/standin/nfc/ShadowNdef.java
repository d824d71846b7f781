// Stand-in for an NDEF tag (a device; Robolectric 4.18.1 has no shadow of android.nfc.tech.Ndef): a
// Robolectric shadow (named in robolectric.properties) that stores a written message on the tag, by
// the tag's id, as a tag would: only while connected, only on a writable tag, only if it fits.
package standin.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {
    private static final Map<String, NdefMessage> TAGS = new ConcurrentHashMap<>();

    @RealObject
    private Ndef realNdef;

    @Implementation
    protected void writeNdefMessage(NdefMessage message) throws IOException, FormatException {
        checkConnected();
        if (!realNdef.isWritable()) {
            throw new IOException("the tag is read-only");
        }
        if (message.getByteArrayLength() > realNdef.getMaxSize()) {
            throw new IOException("the message does not fit on the tag");
        }
        TAGS.put(Arrays.toString(realNdef.getTag().getId()), message);
    }

    /** The message on the tag with that id, or null when nothing was written to it. */
    public static NdefMessage contentOf(byte[] tagId) {
        return TAGS.get(Arrays.toString(tagId));
    }

    @Resetter
    public static void reset() {
        TAGS.clear();
    }
}
