package com.zalmevel.app.businesskit.module.message.model;

import java.io.Serializable;

/**
 * One one-to-one chat kind an entity quick-entry item applies to, matched by id.
 */
public class SingleChatDetail implements Serializable {
    private String id;

    public String getId() {
        return id;
    }
}
