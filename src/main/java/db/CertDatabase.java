/*
 * Holds one shared writable SQLite connection to the certificate store, opened when the class is
 * first loaded, and offers queries by environment and deletion by public-key digest. The column
 * layout and row mapping come from CertTable.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltenia.sdk.mobilecert.QYSMobileCertManager;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The local SQLite store of activated mobile certificates. {@link #instance} opens it with the
 * context given to {@link QYSMobileCertManager#init}.
 */
public class CertDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "qys_mobile_cert.db";
    private static final int VERSION = 1;

    /**
     * Created when the class is first loaded, so QYSMobileCertManager must already hold a context
     * by then; otherwise the constructor throws.
     */
    public static final CertDatabase instance = new CertDatabase(QYSMobileCertManager.getContext());

    public final CertTable certTable = new CertTable();
    public final SQLiteDatabase database;

    private CertDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
        if (context == null) {
            throw new IllegalStateException("QYSMobileCertManager.init was not called");
        }
        // Opening the writable database creates the file and calls onCreate the first time.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CertTable.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same IF NOT EXISTS statement runs again, so an existing table and its rows are kept
        // unchanged.
        db.execSQL(CertTable.CREATE_SQL);
    }

    /**
     * @return the certificates issued in {@code env}, newest first
     */
    public List<MobileCertEntity> queryByEnv(String env) {
        List<MobileCertEntity> list = new ArrayList<>();
        // A null env is matched as the empty string, which never matches rows whose env column is
        // NULL.
        try (Cursor c = database.query(CertTable.NAME, null, CertTable.APPLY_ENV + "=?",
                new String[]{env == null ? "" : env}, null, null, CertTable.CREATE_TIME + " DESC")) {
            while (c.moveToNext()) {
                list.add(certTable.fromCursor(c));
            }
        }
        return list;
    }

    public int deleteByPubDigest(String pubDigest) {
        // Returns the number of rows removed, which is 0 when no row has that digest.
        return database.delete(CertTable.NAME, CertTable.PUB_DIGEST + "=?", new String[]{pubDigest == null ? "" : pubDigest});
    }
}
