// Stand-in for the vivo push SDK (vivo push aar), which no public registry serves.
// A VoIP call message: its id and payload (URL-encoded JSON).
package com.vivo.push.sdk;

public class CallMessage {
    private final String msgId;
    private final String message;

    CallMessage(String msgId, String message) {
        this.msgId = msgId;
        this.message = message;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMessage() {
        return message;
    }
}
