package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * Whether finishing a seal use must give a reason (server field "completeReasonValidate").
 */
public class QYSCompleteReasonValidate implements Serializable {

    public boolean need;
}
