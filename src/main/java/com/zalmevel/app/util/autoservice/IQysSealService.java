package com.zalmevel.app.util.autoservice;

import android.content.Context;

/**
 * The electronic seal module, started with the application.
 */
public interface IQysSealService {

    void init(Context context);
}
