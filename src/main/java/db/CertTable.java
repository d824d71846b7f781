/*
 * Defines the certificate table's column names and CREATE statement, and maps a MobileCertEntity
 * to ContentValues and a cursor row back to an entity. CertDatabase uses CREATE_SQL to build the
 * table and fromCursor to read query results. The two mapping methods must cover the same columns,
 * or a stored field would be lost on read.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;

/**
 * The table of activated mobile certificates, {@value #NAME}.
 */
public class CertTable {

    public static final String NAME = "table_cert";

    /**
     * Unlike the other members it is an instance field, and no code here reads it.
     */
    public final String tag = "CertTable";

    public static final String ID = "_id";
    public static final String APPLY_ENV = "apply_env";
    public static final String COMMON_NAME = "common_name";
    public static final String ORDER_ID = "order_id";
    public static final String MOBILE_SEAL_CERT_ID = "mobile_seal_cert_id";
    public static final String IS_PERSONAL = "is_personal";
    public static final String EXPAND1 = "expand1";
    public static final String EXPAND2 = "expand2";
    public static final String PUB_DIGEST = "pub_digest";
    public static final String CERTIFICATE = "certificate";
    public static final String ALG = "alg";
    public static final String PRIVATE_KEY = "private_key";
    public static final String SERIAL_NUMBER = "serial_number";
    public static final String ISSUER = "issuer";
    public static final String NOT_BEFORE = "not_before";
    public static final String NOT_AFTER = "not_after";
    public static final String CREATE_TIME = "create_time";

    /**
     * The _id column autoincrements and is filled by SQLite, so toContentValues leaves it out;
     * is_personal and create_time are stored as integers and every other column as text.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + APPLY_ENV + " TEXT, " + COMMON_NAME + " TEXT, " + ORDER_ID + " TEXT, "
            + MOBILE_SEAL_CERT_ID + " TEXT, " + IS_PERSONAL + " INTEGER, " + EXPAND1 + " TEXT, "
            + EXPAND2 + " TEXT, " + PUB_DIGEST + " TEXT, " + CERTIFICATE + " TEXT, " + ALG + " TEXT, "
            + PRIVATE_KEY + " TEXT, " + SERIAL_NUMBER + " TEXT, " + ISSUER + " TEXT, "
            + NOT_BEFORE + " TEXT, " + NOT_AFTER + " TEXT, " + CREATE_TIME + " INTEGER)";

    public ContentValues toContentValues(MobileCertEntity entity) {
        ContentValues values = new ContentValues();
        values.put(APPLY_ENV, entity.getApply_env());
        values.put(COMMON_NAME, entity.getCommonName());
        values.put(ORDER_ID, entity.getOrderId());
        values.put(MOBILE_SEAL_CERT_ID, entity.getMobileSealCertId());
        // The boolean is stored as 1 or 0, which is the form fromCursor expects.
        values.put(IS_PERSONAL, entity.getIsPersonal() ? 1 : 0);
        values.put(EXPAND1, entity.getExpand1());
        values.put(EXPAND2, entity.getExpand2());
        values.put(PUB_DIGEST, entity.getPubDigest());
        values.put(CERTIFICATE, entity.getCertificate());
        values.put(ALG, entity.getAlg());
        values.put(PRIVATE_KEY, entity.getPrivateKey());
        values.put(SERIAL_NUMBER, entity.getSerialNumber());
        values.put(ISSUER, entity.getIssuer());
        values.put(NOT_BEFORE, entity.getNotBefore());
        values.put(NOT_AFTER, entity.getNotAfter());
        // A createTime of 0 or below is replaced with the current time, so new rows still sort
        // correctly under the newest-first order in queryByEnv.
        values.put(CREATE_TIME, entity.getCreateTime() > 0 ? entity.getCreateTime() : System.currentTimeMillis());
        return values;
    }

    /**
     * The cursor must already be on a row, and each lookup throws IllegalArgumentException if its
     * column is missing from the projection.
     */
    public MobileCertEntity fromCursor(Cursor c) {
        MobileCertEntity e = new MobileCertEntity();
        e.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        e.setApply_env(c.getString(c.getColumnIndexOrThrow(APPLY_ENV)));
        e.setCommonName(c.getString(c.getColumnIndexOrThrow(COMMON_NAME)));
        e.setOrderId(c.getString(c.getColumnIndexOrThrow(ORDER_ID)));
        e.setMobileSealCertId(c.getString(c.getColumnIndexOrThrow(MOBILE_SEAL_CERT_ID)));
        // Only the value 1 reads back as true, so any other stored number, or a NULL read as 0,
        // gives false.
        e.setIsPersonal(c.getInt(c.getColumnIndexOrThrow(IS_PERSONAL)) == 1);
        e.setExpand1(c.getString(c.getColumnIndexOrThrow(EXPAND1)));
        e.setExpand2(c.getString(c.getColumnIndexOrThrow(EXPAND2)));
        e.setPubDigest(c.getString(c.getColumnIndexOrThrow(PUB_DIGEST)));
        e.setCertificate(c.getString(c.getColumnIndexOrThrow(CERTIFICATE)));
        e.setAlg(c.getString(c.getColumnIndexOrThrow(ALG)));
        e.setPrivateKey(c.getString(c.getColumnIndexOrThrow(PRIVATE_KEY)));
        e.setSerialNumber(c.getString(c.getColumnIndexOrThrow(SERIAL_NUMBER)));
        e.setIssuer(c.getString(c.getColumnIndexOrThrow(ISSUER)));
        e.setNotBefore(c.getString(c.getColumnIndexOrThrow(NOT_BEFORE)));
        e.setNotAfter(c.getString(c.getColumnIndexOrThrow(NOT_AFTER)));
        // A NULL create_time reads as 0.
        e.setCreateTime(c.getLong(c.getColumnIndexOrThrow(CREATE_TIME)));
        return e;
    }
}
