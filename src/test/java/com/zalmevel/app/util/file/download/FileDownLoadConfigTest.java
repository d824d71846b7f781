/*
 * Checks, under Robolectric with external storage reported mounted, how the download config turns
 * a URL's file name into a save path and when a file counts as already loaded in a chat. The first
 * test sets downLoadUrl on a fresh instance and reads getAbsulteFilePath. The second writes a file
 * under the chat-file folder and asks hasLoadedInChat twice: once while the file is empty and
 * again after it has content.
 */
package com.zalmevel.app.util.file.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.zalmevel.app.util.file.FilePathType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownLoadConfigTest {

    @Before
    public void mountExternalStorage() {
        // FilePathType takes its paths from the app's external storage, as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void savePathTakesTheDecodedNameFromTheUrl() {
        // Each URL is set on its own instance from getCleanInstance, so the second case below
        // starts over the same way.
        FileDownLoadConfig config = FileDownLoadConfig.getCleanInstance();
        // The name comes from the fileName query parameter and is URL-decoded, so %20 becomes a
        // space and the path ends in "plan v2.pdf" right after FileDownLoadDefaultPath.
        config.downLoadUrl = "http://127.0.0.1/file/download?id=7&fileName=plan%20v2.pdf";
        assertEquals(FilePathType.FileDownLoadDefaultPath + "plan v2.pdf", config.getAbsulteFilePath());

        config = FileDownLoadConfig.getCleanInstance();
        // A lowercase "filename" parameter is read as well. Its decoded value "../../etc/passwd"
        // keeps only its last segment, "passwd", so the file lands directly in the default folder.
        config.downLoadUrl = "http://127.0.0.1/file?filename=..%2F..%2Fetc%2Fpasswd";
        assertEquals(FilePathType.FileDownLoadDefaultPath + "passwd", config.getAbsulteFilePath());
    }

    @Test
    public void loadedInChatOnlyWhenTheFileHasContent() throws Exception {
        String url = "http://127.0.0.1/file?filename=report.txt";
        // Requires the chat-file folder to lie under the parent of the app's external files dir,
        // where the Robolectric app's storage lives.
        assertTrue(FilePathType.LoadedFilesPathForFileMessage.startsWith(
                RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParent()));
        File dir = new File(FilePathType.LoadedFilesPathForFileMessage + File.separator + "d1");
        // mkdirs returns false when the folder already exists, so isDirectory accepts one left by
        // an earlier run.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File file = new File(dir, "report.txt");
        file.createNewFile();
        // The third argument "d1" names the subfolder, and the file name comes from the URL. A
        // file of length zero is not counted as loaded.
        assertFalse(FileDownLoadConfig.hasLoadedInChat(url, null, "d1"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // One byte is enough to turn the answer to true.
            out.write(1);
        }
        assertTrue(FileDownLoadConfig.hasLoadedInChat(url, null, "d1"));
    }
}
