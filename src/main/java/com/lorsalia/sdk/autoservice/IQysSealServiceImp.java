package com.lorsalia.sdk.autoservice;

import android.content.Context;

import com.google.auto.service.AutoService;
import com.jaltenia.sdk.mobilecert.QYSMobileCertManager;
import com.lorsalia.sdk.config.QYSManager;
import com.zalmevel.app.util.autoservice.IQysSealService;

/**
 * Starts the electronic seal module, and the mobile certificate module that belongs with it,
 * with the application (after the privacy consent). The certificate server and token are set
 * later, by whoever opens a certificate screen.
 */
@AutoService({IQysSealService.class})
public class IQysSealServiceImp implements IQysSealService {

    @Override
    public void init(Context context) {
        if (context != null) {
            QYSManager.init(context);
            QYSMobileCertManager.init(context, QYSMobileCertManager.getServerUrl(), QYSMobileCertManager.getToken());
        }
    }
}
