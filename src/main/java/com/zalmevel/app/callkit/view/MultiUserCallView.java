package com.zalmevel.app.callkit.view;

import com.zalmevel.app.callkit.R;

/**
 * The group audio call's member grid: the volume icon a member's speaking level maps to.
 */
public class MultiUserCallView {

    private MultiUserCallView() {
    }

    /**
     * The volume icon for a level of 0-255 (five steps), or -1 for silence.
     */
    public static int getVolumeIcon(int volume) {
        if (volume <= 0) {
            return -1;
        }
        switch (256 / volume) {
            case 1:
                return R.drawable.ic_volume_level_5;
            case 2:
                return R.drawable.ic_volume_level_4;
            case 3:
                return R.drawable.ic_volume_level_3;
            case 4:
                return R.drawable.ic_volume_level_2;
            default:
                return R.drawable.ic_volume_level_1;
        }
    }
}
