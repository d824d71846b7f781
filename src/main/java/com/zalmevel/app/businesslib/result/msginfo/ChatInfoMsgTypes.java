package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * A message type and whether it is shown, in the chat settings.
 */
public class ChatInfoMsgTypes implements Serializable {
    private static final long serialVersionUID = 1L;
}
