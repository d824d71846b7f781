package com.lorsalia.sdk.autoservice;

import android.content.Context;

import com.google.auto.service.AutoService;
import com.lorsalia.sdk.config.QYSManager;
import com.zalmevel.app.util.autoservice.IQysSealService;

/**
 * Starts the electronic seal module with the application (after the privacy consent).
 */
@AutoService({IQysSealService.class})
public class IQysSealServiceImp implements IQysSealService {

    @Override
    public void init(Context context) {
        if (context != null) {
            QYSManager.init(context);
        }
    }
}
