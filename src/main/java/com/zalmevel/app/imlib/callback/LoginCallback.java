package com.zalmevel.app.imlib.callback;

import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;

/**
 * Result of an IM login: success with the logged-in user, a warning that another device is
 * logged in, or an error.
 */
public abstract class LoginCallback {

    public abstract void onSuccess(User user);

    public abstract void onLoginWarning(OtherDeviceLoginInfo otherDeviceLoginInfo);

    public abstract void onError(ErrorMsg errorMsg);
}
