package com.zalmevel.app.imkit.module.client.param;

import com.zalmevel.app.imkit.module.client.result.GetSessionMenuConfigData;

import java.util.List;

/**
 * Body of saving the session-menu configuration: the entries in their new order, header rows included.
 */
public class SaveSessionMenuConfigParam {
    private List<GetSessionMenuConfigData> sessionGroups;

    public SaveSessionMenuConfigParam(List<GetSessionMenuConfigData> sessionGroups) {
        this.sessionGroups = sessionGroups;
    }

    public List<GetSessionMenuConfigData> getSessionGroups() {
        return sessionGroups;
    }

    public void setSessionGroups(List<GetSessionMenuConfigData> sessionGroups) {
        this.sessionGroups = sessionGroups;
    }
}
