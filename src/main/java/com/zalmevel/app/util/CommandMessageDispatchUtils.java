package com.zalmevel.app.util;

import com.zalmevel.app.util.callback.StringMesssageCallBack;

/**
 * Hands a common phrase picked on a web page to the one chat input that is waiting for it.
 */
public class CommandMessageDispatchUtils {

    private StringMesssageCallBack stringCallBack;

    private static class Holder {
        private static final CommandMessageDispatchUtils INSTANCE = new CommandMessageDispatchUtils();
    }

    public static CommandMessageDispatchUtils getDefault() {
        return Holder.INSTANCE;
    }

    private CommandMessageDispatchUtils() {
    }

    /** Replaces any earlier receiver: only one input listens at a time. */
    public synchronized void registerStringCallBackSingle(StringMesssageCallBack callBack) {
        stringCallBack = callBack;
    }

    public synchronized void unRegisterStringCallBackSingle() {
        stringCallBack = null;
    }

    /** Delivers the phrase to the registered receiver, if any. */
    public void dispatchStringMessage(String content) {
        StringMesssageCallBack callBack;
        synchronized (this) {
            callBack = stringCallBack;
        }
        if (callBack != null) {
            callBack.getCommonMessage(content);
        }
    }
}
