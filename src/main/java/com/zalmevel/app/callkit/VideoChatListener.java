/*
 * Defines the callbacks for call events and a Binder base class, so that an implementation can be
 * passed around as an IBinder and recovered in the same process. Stub registers itself with
 * attachInterface under DESCRIPTOR when it is constructed. asInterface later asks the binder for
 * that same descriptor through queryLocalInterface, so both sides depend on one identical string.
 * A listener obtained this way is the implementation object itself, so its methods run as ordinary
 * Java calls. They still declare RemoteException to keep to the IInterface contract.
 */
package com.zalmevel.app.callkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.app.callkit.model.UserVolumeInfo;
import com.zalmevel.app.imlib.model.User;

import java.util.List;

/**
 * Events of the running call that CallService reports to the call screen.
 */
public interface VideoChatListener extends IInterface {

    void onAudioRouteChanged(int routing) throws RemoteException;

    void onRemoteVideoStateChanged(User user, int state, int reason, int elapsed) throws RemoteException;

    void onAudioVolumeIndication(List<UserVolumeInfo> infoList) throws RemoteException;

    void onJoinChannelSuccess(String channel, int uid, int elapsed) throws RemoteException;

    void onLocalVideoStateChanged(int state, int error) throws RemoteException;

    void refreshStatusUI(int status) throws RemoteException;

    void onOtherClientHandled() throws RemoteException;

    void onUserJoined(User joined) throws RemoteException;

    void onUserLeft(User left) throws RemoteException;

    void onUserRefuse(User user) throws RemoteException;

    void onStarterCancel() throws RemoteException;

    void onUserTimeOut(User user) throws RemoteException;

    void onUserBusy(User user) throws RemoteException;

    void onTimeFly(long timeInSec) throws RemoteException;

    void onConnectionStateChanged(int state, int reason) throws RemoteException;

    void onConnectionLost() throws RemoteException;

    void onAddChatMembers(List<User> members) throws RemoteException;

    void onChatFinished() throws RemoteException;

    void onSwitchAudioCall() throws RemoteException;

    void afterPersonLeave(User left) throws RemoteException;

    void changeMeetingView() throws RemoteException;

    void onMuteMe(boolean isMe) throws RemoteException;

    void onCloseCamrea(boolean isMe) throws RemoteException;

    void onhost_remove(User target) throws RemoteException;

    void onhost_transfer(User target) throws RemoteException;

    void onhost_focusMe(User target) throws RemoteException;

    void onhost_focusOther(User target) throws RemoteException;

    void onhost_endMeeting() throws RemoteException;

    void onhost_closeCameraAll() throws RemoteException;

    void onhost_cancelCloseCameraAll() throws RemoteException;

    void onhost_cancelMuteAll() throws RemoteException;

    /**
     * Binder base of the implementation. CallService and CallActivity run in one process, so the
     * binder is always the local object and asInterface hands it back as it is.
     */
    abstract class Stub extends Binder implements VideoChatListener {
        /**
         * Key shared by attachInterface and queryLocalInterface; if it changes on only one side,
         * asInterface returns null for every binder.
         */
        private static final String DESCRIPTOR = "com.zalmevel.app.callkit.VideoChatListener";

        public Stub() {
            // Registering this object under DESCRIPTOR is what makes queryLocalInterface on this
            // binder return it; without this call asInterface would yield null even in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation behind the binder, or null when the binder is null or
         * belongs to another process.
         */
        public static VideoChatListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the object attached under exactly this descriptor, or null when none was
            // attached locally.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test is false for null, so a binder with nothing local attached falls
            // through to null. It also rejects an object of another type registered under the same
            // descriptor.
            if (local instanceof VideoChatListener) {
                return (VideoChatListener) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so asBinder followed by asInterface returns this same
            // object.
            return this;
        }
    }
}
