// Stand-in for Huawei HMS push (com.huawei.hms:push), which Maven Central does not serve.
// A pass-through message; getData() is its payload string.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
