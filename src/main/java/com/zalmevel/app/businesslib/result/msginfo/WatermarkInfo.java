package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * Watermark settings of the message module.
 */
public class WatermarkInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
