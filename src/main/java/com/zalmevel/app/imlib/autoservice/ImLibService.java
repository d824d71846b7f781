/*
 * Declares what the IM library asks of its host: sending invitations and messages to chat targets,
 * opening selection and group-creation screens that report back through callbacks, looking up
 * users as RxJava Single results, building batch-delete parameters, reporting which push channel
 * is in use, and reacting to task notifications carried in CommMsgData. Every method is abstract,
 * so its behaviour depends entirely on the implementing class.
 */
package com.zalmevel.app.imlib.autoservice;

import android.app.Activity;

import com.zalmevel.app.imlib.callback.CreateGroupSettingCallback;
import com.zalmevel.app.imlib.callback.SelectInfoCallback;
import com.zalmevel.app.imlib.callback.result.CommMsgData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.param.BatDelMsgParam;
import com.zalmevel.app.imlib.sdk.param.CreateGroupParam;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface ImLibService {

    void sendInviteMember(List<ChatTarget> chatTarget, String fromUser, String msgText);

    void sendInviteMember(List<ChatTarget> chatTarget, List<MsgObject> msgObjects);

    void sendMessage(List<ChatTarget> chatTarget, List<MsgObject> msgList, List<ChatTarget> groupTargetList, boolean isDestruct, boolean isMute);

    void startSelectConversation(Activity activity, ArrayList<User> initSelectCheckIds, ArrayList<User> disabledUserItems, ArrayList<String> selectedGroupId, MsgObject fileMessage, SelectInfoCallback selectInfoListener);

    /**
     * Returns a Single, which delivers either one list or one error to its subscriber.
     */
    Single<List<UserInfo>> getUserInfoWithoutCid(List<String> userIds);

    Single<List<UserInfo>> getAllUser();

    BatDelMsgParam buildBatDelMsgParam(List<String> selectMsgIds, ChatTarget chatTarget);

    void jumpToCreateGroupSetting(Activity activity, CreateGroupParam createParam, boolean hasPermission, CreateGroupSettingCallback createGroupSettingCallback);

    void clearSyncMsgCache();

    boolean isChatInfoDelMsg();

    String getPackageName();

    /**
     * Each push check reports one vendor channel; nothing in this interface stops more than one
     * from returning true.
     */
    boolean isHuaweiPush();

    boolean isHonorPush();

    boolean isXiaomiPush();

    boolean isOppoPush();

    boolean isVivoPush();

    boolean isGooglePush();

    void saveHasLogin(boolean b);

    void requestTaskListByImNotify(CommMsgData commMsgData);

    boolean hasEmTaskList(CommMsgData commMsgData);

    boolean isOpenChatFunction();//提供是否使用openChat功能

}
