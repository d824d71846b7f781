package com.zalmevel.app.imkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalmevel.app.imkit.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Chat background files: no present screen picks a background (the service's startSelectImBg is not in the build),
 * so FileUtils is driven directly. A picked picture is copied into its slot and renamed for the chat, security mode
 * keeps its own "sm" folder, a saved picture replaces what the slot held, and a deleted slot is gone. A GIF is told by
 * its name or its header; the camera page hands the camera a FileProvider Uri of its file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatBackgroundFilesTest {

    @Test
    public void backgroundSlotsAreCopiedRenamedSavedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picked = write(new File(app.getCacheDir(), "picked.jpg"), "jpeg bytes".getBytes("UTF-8"));
        File slot = new File(FileUtils.IM_BACK_PATH + "100");
        File smSlot = new File(FileUtils.IM_BACK_PATH + "100sm");

        assertEquals(new File(slot, "im.jpg").getAbsolutePath(), FileUtils.copyFile(picked.getPath(), "100", false, null));
        assertTrue(FileUtils.reSetNameImage("chat9", "100", false));
        assertEquals("[chat9.jpg]", Arrays.toString(slot.list()));
        assertArrayEquals("jpeg bytes".getBytes("UTF-8"), Files.readAllBytes(new File(slot, "chat9.jpg").toPath()));

        assertEquals(new File(smSlot, "chat9.jpg").getAbsolutePath(), FileUtils.copyFile(picked.getPath(), "100", true, "chat9"));
        FileUtils.copyFile(picked.getPath(), "100", false, null);
        String saved = FileUtils.saveImage("chat9", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "100", false, true);
        assertEquals(new File(slot, "chat9.jpg").getAbsolutePath(), saved);
        assertEquals("[chat9.jpg]", Arrays.toString(slot.list()));

        FileUtils.deleteFile("100", false);
        assertFalse(slot.exists());
        assertTrue(new File(smSlot, "chat9.jpg").exists());

        assertTrue(FileUtils.isGIF(write(new File(app.getCacheDir(), "sticker.png"), "GIF89a....".getBytes("UTF-8"))));
        assertTrue(FileUtils.isGIF(new File(app.getCacheDir(), "none.gif")));
        assertFalse(FileUtils.isGIF(picked));
    }

    @Test
    public void cameraPageGivesTheCameraAFileProviderUri() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        CameraActivity page = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals(app.getPackageName() + app.getString(R.string.et_authorities_file_provider), out.getAuthority());
        assertTrue(out.toString(), out.getLastPathSegment().startsWith("IMG_"));
    }

    private static File write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
