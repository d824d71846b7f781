package com.zalmevel.app.businesslib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmevel.app.businesslib.BusinessContext;
import com.zalmevel.app.businesslib.module.employee.database.EmployeeEntity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The business data of the logged-in user (one database per customer and user): the employee
 * table, whose columns are the fields of {@link EmployeeEntity}. {@link #invalidate()} closes it
 * when the user or team changes, so the next use opens the new user's database.
 */
public class BusinessDatabase extends SQLiteOpenHelper {

    public static final String TABLE_EMPLOYEE = "employee";
    private static final int VERSION = 1;

    private static BusinessDatabase sInstance;

    private BusinessDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }

    public static synchronized BusinessDatabase getInstance() {
        if (sInstance == null) {
            String name = "business_" + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid() + ".db";
            sInstance = new BusinessDatabase(BusinessContext.sContext, name);
        }
        return sInstance;
    }

    /**
     * Closes the current user's database; the next {@link #getInstance()} opens the database of
     * the user then logged in.
     */
    public static synchronized void invalidate() {
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(TABLE_EMPLOYEE).append(" (");
        boolean first = true;
        for (Field field : EmployeeEntity.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            first = false;
            Class<?> type = field.getType();
            sql.append(field.getName()).append(type == int.class || type == long.class ? " INTEGER" : " TEXT");
            if ("id".equals(field.getName())) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEE);
        onCreate(db);
    }
}
