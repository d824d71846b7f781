package com.zalmevel.app.util.callback;

/**
 * What the liveness (face) check of a web page asks the app.
 */
public interface AppQYSLivenessCallback {

    void didEndAuthentication();

    /**
     * @return the URL scheme the liveness page returns to
     */
    String setAppScheme();
}
