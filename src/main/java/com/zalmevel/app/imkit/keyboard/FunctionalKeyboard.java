package com.zalmevel.app.imkit.keyboard;

/**
 * The chat's function keyboard (text, voice, emoji, "more" panel). Here: its callback for the
 * burn-after-reading style, where the image button opens the picker with the burn flags.
 */
public class FunctionalKeyboard {

    /** Image button tapped while the keyboard is in burn-after-reading style. */
    public interface onBurnStyleListener {
        void onBurnStyleImageClick(boolean isBurnImage, boolean isBurnMedia);
    }
}
