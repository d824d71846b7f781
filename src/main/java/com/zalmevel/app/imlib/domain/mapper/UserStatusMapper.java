/*
 * Converts server user-status records, each carrying a list of device entries, into UI status
 * objects. The list methods map element by element through the single-item methods and always
 * return a new list.
 */
package com.zalmevel.app.imlib.domain.mapper;

import com.zalmevel.app.imlib.domain.UiDeviceInfo;
import com.zalmevel.app.imlib.domain.UiUserStatus;
import com.zalmevel.app.imlib.model.DevInfo;
import com.zalmevel.app.imlib.model.UserStatus;

import java.util.ArrayList;
import java.util.List;

public class UserStatusMapper {

    /**
     * Needs a non-null userStatus. Its device list goes through transformDeviceInfoList, so a null
     * list becomes an empty one.
     */
    public UiUserStatus transformUserStatus(UserStatus userStatus) {
        UiUserStatus uiUserStatus = new UiUserStatus();
        uiUserStatus.setUser(userStatus.getUser());
        uiUserStatus.setDeviceInfoList(transformDeviceInfoList(userStatus.getDev_infos()));
        return uiUserStatus;
    }

    public List<UiUserStatus> transformUserStatus(List<UserStatus> userStatusList) {
        List<UiUserStatus> uiUserStatusList = new ArrayList<>();
        // A null or empty input yields an empty list, never null. Elements are handed to
        // transformUserStatus as they are.
        if (userStatusList != null && !userStatusList.isEmpty()) {
            for (UserStatus status : userStatusList) {
                uiUserStatusList.add(transformUserStatus(status));
            }
        }
        return uiUserStatusList;
    }

    public UiDeviceInfo transformDeviceInfo(DevInfo devInfo) {
        UiDeviceInfo uiDeviceInfo = new UiDeviceInfo();
        uiDeviceInfo.setDeviceType(devInfo.getDev());
        uiDeviceInfo.setLoginStatus(devInfo.getStatus());
        // The login time is multiplied by 1000 in long arithmetic, so 1500 becomes 1500000. The
        // product cannot wrap even if the getter returns an int.
        uiDeviceInfo.setLoginTime(devInfo.getLogintime() * 1000L);
        uiDeviceInfo.setImei(devInfo.getImei());
        return uiDeviceInfo;
    }

    public List<UiDeviceInfo> transformDeviceInfoList(List<DevInfo> devInfoList) {
        List<UiDeviceInfo> uiDeviceInfoList = new ArrayList<>();
        if (devInfoList != null && !devInfoList.isEmpty()) {
            for (DevInfo info : devInfoList) {
                uiDeviceInfoList.add(transformDeviceInfo(info));
            }
        }
        return uiDeviceInfoList;
    }
}
