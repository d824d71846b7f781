package com.zalmevel.app.businesskit.util;

/**
 * What the update dialog tells its caller.
 */
public class GetNewVersionHelper {

    public interface VersionDialogListener {
        /** The user put the update off. */
        void onIgnore();

        /** The user chose to update. */
        void onUpdate();

        /** The check is over (with or without a dialog). */
        void onEnd();
    }
}
