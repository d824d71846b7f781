/*
 * Implements the call kit's service hooks by routing them into this app's member picker,
 * conversation-forward screens and call handler. getCallMember opens the video-call member picker
 * and hands back the chosen users minus the logged-in one. Conversation selection opens either an
 * Activity-based screen or a fragment, depending on isActivityMode. Both paths unpack the same
 * three result keys into the SelectInfoCallback. Incoming meeting events go either to a refuse
 * reply or to CallHandler.handleCall.
 */
package com.zalmevel.app.businesskit.autoservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserDataManager;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserHelper;
import com.zalmevel.app.businesskit.module.employee.select.bean.SelectUserExtraData;
import com.zalmevel.app.businesskit.module.message.CallHandler;
import com.zalmevel.app.businesskit.module.message.conversation.MessageForwardContainerFragment;
import com.zalmevel.app.businesskit.module.message.ui.MessageForwardActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.autoservice.CallKitService;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.SelectInfoCallback;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CallKitServiceImp implements CallKitService {

    @Override
    public void getCallMember(Activity context, int callType, Provider<List<User>> provider) {
        // Extra picker settings are held by SelectUserDataManager for video calls, and
        // clearExtraDataByVideoCall below resets that same store.
        SelectUserExtraData extraData = SelectUserDataManager.getInstance().getExtraDataByVideoCall();
        ArrayList<String> forbidMemberList = new ArrayList<>();
        ArrayList<String> blockMemberList = new ArrayList<>();
        // The logged-in uid goes into both the block list and the forbid list. The forbid list is
        // passed for two parameters, so the picker receives the current user as excluded in each
        // of those three slots.
        blockMemberList.add(LoginClient.getLoginUid());
        forbidMemberList.add(LoginClient.getLoginUid());
        SelectUserHelper.selectUserInVideo(context, null, null, null, blockMemberList, forbidMemberList, forbidMemberList, new SelectUserHelper.SelectUserCallback() {
            @Override
            public void onSelectCallback(HashSet<User> hashSet) {
                // The returned set is copied into a list and the current user is removed again, so
                // provider never receives the logged-in uid even if the picker's set holds it.
                // Matches are collected first and removed after the loop, because removing inside
                // the for-each would throw ConcurrentModificationException.
                ArrayList<User> userArrayList = new ArrayList<>(hashSet);
                ArrayList<User> needToRemoveList = new ArrayList<>();
                for (User user : userArrayList) {
                    if (user.getUid().equals(LoginClient.getLoginUid())) {
                        needToRemoveList.add(user);
                    }
                }
                userArrayList.removeAll(needToRemoveList);
                provider.onReturn(userArrayList);
            }
        }, extraData);
    }

    @Override
    public void startSelectConversation(Activity activity, ArrayList<User> userInnerList, ArrayList<User> userExternalList, ArrayList<String> groupIdList, MsgObject msgObject, SelectInfoCallback selectInfoCallback) {
        selectConversation(activity, userInnerList, userExternalList, groupIdList, msgObject, selectInfoCallback);
    }

    public void selectConversation(Activity activity, ArrayList<User> userInnerList, ArrayList<User> userExternalList, ArrayList<String> groupIdList, final MsgObject msgObject, final SelectInfoCallback selectInfoCallback) {
        // Without an activity nothing can be launched, and without a callback there is nowhere to
        // deliver the result, so both cases return silently.
        if (activity == null || selectInfoCallback == null) {
            return;
        }
        boolean activityMode = isActivityMode(activity);
        if (activityMode) {
            // In activity mode only a FragmentActivity can host AvoidOnResult; any other activity
            // falls through and the callback is never called.
            if (activity instanceof FragmentActivity) {
                Intent intent = MessageForwardActivity.getActivityIntent(activity, userInnerList, userExternalList, groupIdList, msgObject);
                new AvoidOnResult((FragmentActivity) activity).startForResult(intent, new AvoidOnResult.Callback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // A cancelled screen or a result without data invokes no callback. On
                        // success, the user list, group ids and message text are read from the
                        // same keys that the fragment path reads from its Bundle.
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            ArrayList<User> userArrayList = data.getParcelableArrayListExtra("EXTRA_SELECTED_USER");
                            ArrayList<String> groupArrayList = data.getStringArrayListExtra("EXTRA_SELECTED_GROUP");
                            String msg = data.getStringExtra("EXTRA_SELECTED_MESSAGE");
                            selectInfoCallback.onSelectCallback(userArrayList, groupArrayList, msg);
                        }
                    }
                });
            }
        } else {
            // Fragment mode opens the forward container with the only-select-conversation operate
            // type and gets its result as a Bundle; a null bundle invokes no callback.
            AppFragmentInterfaceManager.getInstance().startFragmentForResult(activity, MessageForwardContainerFragment.newInstance("OPERATE_TYPE_ONLY_SELECT_CONVERSATION", userInnerList, userExternalList, groupIdList, msgObject), new AppFragmentInterfaceManager.IFragmentInterface() {
                @Override
                public void onFragmentResult(Bundle bundle) {
                    if (bundle != null) {
                        ArrayList<User> userArrayList = bundle.getParcelableArrayList("EXTRA_SELECTED_USER");
                        ArrayList<String> groupArrayList = bundle.getStringArrayList("EXTRA_SELECTED_GROUP");
                        String msg = bundle.getString("EXTRA_SELECTED_MESSAGE");
                        selectInfoCallback.onSelectCallback(userArrayList, groupArrayList, msg);
                    }
                }
            });
        }
    }

    /**
     * 是否为独立页面模式
     */
    public boolean isActivityMode(Activity activity) {
        // Only a BaseUIActivity can report a launch mode, and any other Activity counts as
        // activity mode. For example, a plain FragmentActivity takes the AvoidOnResult path.
        if (activity instanceof BaseUIActivity) {
            return ((BaseUIActivity) activity).isActivityLaunchMode();
        }
        return true;
    }

    @Override
    public void dealStrongRemindVideoMeeting(User from, String content) {
        // Strong-remind meetings reuse the general call handler, with type 0 and the IM client's
        // context.
        CallHandler.handleCall(WeaverIMClient.getContext(), from, content, 0);
    }

    @Override
    public void voipVideoMeeting(User from, String content, int type) {
        // Type 7 with non-empty content is answered by a refuse message built from the JSON
        // payload. Every other type, and type 7 with empty content, goes to
        // CallHandler.handleCall.
        if (type == 7 && !TextUtils.isEmpty(content)) {
            CallData callData = GsonUtil.getObject(content, CallData.class);
            // The first argument is true unless sessionType is "1"; for example, sessionType "2"
            // gives true. The call type string is parsed to an int.
            CallService.sendRefuseMsg(!"1".equals(callData.sessionType), callData.channelId, callData.memberList, callData.sessionType, Integer.parseInt(callData.type));
        } else {
            CallHandler.handleCall(WeaverIMClient.getContext(), from, content, type);
        }
    }

    @Override
    public void clearExtraDataByVideoCall() {
        SelectUserDataManager.getInstance().clearExtraDataByVideoCall();
    }
}
