/*
 * Read-only pair of key and value strings for one saved preference, exposed through getters only.
 */
package com.zalmevel.app.imlib.module.client.result;

/**
 * One saved preference: key and value.
 */
public class PreferenceSettingItem {

    private String configKey;
    private String configValue;

    public String getConfigKey() {
        return configKey;
    }

    public String getConfigValue() {
        return configValue;
    }

}
