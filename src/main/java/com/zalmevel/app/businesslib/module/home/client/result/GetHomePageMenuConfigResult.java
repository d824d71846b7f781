package com.zalmevel.app.businesslib.module.home.client.result;

/**
 * Reply with the home page configuration ({"code", "status", "msg", "data"}).
 */
public class GetHomePageMenuConfigResult {

    private int code;
    private boolean status;
    private String msg;
    private GetHomePageMenuConfigData data;

    public GetHomePageMenuConfigData getData() {
        return data;
    }
}
