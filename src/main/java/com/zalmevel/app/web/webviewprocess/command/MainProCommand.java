package com.zalmevel.app.web.webviewprocess.command;

import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * A JS command run on the main process's side. It has no view; an activity, when it needs one, is
 * taken from AppActivityManager.
 */
public interface MainProCommand {

    /**
     * @return the name the page calls this command by
     */
    String name();

    void execute(JSONObject param, CallBackFunction callBackFunction) throws Exception;
}
