package com.lorsalia.sdk.ui;

import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.model.SealUseSealBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * State of one seal use, passed between the seal-use screens: the application and seal, the
 * server authorisation ({@link #authResponse}) and the counts and flags of the session.
 * {@code leftCount}/{@code sealAuthId} are what the presenter sets from the server,
 * {@code remainCount}/{@code authId} what the screens show and send; {@link #syncFromAuth()} keeps
 * each pair equal.
 */
public class QYSUsingInfo implements Serializable {

    public String businessId;
    public String sealId;
    public String applyId;
    public String applyCode;
    public String sealAuthId;
    public String authId;
    public String deviceNo;
    public String batchId;
    public int leftCount;
    public int remainCount;
    public long usingId;
    public boolean offline;
    public boolean using;
    public boolean monitored;
    public boolean monitorFlag = true;
    public boolean autoLock;
    public boolean unlimited;
    public boolean needCallback;
    public boolean photoUpload = true;
    public boolean longPressRequired;
    public SealAuthResponse authResponse;

    public SealAuthResponse getAuthResponse() {
        return authResponse;
    }

    public SealAuthResponse getDetail() {
        return authResponse;
    }

    /** Copies what the server authorisation says into the fields the screens read. */
    public void syncFromAuth() {
        remainCount = leftCount;
        authId = sealAuthId;
        if (authResponse != null && authResponse.getAuth() != null) {
            // a monitored use that runs on the connected seal
            monitored = authResponse.getAuth().isMonitorSealUse() && using;
            unlimited = authResponse.getAuth().isUnlimited();
            autoLock = authResponse.getAuth().isAutoLock();
        }
        if (authResponse != null && authResponse.getSeal() != null) {
            longPressRequired = authResponse.getSeal().isLongPress();
        }
    }

    /** The parameters that identify this use in the monitor calls. */
    public Map<String, Object> getUsingParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("businessId", businessId);
        params.put("sealId", sealId);
        params.put("sealAuthId", sealAuthId);
        params.put("applyId", applyId);
        params.put("applyCode", applyCode);
        params.put("sealCode", getSealCode());
        return params;
    }

    /** Offline photos are grouped by batch; without one given, the batch is the start of use. */
    public String getBatchId() {
        if (batchId == null) {
            batchId = String.valueOf(System.currentTimeMillis());
        }
        return batchId;
    }

    public int getTotalCount() {
        if (authResponse != null && authResponse.getAuth() != null) {
            return authResponse.getAuth().getCount();
        }
        return remainCount;
    }

    public String getSealCode() {
        SealUseSealBean seal = authResponse == null ? null : authResponse.getSeal();
        return seal == null ? "" : seal.getCode();
    }
}
