package com.zalmevel.app.imlib.constant;

/**
 * Kind of a conversation. The value is the session type number that also appears in
 * conversation URIs (last path segment).
 */
public enum ConversationType {
    PRIVATE(1, "private"),
    GROUP(2, "group"),
    CUSTOMER(3, "customer"),
    SYSTEM(4, "system"),
    OTHER_TEAM_FOLDER(5, "other_team_folder"),
    SECRET_PRIVATE(9, "secret_private"),
    HELPER(10, "helper");

    private final int value;
    private final String name;

    ConversationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * The type with the given value; PRIVATE for an unknown value.
     */
    public static ConversationType fromValue(int value) {
        for (ConversationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return PRIVATE;
    }
}
