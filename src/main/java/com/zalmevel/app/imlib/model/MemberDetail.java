package com.zalmevel.app.imlib.model;

/**
 * A call member reported to the server: uid, role (1 starter) and cid.
 */
public class MemberDetail {

    private String uid;
    private int role;
    private String cid;

    public MemberDetail(String uid, int role, String cid) {
        this.uid = uid;
        this.role = role;
        this.cid = cid;
    }
}
