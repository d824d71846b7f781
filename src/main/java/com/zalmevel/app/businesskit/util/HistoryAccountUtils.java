package com.zalmevel.app.businesskit.util;

import com.zalmevel.app.businesskit.account.cache.AccountHistorySqlHelper;
import com.zalmevel.app.businesskit.module.me.model.AccountVo;
import com.zalmevel.app.util.UtilContext;

import java.util.ArrayList;

/**
 * Reads and removes entries of the device's login history (AccountHistorySqlHelper).
 */
public class HistoryAccountUtils {

    /** All accounts that logged in on this device, latest first; never null. */
    public static ArrayList<AccountVo> getAllHistoryAccount() {
        return AccountHistorySqlHelper.getHelper().queryAll(UtilContext.getApp());
    }

    public static void deleteAccount(AccountVo accountVo) {
        AccountHistorySqlHelper.getHelper().delete(UtilContext.getApp(), accountVo);
    }
}
