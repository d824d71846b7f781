package com.zalmevel.app.callkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.app.imlib.model.User;

import java.util.List;

/**
 * What the call screen asks of CallService: accept, hang up, in-call controls, adding members.
 */
public interface VideoChatHandler extends IInterface {

    void setVideoChatListener(VideoChatListener listener) throws RemoteException;

    int getStatus() throws RemoteException;

    void acceptInvitation() throws RemoteException;

    void handsfree(boolean isHandsfree) throws RemoteException;

    void switchCamera() throws RemoteException;

    void switchAudioCall() throws RemoteException;

    void finishChat() throws RemoteException;

    void mute(boolean isMute) throws RemoteException;

    void closeOrOpenCamera(boolean isClose) throws RemoteException;

    void minimize() throws RemoteException;

    void addChatMembers(List<User> users) throws RemoteException;

    void disableVideo() throws RemoteException;

    int getAudioRoute() throws RemoteException;

    int getChatFinishType() throws RemoteException;

    void changeMeeting() throws RemoteException;

    /**
     * Binder base of the implementation. CallService and CallActivity run in one process, so the
     * binder is always the local object and asInterface hands it back as it is.
     */
    abstract class Stub extends Binder implements VideoChatHandler {
        private static final String DESCRIPTOR = "com.zalmevel.app.callkit.VideoChatHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation behind the binder, or null when the binder is null or
         * belongs to another process.
         */
        public static VideoChatHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VideoChatHandler) {
                return (VideoChatHandler) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
