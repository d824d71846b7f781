package com.jaltenia.sdk.mobilecert.net.model.mobielcert;

import java.io.Serializable;

/**
 * A seal (or personal signature) of a certificate order. The image is either a URL or Base64
 * data; {@code selected} is the screen's selection state.
 */
public class MCertOrderItemSeals implements Serializable {

    public String sealId;
    public String sealName;
    public String sealImage;
    public String sealType;
    public transient boolean selected;
}
