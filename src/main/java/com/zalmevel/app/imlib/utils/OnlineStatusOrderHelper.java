/*
 * Maps a presence status and a device type to a drawable id, and lightTheme chooses between the
 * light and dark variant of each icon. Only status 1 looks at the device, so away, push-only and
 * offline have one icon each, whatever the device.
 */
package com.zalmevel.app.imlib.utils;

import com.zalmevel.app.imlib.R;

/**
 * Icons of a user's presence. status: 0 offline, 1 online, 2 away, 3 reachable by push only.
 * dev (device type): 1 Android, 2 iOS, 3 Windows, 4 Mac, 5 mobile web, 6 iPad, 7 Android pad,
 * 8 PC web, 11 pad.
 */
public class OnlineStatusOrderHelper {

    private OnlineStatusOrderHelper() {
    }

    public static int getOnlineInfoIcon(int status, int dev, boolean lightTheme) {
        switch (status) {
            case 1:
                return onlineIcon(dev, lightTheme);
            case 2:
                // Away and push-only ignore dev, so an away user looks the same on every device.
                return lightTheme ? R.drawable.et_online_status_leave : R.drawable.et_online_status_leave_dark;
            case 3:
                return lightTheme ? R.drawable.et_online_status_push : R.drawable.et_online_status_push_dark;
            // Any status other than 1, 2 or 3 shows the offline icon, including 0 and unknown or
            // negative values.
            default:
                return lightTheme ? R.drawable.et_online_status_offline : R.drawable.et_online_status_offline_dark;
        }
    }

    /**
     * Device codes 7 and 11 share the pad icon; 8 and every unlisted code fall to the PC icon, so
     * getOnlineInfoIcon(1, 9, true) returns et_online_status_online_pc.
     */
    private static int onlineIcon(int dev, boolean lightTheme) {
        switch (dev) {
            case 1:
                return lightTheme ? R.drawable.et_online_status_online_android : R.drawable.et_online_status_online_android_dark;
            case 2:
                return lightTheme ? R.drawable.et_online_status_online_ios : R.drawable.et_online_status_online_ios_dark;
            case 3:
                return lightTheme ? R.drawable.et_online_status_online_win : R.drawable.et_online_status_online_win_dark;
            case 4:
                return lightTheme ? R.drawable.et_online_status_online_mac : R.drawable.et_online_status_online_mac_dark;
            case 5:
                return lightTheme ? R.drawable.et_online_status_online_mobile_web : R.drawable.et_online_status_online_mobile_web_dark;
            case 6:
                return lightTheme ? R.drawable.et_online_status_online_ipad : R.drawable.et_online_status_online_ipad_dark;
            case 7:
            case 11:
                return lightTheme ? R.drawable.et_online_status_online_pad : R.drawable.et_online_status_online_pad_dark;
            default:
                return lightTheme ? R.drawable.et_online_status_online_pc : R.drawable.et_online_status_online_pc_dark;
        }
    }
}
