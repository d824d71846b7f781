package com.lorsalia.sdk.ui;

import java.io.Serializable;

/**
 * A photo that failed to upload, kept to be sent back later for its business and auth id.
 */
public class QYSPassbackBean implements Serializable {

    public String businessId;
    public String authId;
    public String photoPath;
}
