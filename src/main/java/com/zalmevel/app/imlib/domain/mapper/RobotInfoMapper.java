package com.zalmevel.app.imlib.domain.mapper;

/**
 * Reads a robot's feature flags.
 */
public class RobotInfoMapper {

    /** Bit of flag_mask that allows chatting with the robot. */
    private static final long FLAG_MSG_CHAT = 1L;

    private RobotInfoMapper() {
    }

    public static boolean isOpenMsgChat(long flagMask) {
        return (flagMask & FLAG_MSG_CHAT) != 0;
    }
}
