// Stand-in for the Honor push SDK (com.hihonor.mcs:push), which no public registry serves.
// A data message as HonorMessageService receives it: type 0 is a data (pass-through) message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final int type;
    private final String data;

    HonorPushDataMsg(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
