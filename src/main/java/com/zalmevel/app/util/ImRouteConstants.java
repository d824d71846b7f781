package com.zalmevel.app.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Routes of the IM pages that the app serves from its local H5 bundle (see
 * {@link ImPageTypeConstants}).
 */
public class ImRouteConstants {

    private static final List<String> ROUTERS = Collections.unmodifiableList(Arrays.asList(
            ImPageTypeConstants.AI_GROUP_TODO_COMMON,
            ImPageTypeConstants.CHOSEN_USER_AV,
            ImPageTypeConstants.SELECT_USER_REPOST_CONFIRM,
            ImPageTypeConstants.SELECT_USER_AV,
            ImPageTypeConstants.SELECT_USER_AT_PANEL));

    private ImRouteConstants() {
    }

    public static List<String> getRouterList() {
        return ROUTERS;
    }
}
