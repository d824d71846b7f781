package com.zalmevel.app.businesskit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.model.EmptyParam;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The invisible target of the app's notifications. It keeps what the notification carries
 * ({@link EmptyParam}, flag KEY_IS_FROM_EMPTY_ACTIVITY) for the main screen, brings the main
 * screen up (or starts the app when it does not run or nobody is logged in) and closes.
 * The other extras (EMPTY_TYPE, EMPTY_CHAT_TARGET, imMsg, ...) go on to that screen; a pushed
 * call that starts the app waits for the main screen here ({@link #takeCallPush}), as the start
 * opens that screen afresh.
 * A FragmentActivity, as the call kit takes the screen on top for one when a call comes in.
 */
public class EmptyActivity extends FragmentActivity {

    private static final String TAG = "EmptyActivity";
    private static final String START_ACTIVITY = "com.zalmevel.app.businesskit.module.login.StartActivity";

    public static final String EMPTY_PARAM = "EMPTY_PARAM";
    public static final String EMPTY_TYPE = "EMPTY_TYPE";
    public static final String EMPTY_CHAT_TARGET = "EMPTY_CHAT_TARGET";
    /** A pushed invitation (imMsg, imNotify) or a call's strong-remind notice (imNotify2). */
    private static final String[] CALL_PUSH_KEYS = {"imMsg", "imNotify", "imNotify2"};
    private static final String KEY_CALL_PUSH = "KEY_CALL_PUSH";

    /**
     * Forgets what a notification handed over and has not been acted on yet.
     */
    public static void reset() {
        AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_IS_FROM_EMPTY_ACTIVITY", false);
        CacheAPI.remove(EmptyParam.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        Bundle extras = source == null ? null : source.getExtras();
        EmptyParam param = null;
        if (extras != null) {
            try {
                Serializable serializable = extras.getSerializable(EMPTY_PARAM);
                if (serializable instanceof EmptyParam) {
                    param = (EmptyParam) serializable;
                }
            } catch (Exception e) {
                AppLog.e(TAG, "EMPTY_PARAM: " + e.getMessage());
            }
            if (param == null && extras.containsKey(EMPTY_TYPE)) {
                param = new EmptyParam();
                param.setType(extras.getInt(EMPTY_TYPE, 0));
                param.setChatTarget(source.getParcelableExtra(EMPTY_CHAT_TARGET));
            }
        }
        if (param != null) {
            CacheAPI.save(param);
            AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_IS_FROM_EMPTY_ACTIVITY", true);
        }
        Intent intent;
        if (LoginClient.hasLogin() && OpenIntentUtility.isHasMainActivity()) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = new Intent();
            intent.setClassName(this, START_ACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (LoginClient.hasLogin()) {
                keepCallPush(extras);
            }
        }
        if (extras != null) {
            extras.remove(EMPTY_PARAM);
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }

    private static void keepCallPush(Bundle extras) {
        JSONObject push = new JSONObject();
        try {
            for (String key : CALL_PUSH_KEYS) {
                if (extras != null && !TextUtils.isEmpty(extras.getString(key))) {
                    push.put(key, extras.getString(key));
                }
            }
        } catch (JSONException e) {
            AppLog.e(TAG, "call push: " + e.getMessage());
        }
        if (push.length() > 0) {
            AppCacheUtils.put(CacheType.DEFAULT, KEY_CALL_PUSH, push.toString());
        }
    }

    /**
     * Puts the pushed call that started the app into the main screen's intent, once.
     */
    public static void takeCallPush(Intent intent) {
        String kept = AppCacheUtils.get(CacheType.DEFAULT, KEY_CALL_PUSH, "");
        if (TextUtils.isEmpty(kept)) {
            return;
        }
        AppCacheUtils.put(CacheType.DEFAULT, KEY_CALL_PUSH, "");
        try {
            JSONObject push = new JSONObject(kept);
            for (String key : CALL_PUSH_KEYS) {
                if (push.has(key)) {
                    intent.putExtra(key, push.getString(key));
                }
            }
        } catch (JSONException e) {
            AppLog.e(TAG, "call push: " + e.getMessage());
        }
    }
}
