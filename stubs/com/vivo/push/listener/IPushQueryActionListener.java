// Stand-in for the vivo push SDK (vivo push aar), which no public registry serves.
// Answer of PushClient.getRegId.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String result);

    void onFail(Integer errorCode);
}
