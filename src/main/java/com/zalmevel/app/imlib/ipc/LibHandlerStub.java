/*
 * Fans engine notices out to a shared list of NoticeHandlers. Callers take the single Dispatcher
 * from getNoticeHandler. Each of its overrides wraps the call in a Delivery lambda and hands it to
 * each. each moves itself onto the main thread if needed, then calls every registered handler in
 * turn. Handlers can join and leave through register and unregister from any thread.
 */
package com.zalmevel.app.imlib.ipc;

import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.result.GetDingMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifyASyncHomeSessionResult;
import com.zalmevel.app.imlib.callback.result.NotifyDataReceiveStatus;
import com.zalmevel.app.imlib.callback.result.NotifyModGroupRelInfoResult;
import com.zalmevel.app.imlib.callback.result.NotifySetGroupTopMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifySetUserSelfGroupInfoResult;
import com.zalmevel.app.imlib.callback.result.SessionExtData;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MsgEmojiReplyData;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.CommonUtils;
import com.zalmevel.app.imlib.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the engine's notices to the registered NoticeHandlers, on the main thread. getNoticeHandler
 * returns one handler that passes every notice on to all of them; a handler that throws does not
 * stop the others.
 */
public class LibHandlerStub {

    private static final String TAG = "IM_NOTICE";

    /**
     * Copy-on-write, so a handler registering or unregistering while each is iterating does not
     * throw ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<NoticeHandler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Created once with the singleton, so getNoticeHandler returns the same object on every call.
     */
    private final NoticeHandler dispatcher = new Dispatcher();

    /**
     * Bound to the main looper when the class loads; each posts off-main-thread deliveries here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LibHandlerStub() {
    }

    /**
     * Holder idiom: the JVM builds the instance on the first getInstance call, and class
     * initialization makes that construction happen once across threads.
     */
    private static class SingletonHolder {
        private static final LibHandlerStub sInstance = new LibHandlerStub();
    }

    public static LibHandlerStub getInstance() {
        return SingletonHolder.sInstance;
    }

    public NoticeHandler getNoticeHandler() {
        return dispatcher;
    }

    public void registerNoticeHandler(NoticeHandler handler) {
        // Skips null and handlers already present, so registering twice does not make one handler
        // get each notice twice.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Removing null or a handler that was never registered does nothing.
     */
    public void unregisterNoticeHandler(NoticeHandler handler) {
        if (handler != null) {
            handlers.remove(handler);
        }
    }

    /**
     * One notice call bound to its arguments, replayed against each handler.
     */
    private interface Delivery {
        void deliver(NoticeHandler handler);
    }

    private void each(Delivery delivery) {
        // the handlers work on the screens they belong to (dialogs, top bar), so they get the notices on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posts the whole fan-out rather than one task per handler, so all handlers get the
            // notice in one main-thread pass. Posts to one looper run in order, so notices sent
            // from one thread keep their order.
            MAIN.post(() -> each(delivery));
            return;
        }
        // Iterates a snapshot: a handler added during delivery misses this notice, and one removed
        // during delivery may still get it.
        for (NoticeHandler handler : handlers) {
            // Only Exception is caught and logged; an Error thrown by a handler leaves the loop
            // and skips the handlers after it.
            try {
                delivery.deliver(handler);
            } catch (Exception e) {
                LogUtils.e(TAG, CommonUtils.convertException(e));
            }
        }
    }

    /**
     * Every override forwards its arguments unchanged through each. All handlers receive the same
     * argument objects, so a handler that mutates a list such as failedMessages changes what later
     * handlers see.
     */
    private class Dispatcher extends NoticeHandler {

        @Override
        public void onNotifyDataReceiveStatus(NotifyDataReceiveStatus status) {
            each(h -> h.onNotifyDataReceiveStatus(status));
        }

        @Override
        public void onNotifyFailedSingleMsgStatus(List<Message> failedMessages) {
            each(h -> h.onNotifyFailedSingleMsgStatus(failedMessages));
        }

        @Override
        public void onNotifyFailedGroupMsgStatus(List<Message> failedMessages) {
            each(h -> h.onNotifyFailedGroupMsgStatus(failedMessages));
        }

        @Override
        public void NotifySessionChange(NotifyASyncHomeSessionResult result) {
            each(h -> h.NotifySessionChange(result));
        }

        @Override
        public void onNotifySessionExt(List<SessionExtData> data) {
            each(h -> h.onNotifySessionExt(data));
        }

        @Override
        public void onNotifySetUserSelfGroupInfo(NotifySetUserSelfGroupInfoResult result) {
            each(h -> h.onNotifySetUserSelfGroupInfo(result));
        }

        @Override
        public void onNotifySetGroupTopMsg(NotifySetGroupTopMsgResult result) {
            each(h -> h.onNotifySetGroupTopMsg(result));
        }

        @Override
        public void onNotifySetMsgEmojiReply(MsgEmojiReplyData data) {
            each(h -> h.onNotifySetMsgEmojiReply(data));
        }

        @Override
        public void NotifyModGroupRelInfo(NotifyModGroupRelInfoResult result) {
            each(h -> h.NotifyModGroupRelInfo(result));
        }

        @Override
        public void onGroupOnOff(long group_id, int flag, int on_off) {
            // Primitive arguments are captured by value in the lambda, so a posted delivery still
            // sees this call's values.
            each(h -> h.onGroupOnOff(group_id, flag, on_off));
        }

        @Override
        public void onUnreadSumChanged(int num) {
            each(h -> h.onUnreadSumChanged(num));
        }

        @Override
        public void onGroupNameChanged(long group_id, int groupType, String name) {
            each(h -> h.onGroupNameChanged(group_id, groupType, name));
        }

        @Override
        public void onGroupInfoChanged(GroupInfo info, int mask) {
            each(h -> h.onGroupInfoChanged(info, mask));
        }

        @Override
        public void onGroupApplyReply(long groupId, User deal, User applicant, long time) {
            each(h -> h.onGroupApplyReply(groupId, deal, applicant, time));
        }

        @Override
        public void onPeopleInvited(Group group, User inviter, List<User> invitee) {
            each(h -> h.onPeopleInvited(group, inviter, invitee));
        }

        @Override
        public void onPeopleBeKickGroup(Group group, User operator, List<User> userList) {
            each(h -> h.onPeopleBeKickGroup(group, operator, userList));
        }

        @Override
        public void onGroupDestroyed(long groupId, long time, User operator) {
            each(h -> h.onGroupDestroyed(groupId, time, operator));
        }

        @Override
        public void onPeopleExitGroup(Group group, User exitUser) {
            each(h -> h.onPeopleExitGroup(group, exitUser));
        }

        @Override
        public void getDingMsgResult(GetDingMsgResult result) {
            each(h -> h.getDingMsgResult(result));
        }

        @Override
        public void onUserTransportReceived(User user, String content) {
            each(h -> h.onUserTransportReceived(user, content));
        }

        @Override
        public void onReceiveMessages(List<Message> messages) {
            each(h -> h.onReceiveMessages(messages));
        }
    }
}
