package com.zalmevel.app.web.webviewprocess.command;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * A JS command run on the page's side: it gets the hosting activity and the page's root view (the
 * bridge WebView is found there under R.id.webview).
 */
public interface WebProCommand {

    /**
     * @return the name the page calls this command by
     */
    String name();

    void execute(FragmentActivity activity, View view, JSONObject param, CallBackFunction callBackFunction) throws Exception;
}
