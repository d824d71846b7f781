// Stand-in for QYSFileProviderUtils of the QYS liveness bridge SDK (com.qys.qyslivenessbridge, a
// vendor SDK no registry serves): only the members this project calls.
package com.qys.qyslivenessbridge;

public final class QYSFileProviderUtils {

    private static String authorityId;

    private QYSFileProviderUtils() {
    }

    public static void initAuthorityId(String id) {
        authorityId = id;
    }

    public static String getAuthorityId() {
        return authorityId;
    }
}
