/*
 * Binder contract the app uses to reach the call service. The app wraps the service's binder with
 * asInterface and calls setCallKitAdapter to hand over its ICallKitAdapter for callbacks. It then
 * reports new incoming or outgoing calls and later changes to state, type, mute, audio route and
 * errors. Stub is the service side and dispatches nine consecutive codes, while Proxy writes each
 * call's arguments in the order Stub reads them. A VoipCall or Bundle travels behind an int flag
 * so that null survives the trip.
 */
package com.dalromex.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the system call service (com.os.callservice): the app registers its
 * adapter and reports its VoIP calls and their state. Written as the AIDL compiler would write it.
 */
public interface ICallKitService extends IInterface {

    void setCallKitAdapter(ICallKitAdapter adapter, String packageName) throws RemoteException;

    void sendCallKitEvent(int event, Bundle bundle) throws RemoteException;

    void reportIncomingCall(VoipCall call) throws RemoteException;

    void reportOutgoingCall(VoipCall call) throws RemoteException;

    void reportCallState(String callId, int state) throws RemoteException;

    void reportCallType(String callId, int callType) throws RemoteException;

    void reportMute(String callId, boolean mute) throws RemoteException;

    void reportCallAudioRoute(String callId, int route, int supportRoute) throws RemoteException;

    void reportCallError(String callId, int errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements ICallKitService {
        /**
         * Interface token written by every proxy call and checked by enforceInterface; both
         * processes must use the same string.
         */
        static final String DESCRIPTOR = "com.dalromex.service.ICallKitService";
        /**
         * Codes run from FIRST_CALL_TRANSACTION in declaration order; the range check in
         * onTransact treats setCallKitAdapter as first and reportCallError as last, so a new
         * method must be numbered after the last one.
         */
        static final int TRANSACTION_setCallKitAdapter = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendCallKitEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reportIncomingCall = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_reportOutgoingCall = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_reportCallState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_reportCallType = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_reportMute = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reportCallAudioRoute = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_reportCallError = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallKitService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallKitService) {
                return (ICallKitService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without checking the token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the nine known ones go to the base Binder handling instead of the
            // switch.
            if (code < TRANSACTION_setCallKitAdapter || code > TRANSACTION_reportCallError) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setCallKitAdapter: {
                    // The adapter arrives as a strong binder and is wrapped through
                    // ICallKitAdapter.Stub.asInterface: a null binder gives a null adapter, and a
                    // binder from the same process gives the local stub without a proxy.
                    ICallKitAdapter adapter = ICallKitAdapter.Stub.asInterface(data.readStrongBinder());
                    // packageName is read after the binder, matching the order
                    // Proxy.setCallKitAdapter writes them.
                    setCallKitAdapter(adapter, data.readString());
                    break;
                }
                case TRANSACTION_sendCallKitEvent: {
                    int event = data.readInt();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    sendCallKitEvent(event, bundle);
                    break;
                }
                case TRANSACTION_reportIncomingCall:
                    // A flag of 1 means a VoipCall follows and is built by its CREATOR; 0 passes
                    // null.
                    reportIncomingCall(data.readInt() != 0 ? VoipCall.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_reportOutgoingCall:
                    reportOutgoingCall(data.readInt() != 0 ? VoipCall.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_reportCallState: {
                    String callId = data.readString();
                    // The callId is taken before the int through a local, so the read order
                    // matches the write order.
                    reportCallState(callId, data.readInt());
                    break;
                }
                case TRANSACTION_reportCallType: {
                    String callId = data.readString();
                    reportCallType(callId, data.readInt());
                    break;
                }
                case TRANSACTION_reportMute: {
                    String callId = data.readString();
                    // A non-zero int becomes true.
                    reportMute(callId, data.readInt() != 0);
                    break;
                }
                case TRANSACTION_reportCallAudioRoute: {
                    String callId = data.readString();
                    int route = data.readInt();
                    // route is read before supportRoute; since both are ints, swapping the reads
                    // would silently swap the two values instead of failing.
                    reportCallAudioRoute(callId, route, data.readInt());
                    break;
                }
                // Only reportCallError can reach here after the range check and the cases above.
                default: {
                    String callId = data.readString();
                    int errorCode = data.readInt();
                    // The error code comes before the message, in the order the proxy writes them.
                    reportCallError(callId, errorCode, data.readString());
                    break;
                }
            }
            // Signals success to the caller's readException.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICallKitService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Blocking transact with flags 0; readException rethrows an exception reported by the
             * service, and finally recycles both parcels, so each call needs a fresh parcel from
             * start.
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

            /**
             * Writes 1 followed by the call's own parcel form, or 0 for null, matching the flag
             * check in onTransact.
             */
            private static void writeCall(Parcel data, VoipCall call) {
                if (call != null) {
                    data.writeInt(1);
                    call.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void setCallKitAdapter(ICallKitAdapter adapter, String packageName) throws RemoteException {
                Parcel data = start();
                // A null adapter is sent as a null binder, which the Stub turns back into a null
                // adapter.
                data.writeStrongBinder(adapter != null ? adapter.asBinder() : null);
                data.writeString(packageName);
                call(TRANSACTION_setCallKitAdapter, data);
            }

            @Override
            public void sendCallKitEvent(int event, Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeInt(event);
                // The same presence flag the Stub checks before it builds a Bundle.
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_sendCallKitEvent, data);
            }

            @Override
            public void reportIncomingCall(VoipCall voipCall) throws RemoteException {
                Parcel data = start();
                // The incoming call and its presence flag go through writeCall.
                writeCall(data, voipCall);
                call(TRANSACTION_reportIncomingCall, data);
            }

            @Override
            public void reportOutgoingCall(VoipCall voipCall) throws RemoteException {
                Parcel data = start();
                writeCall(data, voipCall);
                call(TRANSACTION_reportOutgoingCall, data);
            }

            @Override
            public void reportCallState(String callId, int state) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(state);
                call(TRANSACTION_reportCallState, data);
            }

            @Override
            public void reportCallType(String callId, int callType) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(callType);
                call(TRANSACTION_reportCallType, data);
            }

            @Override
            public void reportMute(String callId, boolean mute) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                // The boolean is sent as 1 or 0.
                data.writeInt(mute ? 1 : 0);
                call(TRANSACTION_reportMute, data);
            }

            @Override
            public void reportCallAudioRoute(String callId, int route, int supportRoute) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                // The current route goes before the supported routes, in the order the Stub reads
                // them.
                data.writeInt(route);
                data.writeInt(supportRoute);
                call(TRANSACTION_reportCallAudioRoute, data);
            }

            @Override
            public void reportCallError(String callId, int errorCode, String errorMessage) throws RemoteException {
                Parcel data = start();
                data.writeString(callId);
                data.writeInt(errorCode);
                // The message string is last, read by the Stub after the error code.
                data.writeString(errorMessage);
                call(TRANSACTION_reportCallError, data);
            }
        }
    }
}
