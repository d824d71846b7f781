// Stand-in for the iFlytek MSC speech SDK (Msc.jar), which no public registry serves.
// Told the outcome (0 = success) when a recogniser or synthesizer is created.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
