/*
 * Call-kit operations looked up through EmobileServiceLoader; IVideoCallBackServiceImp uses
 * getCallMember to let the user pick members to invite.
 */
package com.zalmevel.app.callkit.autoservice;

import android.app.Activity;

import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imlib.callback.SelectInfoCallback;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;
import java.util.List;

public interface CallKitService {
  void voipVideoMeeting(User user, String invitationCode, int type);

  void dealStrongRemindVideoMeeting(User user, String invitationCode);

  /**
   * The picked users come back asynchronously through the provider's onReturn, or the provider's
   * onCancel is called instead.
   */
  void getCallMember(Activity activity, int requestCode, Provider<List<User>> provider);

  void clearExtraDataByVideoCall();

  void startSelectConversation(Activity activity, ArrayList<User> members, ArrayList<User> selectedMember, ArrayList<String> tags, MsgObject messageObject, SelectInfoCallback callback);
}
