/*
 * Forwards video-call callbacks to the CallService singleton and runs the invite flow: members
 * picked through CallKitService get an invite, are marked with status 1, and a 60-second
 * InvitationTimeOut then reports each member still at status 1 to CallService.
 * startOrStopNoticeFun plays the call notice directly in ringer mode and otherwise through the
 * CallVoipService foreground service, and on stop ends whichever of the two is active.
 */
package com.zalmevel.app.callkit.autoservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.blankj.utilcode.util.ToastUtils;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.CallVoipService;
import com.zalmevel.app.callkit.utils.AgoraApi;
import com.zalmevel.app.callkit.utils.LoopMediaPlayer;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imlib.autoservice.IVideoCallBackService;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class IVideoCallBackServiceImp implements IVideoCallBackService {
  @Override
  public void finishService(boolean isend) {
    AppLog.e("sw101", "service.finishService()2222");
    CallService.getInstance().onFinishChatInVideocall(isend, false);
  }

  @Override
  public void sendInviteMsg(ArrayList<User> inviteUsers, User fromuser) {
    CallService.getInstance().sendInviteMsg(false, inviteUsers, fromuser);
  }


  @Override
  public void inViteUser(Activity activity) {
    // If no implementation is loaded, nothing happens.
    CallKitService service = EmobileServiceLoader.load(CallKitService.class);
    if (service != null) {
      service.getCallMember(activity, 2, new Provider<List<User>>() {
        @Override
        public void onReturn(List<User> inviteList) {
          // The provider's list must be an ArrayList for this cast to succeed.
          CallService.getInstance().sendInviteMsg(false, (ArrayList<User>) inviteList, MeetingHelper.Me);

          // 标记为已邀请状态，超时后仍为该状态的成员视为未响应
          for (User member : inviteList) {
            AgoraApi.setUserStatus(member, 1);
          }
          // as CallService, an invitee who has not answered within a minute times out
          new Handler().postDelayed(new InvitationTimeOut(inviteList), 60 * 1000L);
          ToastUtils.showShort(LanguageUtil.getTextFromId("209617", "已发送邀请"));
        }

        @Override
        public void onCancel() {

        }
      });

    }
  }

  @Override
  public boolean isServiceRunning(Activity activity) {
    return CallService.isServiceRunning(activity);
  }


  /**
   * 开启或停止响铃提示；非响铃模式下通过前台服务处理。
   *
   * @param isstart true start play sound...
   */
  @Override
  public void startOrStopNoticeFun(Context context, boolean isstart) {
    try {
      if (isstart) {
        if (LoopMediaPlayer.isRingerMode(context)) {
          LoopMediaPlayer.startNotice(context);
        } else {
          Intent intent = new Intent(context, CallVoipService.class);
          intent.putExtra("voip_xltype", true);
          // CallVoipService calls startForeground in its onCreate, which startForegroundService
          // requires; the extra makes it start the notice.
          context.startForegroundService(intent);
        }
      } else {
        // Stopping the service ends the notice in its onDestroy; otherwise the notice was played
        // directly and is stopped here.
        if (CallVoipService.isServiceRunning(context)) {
          CallVoipService.getInstance().stopService();
        } else {
          LoopMediaPlayer.stopNotice();
        }
      }
    } catch (Exception e) {
      // Any failure, such as a refused foreground start, is only printed.
      e.printStackTrace();
    }

  }

  public class InvitationTimeOut implements Runnable {
    public List<User> inviteList;

    public InvitationTimeOut(List<User> memberList) {
      // Copies the list so later changes by the caller do not alter which members are checked.
      inviteList = new ArrayList<>(memberList);
    }

    @Override
    public void run() {
      for (User member : inviteList) {
        // A member still at status 1 has not responded since the invite.
        if (AgoraApi.getUserStatus(member) == 1) {
          CallService.getInstance().onUserTimeOut(member);
        }
      }

    }
  }
}
