package com.zalmevel.app.web.webviewprocess;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * The commands of one page host, keyed by name: every registered WebProCommand and MainProCommand
 * (META-INF/services), one instance each; of two with one name the first found wins. A call runs
 * the web-side command of its name, then the main-side one.
 */
public class WebViewProcessCommandDispatcher {
    private static final String TAG = "CommandDispatcher";
    private static final int MAX_BAD_REGISTRATIONS = 100;

    private final Map<String, WebProCommand> mCommands = new HashMap<>();
    private final Map<String, MainProCommand> mMainCommands = new HashMap<>();

    public WebViewProcessCommandDispatcher() {
        for (WebProCommand cmd : load(WebProCommand.class)) {
            if (!mCommands.containsKey(cmd.name())) {
                mCommands.put(cmd.name(), cmd);
            }
        }
        for (MainProCommand cmd : load(MainProCommand.class)) {
            if (!mMainCommands.containsKey(cmd.name())) {
                mMainCommands.put(cmd.name(), cmd);
            }
        }
    }

    /**
     * All registered implementations in order; a registration whose class is missing or can't be
     * made is skipped.
     */
    private static <T> List<T> load(Class<T> type) {
        List<T> result = new ArrayList<>();
        Iterator<T> iterator = ServiceLoader.load(type, type.getClassLoader()).iterator();
        int errors = 0;
        while (errors < MAX_BAD_REGISTRATIONS) {
            try {
                if (!iterator.hasNext()) {
                    break;
                }
                result.add(iterator.next());
            } catch (Throwable e) {
                errors++;
                AppLog.e(TAG, "bad command registration", e);
            }
        }
        return result;
    }

    public boolean hasCommand(String name) {
        return mCommands.containsKey(name) || mMainCommands.containsKey(name);
    }

    public MainProCommand getMainCommand(String name) {
        return mMainCommands.get(name);
    }

    /**
     * Runs a page's call. An unknown name, bad JSON or a failing command is answered with an error
     * object (the page takes only the first reply of a call).
     *
     * @param view the page's root view, or its WebView
     */
    public void dispatch(FragmentActivity activity, View view, String cmdName, String args, CallBackFunction callBack) {
        if (TextUtils.isEmpty(cmdName) || callBack == null) {
            return;
        }
        WebProCommand webCommand = mCommands.get(cmdName);
        MainProCommand mainCommand = mMainCommands.get(cmdName);
        if (webCommand == null && mainCommand == null) {
            AppLog.w(TAG, "unknown command " + cmdName);
            callBack.onCallBack(AppJsonUtils.getErrorObject("unknown command: " + cmdName).toString());
            return;
        }
        if (webCommand != null) {
            try {
                webCommand.execute(activity, view, parse(args), callBack);
            } catch (Exception e) {
                AppLog.e(TAG, "command " + cmdName + " failed", e);
                callBack.onCallBack(AppJsonUtils.getErrorObject(String.valueOf(e.getMessage())).toString());
            }
        }
        if (mainCommand != null) {
            executeMain(mainCommand, args, callBack);
        }
    }

    /**
     * Runs a main-side command; used by the page hosts and by MainProcessCommandService.
     */
    public static void executeMain(MainProCommand command, String args, CallBackFunction callBack) {
        try {
            command.execute(parse(args), callBack);
        } catch (Exception e) {
            AppLog.e(TAG, "command " + command.name() + " failed", e);
            callBack.onCallBack(AppJsonUtils.getErrorObject(String.valueOf(e.getMessage())).toString());
        }
    }

    private static JSONObject parse(String args) throws Exception {
        return TextUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
    }
}
