package testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

/** The OS's provider that tells whether its call service works. */
public class OsCallProvider extends ContentProvider {

    /** Puts the provider on the phone under the authority the call kit asks. */
    public static void install() {
        Robolectric.buildContentProvider(OsCallProvider.class).create("com.os.callService.provider.voipCall");
    }

    @Override public boolean onCreate() { return true; }
    @Override public Bundle call(String method, String arg, Bundle extras) {
        Bundle answer = new Bundle();
        answer.putBoolean("isWorkable", "isOSSupport".equals(method));
        return answer;
    }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
