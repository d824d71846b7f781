// Stand-in for QYSLivenessCallback of the QYS liveness bridge SDK (com.qys.qyslivenessbridge, a
// vendor SDK no registry serves): only the members this project calls.
package com.qys.qyslivenessbridge;

public interface QYSLivenessCallback {

    void didEndAuthentication();

    String setAppScheme();

    boolean checkCameraPermission();
}
