package com.zalmevel.app.util.autoservice;

import android.content.Context;

/**
 * Google push: binds the push channel to the signed-in user.
 */
public interface IGetGooglePushInfoService {

    void setTag(Context context, String uid);
}
