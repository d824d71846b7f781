/*
 * Runs NFCActivity with NFC reported present and hands it the intents the system delivers when a
 * tag is held to the phone, built by tagIntent around a mock Tag. A tag read with an NDEF message
 * finishes the screen with RESULT_OK and the payload text in nfc_payload. A tag with no message
 * leaves the screen open, and its write button then writes a text. ShadowNdef keeps what was
 * written under the tag's id.
 */
package com.zalmevel.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import standin.nfc.ShadowNdef;

/** The NFC screen reads a tag's first record (a text record's text alone) back to its caller, and writes a text to a blank tag. */
@RunWith(RobolectricTestRunner.class)
public class NfcTagTest {
    /**
     * Technology code in the mock tag's tech list; it pairs with the extras bundle at the same
     * array index.
     */
    private static final int NDEF = 6;
    /**
     * Id of the mock tag; ShadowNdef.contentOf looks up written content by it.
     */
    private static final byte[] TAG_ID = {4, 1, 2, 3};

    @Before
    public void deviceHasNfc() {
        // Runs before each test, ahead of any activity being built, so the screen finds NFC when
        // it starts.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void tagReadWhileTheScreenIsOpenIsReturnedToTheCaller() throws Exception {
        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class).setup();
        NFCActivity screen = controller.get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(screen);
        // While resumed, the screen has enabled foreground dispatch on the adapter for itself.
        assertSame(screen, shadowOf(adapter).getEnabledActivity());

        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", "Room 4.12".getBytes(StandardCharsets.UTF_8)));
        // newIntent delivers the tag to the already open screen, not to a new instance.
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, message));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A MIME record's payload bytes come back as the string they encode.
        assertEquals("Room 4.12", shadowOf(screen).getResultIntent().getStringExtra("nfc_payload"));
    }

    @Test
    public void aTextRecordIsReturnedWithoutItsLanguageCode() throws Exception {
        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class).setup();
        // createTextRecord puts a status byte and the language code "en" before the text; only the
        // text may come back.
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, new NdefMessage(NdefRecord.createTextRecord("en", "Room 4.12"))));
        assertEquals("Room 4.12", shadowOf(controller.get()).getResultIntent().getStringExtra("nfc_payload"));
    }

    @Test
    public void writeButtonWritesItsTextToABlankTagHeldToThePhone() throws Exception {
        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class).setup();
        NFCActivity screen = controller.get();
        // A tech-discovered intent without an NDEF message gives nothing to read, so the screen
        // stays open with the tag.
        controller.newIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, null));
        assertFalse(screen.isFinishing());

        ((ViewGroup) screen.findViewById(R.id.tv_show_nfc).getParent()).getChildAt(1).performClick();
        NdefRecord record = ShadowNdef.contentOf(TAG_ID).getRecords()[0];
        byte[] payload = record.getPayload();
        // In a text record, the low six bits of the first byte give the language code's length.
        // For "en" that byte's low bits are 2, so the text starts at index 3.
        int textStart = 1 + (payload[0] & 0x3F);
        assertEquals("I love you very much!", new String(payload, textStart, payload.length - textStart, StandardCharsets.UTF_8));
        // The screen confirms the write with this toast.
        assertEquals("写入成功！", ShadowToast.getTextOfLatestToast());
    }

    /** What the system hands the screen when an NDEF tag is held to the phone. */
    private Intent tagIntent(String action, NdefMessage message) {
        // Extras the mock tag carries for its NDEF technology; the message may be null.
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 4096);
        ndef.putInt("ndefcardstate", 2);
        ndef.putInt("ndeftype", 2);
        Tag tag = Tag.createMockTag(TAG_ID, new int[]{NDEF}, new Bundle[]{ndef}, 7L);
        Intent intent = new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag);
        // The messages extra is added only when there is a message, as in the read tests.
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        }
        return intent;
    }
}
