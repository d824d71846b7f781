/*
 * Names the keys for reading a system group's options out of the JSON stored on a cached employee,
 * and gives one shared instance whose method empties the employee table. The instance keeps no
 * state, so all data lives in the database of the user logged in at call time.
 */
package com.zalmevel.app.businesslib.module.employee.client;

import com.zalmevel.app.businesslib.database.BusinessDatabase;

/**
 * The employees cached for the logged-in user, and the keys of a system group's options
 * (EmployeeEntity.system_options, a JSON object).
 */
public class EmployeeClient {

    public static final String Gtype = "gtype";
    public static final String Top = "top";
    public static final String Remind = "remind";
    public static final String Enable = "enable";
    public static final String Clear = "clear";
    public static final String IGNORE = "ignore";
    public static final String Mark = "mark";
    public static final String JumpAll = "jumpAll";
    public static final String Descrption = "describe";
    public static final String id18nDes = "id18nDesc";
    public static final String order = "order";
    public static final String hideSender = "hideSender";

    private EmployeeClient() {
    }

    /**
     * Lazy holder: INSTANCE is built when getInstance first touches Holder, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final EmployeeClient INSTANCE = new EmployeeClient();
    }

    public static EmployeeClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Deletes every cached employee.
     */
    public void clearAllEmployee() {
        // Going through BusinessDatabase.getInstance() means the delete hits the current user's
        // database file, and a null where clause removes every row.
        BusinessDatabase.getInstance().getWritableDatabase().delete(BusinessDatabase.TABLE_EMPLOYEE, null, null);
    }
}
