package com.zalmevel.maplocation;

/**
 * State of the server-side ("weaver") map key: the key itself, whether the server allows the map
 * to be used, and the message to show when it does not.
 */
public class FWMapUtils {

    public static String weavermapkey = "";

    public static boolean isCanUseWeaverMap = true;

    public static String errorMsg = "";
}
