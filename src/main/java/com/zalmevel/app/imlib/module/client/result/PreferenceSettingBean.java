/*
 * Reply holder with a status code, a message and a list of preference items; only the code and the
 * list have getters.
 */
package com.zalmevel.app.imlib.module.client.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the preference settings request (code 200 = success).
 */
public class PreferenceSettingBean {

    private int code;
    private String msg;
    private List<PreferenceSettingItem> data;

    public int getCode() {
        return code;
    }

    public List<PreferenceSettingItem> getData() {
        return data;
    }

}
