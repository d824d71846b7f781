package com.zalmevel.app.basekit.bean;

import java.io.Serializable;

/**
 * A button of the single-chat top banner, as the chat settings configure it.
 */
public class BannerMenu implements Serializable {
    private static final long serialVersionUID = 1L;
}
