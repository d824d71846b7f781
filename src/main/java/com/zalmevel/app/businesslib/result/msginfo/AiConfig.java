package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * AI settings of the message module: robot and instruction switches ("1" on).
 */
public class AiConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String robot;
    private String instruct;

    public String getRobot() {
        return robot;
    }

    public String getInstruct() {
        return instruct;
    }
}
