package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * Result of "seal/apply/auth": the authorisation, the seal, and the rules of this use (the
 * area it may be used in, whether finishing needs a reason, offline use).
 */
public class SealAuthResponse implements Serializable {

    private SealUseAuthBean auth;
    private SealUseSealBean seal;
    private UsingLocation usingLocation;
    private boolean openCompleteReason;
    private QYSCompleteReasonValidate completeReasonValidate;
    private boolean allowUseSealWhenOffline;

    /** Centre and radius (metres) of the area a seal may be used in. */
    public static class UsingLocation implements Serializable {
        public double latitude;
        public double longitude;
        public double radius;
        public String address;
    }

    public SealUseAuthBean getAuth() {
        return auth;
    }

    public void setAuth(SealUseAuthBean auth) {
        this.auth = auth;
    }

    public SealUseSealBean getSeal() {
        return seal;
    }

    public void setSeal(SealUseSealBean seal) {
        this.seal = seal;
    }

    public UsingLocation getUsingLocation() {
        return usingLocation;
    }

    public boolean isOpenCompleteReason() {
        return openCompleteReason;
    }

    public QYSCompleteReasonValidate getCompleteReasonValidate() {
        return completeReasonValidate;
    }

    public boolean isAllowUseSealWhenOffline() {
        return allowUseSealWhenOffline;
    }

    public void setAllowUseSealWhenOffline(boolean allowUseSealWhenOffline) {
        this.allowUseSealWhenOffline = allowUseSealWhenOffline;
    }
}
