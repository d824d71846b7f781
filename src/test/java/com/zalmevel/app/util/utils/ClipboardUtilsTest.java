/*
 * Checks that once ClipboardUtils registers its listener, plain text set on the Robolectric
 * clipboard reads back with its surrounding blanks removed.
 */
package com.zalmevel.app.util.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipboardUtilsTest {

    @Test
    public void copiedTextIsTrimmed() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Registered before the copy, so the listener sees the clip change.
        ClipboardUtils.getDefault().registerClipBoardListener();
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "  meeting at 10  \n"));
        // The two leading spaces, two trailing spaces and the newline are all dropped.
        assertEquals("meeting at 10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
