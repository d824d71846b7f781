/*
 * Starts an outgoing call. The static entry points pack the callee list and optional chat into an
 * Intent. onCreate unpacks them and opens a two-item chooser, and the chosen item becomes a call
 * type for startCall. startCall builds the member list with the local user first, fetches their
 * details, and then asks the server for a channel key. With a key it launches CallService; without
 * one it finishes. The launched flag is shared by the dismiss listener and onStop, so the screen
 * stays open only until a choice is made or the call screen covers it.
 */
package com.zalmevel.app.callkit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.AvCallKey2;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.MemberDetail;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.model.UserDetail;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Start of an outgoing call: asks audio or video, gets the channel key from the server for a new
 * channel, then launches CallService as the starter (and host). It closes once the call screen
 * covers it, or when the user cancels or the key cannot be had.
 */
public class PreCallActivity extends AppCompatActivity {
    /**
     * Log tag, also used by the unsupported-SDK error path.
     */
    private static final String TAG = "PreCallActivity";
    /**
     * Intent extra keys shared by newInstance (writer) and onCreate (reader).
     */
    private static final String EXTRA_USERS = "EXTRA_USERS";
    private static final String EXTRA_CHAT_TARGET = "EXTRA_CHAT_TARGET";
    /** Meeting SDK type of the built-in audio/video call. */
    public static final int SDK_TYPE_AGORA = 4;

    /**
     * Callees from the Intent, possibly including the local user; startCall deduplicates them.
     */
    private ArrayList<User> users;
    /**
     * Null until startCall fills it for a one-to-one call started outside any chat.
     */
    private ChatTarget chatTarget;
    /**
     * Set once a call type is chosen, so dismissing the chooser or stopping the activity is not
     * treated as a cancel.
     */
    private boolean launched;

    /**
     * Calls the users (the local user need not be among them) in the chat, or in no chat when
     * chatTarget is null.
     */
    public static void newInstance(Activity activity, List<User> users, ChatTarget chatTarget) {
        Intent intent = new Intent(activity, PreCallActivity.class);
        // Copied into an ArrayList because the parcelable-list extra needs that concrete type.
        intent.putParcelableArrayListExtra(EXTRA_USERS, new ArrayList<>(users));
        intent.putExtra(EXTRA_CHAT_TARGET, chatTarget);
        activity.startActivity(intent);
    }

    /**
     * Calls the users through the meeting SDK of the given type; type 4 is the built-in call.
     */
    public static void startCallOutByMeetingSdk(int sdkType, List<User> users, Activity activity) {
        if (sdkType == SDK_TYPE_AGORA) {
            newInstance(activity, users, null);
        } else {
            AppLog.e(TAG, "meeting sdk type not supported for a member call: " + sdkType);
            AppToast.toastShort(LanguageUtil.getTextFromId("279892", "请联系管理员在后台开启音视频会议功能"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        users = getIntent().getParcelableArrayListExtra(EXTRA_USERS);
        chatTarget = getIntent().getParcelableExtra(EXTRA_CHAT_TARGET);
        // A missing or empty extra leaves nothing to call, so the activity closes before any
        // dialog appears.
        if (users == null || users.isEmpty()) {
            finish();
            return;
        }
        showTypeChooser();
    }

    private void showTypeChooser() {
        List<String> items = new ArrayList<>();
        items.add(LanguageUtil.getTextFromId("159949", "语音通话"));
        items.add(LanguageUtil.getTextFromId("41837", "视频通话"));
        EMobileDialog dialog = new EMobileDialog(this, EMobileDialog.LIST_TYPE);
        dialog.setListData(items)
                .setListItemSize(16.0F)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                    @Override
                    public void onClick(int position, String value) {
                        dialog.dismiss();
                        // The first item gives call type 1 and the other gives 2; the same value
                        // is passed to the server request and to the invitation.
                        startCall(position == 0 ? 1 : 2);
                    }
                });
        // Closing the chooser without a choice (back or outside tap) ends the activity, since
        // launched is still false.
        dialog.setOnDismissListener(d -> {
            if (!launched) {
                finish();
            }
        });
        dialog.show();
    }

    private void startCall(final int callType) {
        launched = true;
        // Refreshes the cached local user before reading it, so the invitation and channel id use
        // current data.
        MeetingHelper.refreshMe();
        final User me = MeetingHelper.Me;
        final ArrayList<User> members = new ArrayList<>();
        members.add(me);
        // contains relies on User.equals, so the local user or a repeated callee is added only
        // once; the local user always stays at index 0.
        for (User user : users) {
            if (!members.contains(user)) {
                members.add(user);
            }
        }
        // For example, users holding only the local user gives one member, and a call needs at
        // least two.
        if (members.size() < 2) {
            finish();
            return;
        }
        // The chat's own type decides when there is a chat; otherwise more than two members means
        // a group call, for example me plus two callees gives sessionType "2".
        boolean group = chatTarget != null ? chatTarget.getConversationType() == ConversationType.GROUP
                : members.size() > 2;
        final String sessionType = group ? "2" : "1";
        if (chatTarget == null && !group) {
            // Index 1 is the single callee, because index 0 is always the local user.
            User other = members.get(1);
            chatTarget = ChatTarget.getSingleMsgTarget(other.getCid(), other.getUid());
        }
        // The channel id is the starter's uid, an underscore and the current epoch milliseconds,
        // which gives each call started by this user a new channel.
        final String channelId = me.getUid() + "_" + System.currentTimeMillis();
        List<MemberDetail> reportMembers = new ArrayList<>();
        // Only the starter is reported at this point, with value 1.
        reportMembers.add(new MemberDetail(me.getUid(), 1, me.getCid()));
        // Deferred in a Runnable so that both outcomes of the detail fetch below can run the same
        // request.
        Runnable start = () -> WeaverIMClient.getInstance().getAppkeyAndReport(me, channelId, Integer.parseInt(sessionType), callType, 1,
                callType, reportMembers, new ResultCallback<AvCallKey2>() {
                    @Override
                    public void onSuccess(AvCallKey2 key) {
                        // A null or empty channel key cannot join a channel, so the user sees a
                        // toast and the flow ends here.
                        if (key == null || key.getChannelKey() == null || key.getChannelKey().isEmpty()) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("208902", "getChannelKey为空"));
                            finish();
                            return;
                        }
                        CallData invite = CallData.inviteUserMsg(me, members, callType, channelId,
                                getString(R.string.agora_app_id), key.getChannelKey(), me, sessionType);
                        LaunchParams params = new LaunchParams(callType, chatTarget, me, invite);
                        params.whetherPrivate = key.getWhetherPrivate();
                        // The IP list is copied into a new list so that params does not share the
                        // key's list.
                        params.ipList = key.getIpList() == null ? null : new ArrayList<>(key.getIpList());
                        params.mode = key.getMode();
                        params.verifyDomainName = key.getVerifyDomainName();
                        // launched is already true, so onStop will finish this activity once the
                        // call screen covers it.
                        CallService.launch(PreCallActivity.this, params, CallService.ACTION_TYPE_CALLING_NORMAL);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        AppToast.toastShort(errorMsg.getErrorMsg());
                        finish();
                    }
                });
        // the members' details first: kept, they name the members on the invitation and the tiles
        WeaverIMClient.getInstance().getUserInfo(members, new ResultCallback<List<UserDetail>>() {
            @Override
            public void onSuccess(List<UserDetail> details) {
                start.run();
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                // A failed detail fetch still starts the call; only the names may be missing.
                start.run();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the call screen (or a permission screen) now covers this one
        if (launched && !isFinishing()) {
            finish();
        }
    }
}
