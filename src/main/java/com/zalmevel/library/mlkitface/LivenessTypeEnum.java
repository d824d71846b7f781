package com.zalmevel.library.mlkitface;

/**
 * Liveness actions the user is asked to perform, with the prompt shown for each.
 */
public enum LivenessTypeEnum {
    HeadRight("Turn your head to the right"),
    HeadLeft("Turn your head to the left"),
    HeadDown("Lower your head"),
    HeadUp("Raise your head"),
    Eye("Blink your eyes"),
    Mouth("Open your mouth");

    private final String tip;

    LivenessTypeEnum(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }
}
