/*
 * Declares a phone-vendor push contract: init with a Context, check push and VoIP support, obtain,
 * read and clear a token, and refresh push configuration.
 */
package com.zalmevel.app.util.autoservice;

import android.content.Context;

public interface IGetHonorPushInfoService {

    void init(Context context);

    boolean isSupportHonorPush(Context context);

    boolean isPushSupportVoip(Context context);

    void obtainTokenFromHonor();

    void updatePushConfig();

    String getHonorPushToken();

    void clearToken();

}
