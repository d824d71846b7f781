/*
 * Declares the hooks of a video-call feature: stopping its service, toggling notices, checking
 * whether the service runs, and sending or starting user invitations.
 */
package com.zalmevel.app.imlib.autoservice;

import android.app.Activity;
import android.content.Context;

import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;

public interface IVideoCallBackService {
    void finishService(boolean b);

    void startOrStopNoticeFun(Context context, boolean b);

    boolean isServiceRunning(Activity activity);

    void sendInviteMsg(ArrayList<User> users, User user);

    void inViteUser(Activity activity);
}
