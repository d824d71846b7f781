/*
 * Declares a phone-vendor push contract whose support checks need no Context; it adds
 * updateVoipState, which takes an account id, an int state and an isFCM flag.
 */
package com.zalmevel.app.util.autoservice;

public interface IGetVivoPushInfoService {

    boolean isSupportVivoPush();

    boolean isSupportVivoVoipPush();

    void updatePushConfig();

    void obtainTokenFromVivo();

    String getVivoPushToken();

    void updateVoipState(String accountId, int state, boolean isFCM);

    void clearToken();
}
