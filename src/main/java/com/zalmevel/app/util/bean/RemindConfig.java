package com.zalmevel.app.util.bean;

/**
 * How a conversation or topic reminds the user, one entry per reminder number the server uses.
 * Nothing reads its fields yet, so none are mapped.
 */
public class RemindConfig {
}
