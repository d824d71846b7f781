// Stand-in for the Honor push SDK (com.hihonor.mcs:push), which no public registry serves.
// Answer of an asynchronous HonorPushClient call.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage);
}
