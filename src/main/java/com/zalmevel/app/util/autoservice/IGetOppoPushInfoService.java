/*
 * Declares a phone-vendor push contract with Context-based support checks, token obtain, read and
 * clear, and config refresh; unlike the Honor contract it has no init.
 */
package com.zalmevel.app.util.autoservice;

import android.content.Context;

public interface IGetOppoPushInfoService {

    boolean isSupportOppoPush(Context context);

    boolean isSupportOppoVoipPush(Context context);

    void updatePushConfig();

    void obtainTokenFromOppo();

    String getOppoPushToken();

    void clearToken();

}
