/*
 * Holds at most one receiver for messages composed in the full-screen editor. The chat page
 * registers it during setup and unregisters it when its view is destroyed. A send that arrives
 * while no receiver is set is dropped.
 */
package com.zalmevel.app.imkit.callbackutils;

import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.model.FullRichTxt;

import java.util.List;

/**
 * Hands a message composed in the full-screen editor to the open chat, which registers itself as
 * the receiver.
 */
public class SendMessageCallBackUtil {

    public interface FullInputSendCallBack {
        void sendFullInputViewSendMsg(String text, List<FullRichTxt> richTxts, List<AtTarget> atTargets);
    }

    private FullInputSendCallBack callBack;

    private SendMessageCallBackUtil() {
    }

    public static SendMessageCallBackUtil getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final SendMessageCallBackUtil sInstance = new SendMessageCallBackUtil();
    }

    public synchronized void register(FullInputSendCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Clears only when the same receiver is passed, so an older page's cleanup cannot remove a
     * newer page's registration.
     */
    public synchronized void unregister(FullInputSendCallBack callBack) {
        if (this.callBack == callBack) {
            this.callBack = null;
        }
    }

    /**
     * Reads the receiver under the lock but calls it outside the lock, so the receiver's work
     * never runs while the lock is held.
     */
    public void sendFullInputViewSendMsg(String text, List<FullRichTxt> richTxts, List<AtTarget> atTargets) {
        FullInputSendCallBack target;
        synchronized (this) {
            target = callBack;
        }
        if (target != null) {
            target.sendFullInputViewSendMsg(text, richTxts, atTargets);
        }
    }
}
