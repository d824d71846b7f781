// Stand-in for the vivo push SDK (vivo push aar), which no public registry serves.
// Answer of turnOnPush/turnOffPush: state 0 is success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
