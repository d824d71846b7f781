package com.zalmevel.app.util.bean;

/**
 * One choice of the auto-reply setting of "handle later" (1 = ask every time, 2 = don't ask again).
 */
public class AutoStatus {
    public String auto_name;
    public int auto_type;
}
