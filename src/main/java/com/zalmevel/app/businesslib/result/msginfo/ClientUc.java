package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * Client settings of the message module.
 */
public class ClientUc implements Serializable {
    private static final long serialVersionUID = 1L;
}
