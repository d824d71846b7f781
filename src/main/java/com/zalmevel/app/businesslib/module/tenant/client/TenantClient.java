package com.zalmevel.app.businesslib.module.tenant.client;

import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

/**
 * The name of the team (tenant) the user works in, kept in the app cache.
 */
public class TenantClient {

    private static final String KEY_TENANT_NAME = "KEY_TENANT_CLIENT_TENANT_NAME";

    public static void saveTenantName(String tenantName) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_TENANT_NAME, tenantName == null ? "" : tenantName);
    }

    public static String getTenantName() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_TENANT_NAME, "");
    }
}
