package com.zalmevel.app.imlib.callback.result;

import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the message search across chats (kOPMsgAdvSearch): per chat that has hits, the chat,
 * how many of its messages match and those messages. Filled by Gson from the engine's JSON
 * {"datas":[{"session":IMSession,"count":n,"datas":[Message]}]}.
 */
public class RawMsgAdvanceSessionResult {

    private List<SessionHits> datas;

    public List<SessionHits> getDatas() {
        return datas == null ? new ArrayList<SessionHits>() : datas;
    }

    /** The hits of one chat. */
    public static class SessionHits {
        private IMSession session;
        private int count;
        private List<Message> datas;

        public IMSession getSession() {
            return session;
        }

        public int getCount() {
            return count;
        }

        /** The matching messages (bodies still as "msg" JSON text; MessageMapper parses them). */
        public List<Message> getMessages() {
            return datas == null ? new ArrayList<Message>() : datas;
        }
    }
}
