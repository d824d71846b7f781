/*
 * Binder contract that the call service uses to reach the app. Stub is the receiving side the app
 * extends: it unpacks each transaction code into one of the eight methods. Proxy is the sending
 * side that asInterface returns for a remote binder, and it writes arguments in the order Stub
 * reads them. Both ends rely on matching transaction numbers and field order, so adding, removing
 * or reordering a method changes the wire format for the peer too. Every proxy call blocks until
 * the reply arrives, and a remote exception is rethrown by readException.
 */
package com.dalromex.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the system call service (com.os.callservice) calls back into the
 * app: events and the user's actions on the system call screen. Written as the AIDL compiler would
 * write it.
 */
public interface ICallKitAdapter extends IInterface {

    void onCallKitEvent(int event, Bundle bundle) throws RemoteException;

    void answerCall(String callId) throws RemoteException;

    void answerCallWithType(String callId, int callType) throws RemoteException;

    void rejectCall(String callId) throws RemoteException;

    void changeCallType(String callId, int callType) throws RemoteException;

    void disconnectCall(String callId) throws RemoteException;

    void mute(String callId, boolean mute) throws RemoteException;

    void changeAudioRoute(String callId, int route) throws RemoteException;

    abstract class Stub extends Binder implements ICallKitAdapter {
        /**
         * Interface token written first by every proxy call and checked by enforceInterface; it
         * must be identical in both processes.
         */
        static final String DESCRIPTOR = "com.dalromex.service.ICallKitAdapter";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order; the range
         * check in onTransact assumes onCallKitEvent is first and changeAudioRoute is last.
         */
        static final int TRANSACTION_onCallKitEvent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_answerCall = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_answerCallWithType = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_rejectCall = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_changeCallType = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_disconnectCall = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_mute = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_changeAudioRoute = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registering the stub lets queryLocalInterface return it inside the same process, so
            // asInterface can skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallKitAdapter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the stub object itself is returned and calls go direct without
            // parceling; otherwise a Proxy wraps the remote binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallKitAdapter) {
                return (ICallKitAdapter) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query that the Binder framework uses to identify the
            // interface, before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range fall through to the base Binder handling.
            if (code < TRANSACTION_onCallKitEvent || code > TRANSACTION_changeAudioRoute) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose interface token does not match DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onCallKitEvent: {
                    int event = data.readInt();
                    // A leading int flags the Bundle: 1 means a Bundle follows and 0 means null,
                    // mirroring Proxy.onCallKitEvent.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onCallKitEvent(event, bundle);
                    break;
                }
                case TRANSACTION_answerCall:
                    answerCall(data.readString());
                    break;
                case TRANSACTION_answerCallWithType: {
                    // The callId is read into a local first so the string is taken before the int,
                    // matching the write order.
                    String callId = data.readString();
                    answerCallWithType(callId, data.readInt());
                    break;
                }
                case TRANSACTION_rejectCall:
                    rejectCall(data.readString());
                    break;
                case TRANSACTION_changeCallType: {
                    String callId = data.readString();
                    changeCallType(callId, data.readInt());
                    break;
                }
                case TRANSACTION_disconnectCall:
                    disconnectCall(data.readString());
                    break;
                case TRANSACTION_mute: {
                    String callId = data.readString();
                    // A boolean arrives as an int, and any non-zero value counts as true.
                    mute(callId, data.readInt() != 0);
                    break;
                }
                // Only changeAudioRoute can reach here, because the range check and the cases
                // above cover every other code.
                default: {
                    String callId = data.readString();
                    changeAudioRoute(callId, data.readInt());
                    break;
                }
            }
            // Marks success, so the caller's readException returns normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICallKitAdapter {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends synchronously with flags 0 and rethrows any exception recorded in the reply;
             * both parcels are recycled in finally, so a parcel from start must not be used after
             * this call.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                // The token goes first, because Stub calls enforceInterface before reading any
                // argument.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onCallKitEvent(int event, Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeInt(event);
                // The presence flag lets a null Bundle cross the boundary without a write to a
                // null object.
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onCallKitEvent, data);
            }

            @Override
            public void answerCall(String callId) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                call(TRANSACTION_answerCall, data);
            }

            @Override
            public void answerCallWithType(String callId, int callType) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(callType);
                call(TRANSACTION_answerCallWithType, data);
            }

            @Override
            public void rejectCall(String callId) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                call(TRANSACTION_rejectCall, data);
            }

            @Override
            public void changeCallType(String callId, int callType) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(callType);
                call(TRANSACTION_changeCallType, data);
            }

            @Override
            public void disconnectCall(String callId) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                call(TRANSACTION_disconnectCall, data);
            }

            @Override
            public void mute(String callId, boolean mute) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                // Encoded as 1 or 0, matching the non-zero test on the receiving side.
                data.writeInt(mute ? 1 : 0);
                call(TRANSACTION_mute, data);
            }

            @Override
            public void changeAudioRoute(String callId, int route) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                // The route follows the callId, in the order the Stub reads them.
                data.writeInt(route);
                call(TRANSACTION_changeAudioRoute, data);
            }
        }
    }
}
