package com.zalmevel.app.businesslib.result;

import com.zalmevel.app.businesslib.result.initInfo.AppShareListItemVo;
import com.zalmevel.app.businesslib.result.initInfo.TeamConfigInfo;

import java.util.List;

/**
 * The base data the server sends at start: the team switches and the share targets.
 */
public class InitBaseInfo {
    private TeamConfigInfo teamConfigInfo;
    private List<AppShareListItemVo> appShareList;

    public TeamConfigInfo getTeamConfigInfo() {
        return teamConfigInfo;
    }

    public List<AppShareListItemVo> getAppShareList() {
        return appShareList;
    }
}
