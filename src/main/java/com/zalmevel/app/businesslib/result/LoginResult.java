package com.zalmevel.app.businesslib.result;

/**
 * The login data that the login page (or a team switch) hands over: the session key, the
 * customer (tenant) and user ids, the account.
 */
public class LoginResult {
    /** Session key of the login. */
    public String loginkey;
    /** Customer id. */
    public String cid;
    /** User id in the IM sense; filled from userid or employeeid. */
    public String uid;
    public String userid;
    public String employeeid;
    public String tenantkey;
    public String tenantid;
    public String username;
    public String password;
}
