/*
 * Maps each action to the text shown on its button. Several actions share a text ("Stamp", "Stamp
 * across pages", "Finish" each appear twice), so code must compare the constants, not their
 * labels.
 */
package com.lorsalia.sdk.net.model;

/**
 * The actions of the seal-use screen's bottom buttons, with their labels. NULL is no button.
 */
public enum QYSBtnType {
    NULL(""),
    SEAL_AGAIN("Use again"),
    REAPPLY_SEAL("Apply again"),
    SEND_MONITOT("Submit for review"),
    PHOTO("Take photo"),
    REPHOTO("Retake photo"),
    RESHOOT_PHOTO("Reshoot"),
    HUILANG_USING("Stamp"),
    HUILANG_ACROSS_USING("Stamp across pages"),
    ZGJ_USING("Stamp"),
    ZGJ_USING_ACROSS("Stamp across pages"),
    ZGJ_USING_REMOTE("Remote stamp"),
    XDA_ADDINK("Add ink"),
    XDA_COMPLETEINK("Ink added"),
    ZGJ_COMPLETE("Finish"),
    COMPLETE_SEAL("Finish"),
    COMPLETE("Done"),
    EXIT("Exit");

    /**
     * getName returns this label; the enum's name() still returns the identifier, for example
     * SEAL_AGAIN.
     */
    private final String name;

    QYSBtnType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
