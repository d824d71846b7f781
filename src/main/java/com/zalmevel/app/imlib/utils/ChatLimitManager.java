/*
 * Filters a list of users down to those the login user may contact in a scene, by asking the IM
 * server through ImRequestClient and matching its allowed list against the input. Whatever happens
 * (empty input, rejected request, error reply, reply without "datas"), the caller's callback gets
 * exactly one list on the main thread. When the check cannot be made, that list holds every input
 * user. isPrivateNulOrOnlyLoginUser is a separate, synchronous check that the caller can use on
 * the filtered list to see whether anyone is left.
 */
package com.zalmevel.app.imlib.utils;

import android.content.Context;

import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.request.ImRequestClient;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.toast.AppToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat limits: some users may not be contacted by the login user in a given scene (5 = calls).
 * The IM server answers which of the users may be contacted:
 * kOPCheckChatLimit {"scene","users":[{cid,uid}]} -> {"datas":[{cid,uid}]} (the allowed ones).
 */
public class ChatLimitManager {

    private ChatLimitManager() {
    }

    private static class SingletonHolder {
        private static final ChatLimitManager sInstance = new ChatLimitManager();
    }

    public static ChatLimitManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Hands the users that may be contacted to the callback (on the main thread). When the check
     * cannot be made, all users are handed on. showToast tells the user about users left out.
     */
    public void checkChatLimit(final Context context, final boolean showToast, int scene, final List<User> users,
            final Callback<ArrayList<User>> callback) {
        // A copy, so the caller's list is never changed; a null list becomes empty.
        final ArrayList<User> all = new ArrayList<>(users == null ? new ArrayList<>() : users);
        if (all.isEmpty()) {
            // With no users, no request is sent, but the callback still runs, with the empty list.
            MainHandler.post(() -> callback.onCallback(all));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("scene", scene);
            JSONArray array = new JSONArray();
            for (User user : all) {
                JSONObject item = new JSONObject();
                item.put("cid", user.getCid());
                item.put("uid", user.getUid());
                array.put(item);
            }
            json.put("users", array);
        } catch (Exception ignored) {
        }
        // The reply reaches the anonymous callback through CallbackMap under the sequence id that
        // BaseClient registers.
        boolean sent = ImRequestClient.getInstance().request(SdkOpCode.kOPCheckChatLimit, json.toString(),
                "checkChatLimit", new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONArray datas = response.optJSONArray("datas");
                        // A reply without "datas" cannot be matched, so every user is handed on
                        // unfiltered.
                        if (datas == null) {
                            MainHandler.post(() -> callback.onCallback(all));
                            return;
                        }
                        // contains below matches by User's equals and hashCode on users rebuilt
                        // from the reply's cid and uid.
                        Set<User> allowed = new HashSet<>();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject item = datas.optJSONObject(i);
                            if (item != null) {
                                allowed.add(new User(item.optString("cid"), item.optString("uid")));
                            }
                        }
                        final ArrayList<User> result = new ArrayList<>();
                        for (User user : all) {
                            // The login user is kept even when the server does not list it. This
                            // keeps the input order. Example: five users, the server allows three,
                            // and the login user is not among them; the result holds four users
                            // and limited is 1.
                            if (allowed.contains(user) || user.isLoginUser()) {
                                result.add(user);
                            }
                        }
                        final int limited = all.size() - result.size();
                        // The toast and the callback run together on the main thread.
                        MainHandler.post(() -> {
                            if (showToast && limited > 0) {
                                AppToast.toastShort(limited + " member(s) cannot be contacted because of chat limits");
                            }
                            callback.onCallback(result);
                        });
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        // On an error reply, the check counts as not made and all users pass.
                        MainHandler.post(() -> callback.onCallback(all));
                    }
                });
        // The engine did not accept the request, so no reply will come; the callback is still
        // called, with all users.
        if (!sent) {
            MainHandler.post(() -> callback.onCallback(all));
        }
    }

    /**
     * True when nobody is left to contact: no users, or only the login user. showToast tells the
     * user so.
     */
    public boolean isPrivateNulOrOnlyLoginUser(List<User> users, boolean showToast) {
        // Null entries are skipped. A null or empty list, or one like [login user, null], gives
        // true.
        boolean nobody = true;
        if (users != null) {
            for (User user : users) {
                if (user != null && !user.isLoginUser()) {
                    nobody = false;
                    break;
                }
            }
        }
        if (nobody && showToast) {
            AppToast.toastShort("No member can be contacted");
        }
        return nobody;
    }
}
