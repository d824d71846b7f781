/*
 * A serializable holder of launch arguments, filled through setters and read back through getters.
 * Nothing here validates the values or sets defaults beyond Java's: null strings, false and 0.
 * Because it travels as a Serializable extra, every field added to it must be serializable too.
 */
package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * What the seal-use screen is started with (extra "ARGS_INFO"): the application and seal, and for
 * offline use, where no server authorisation is fetched, the device and its options.
 */
public class QYSArgsBean implements Serializable {

    /**
     * The application and seal ids are null until set; nothing here checks that they are present.
     */
    private String businessId;
    private String applyId;
    private String applyCode;
    private String sealId;
    /**
     * False unless setOffline is called, so a bean built without it describes an online use.
     */
    private boolean offline;
    private boolean needCallback;
    private String batchId;
    private String deviceNo;
    private String deviceType;
    private String sealName;
    /**
     * These device options default to false, or 0 for the int, when the caller leaves them unset.
     */
    private boolean takingPhotoAfterUsed;
    private boolean closeMotionDetection;
    /**
     * An int whose unit this class does not state; it is 0 when unset.
     */
    private int junctionSealOnceTime;
    private boolean allowUseSealWhenOffline;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getApplyCode() {
        return applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    /**
     * Boolean getters use the "is" prefix, the form bean readers expect for a boolean property.
     */
    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isNeedCallback() {
        return needCallback;
    }

    public void setNeedCallback(boolean needCallback) {
        this.needCallback = needCallback;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public boolean isTakingPhotoAfterUsed() {
        return takingPhotoAfterUsed;
    }

    public void setTakingPhotoAfterUsed(boolean takingPhotoAfterUsed) {
        this.takingPhotoAfterUsed = takingPhotoAfterUsed;
    }

    public boolean isCloseMotionDetection() {
        return closeMotionDetection;
    }

    public void setCloseMotionDetection(boolean closeMotionDetection) {
        this.closeMotionDetection = closeMotionDetection;
    }

    public int getJunctionSealOnceTime() {
        return junctionSealOnceTime;
    }

    public void setJunctionSealOnceTime(int junctionSealOnceTime) {
        this.junctionSealOnceTime = junctionSealOnceTime;
    }

    public boolean isAllowUseSealWhenOffline() {
        return allowUseSealWhenOffline;
    }

    public void setAllowUseSealWhenOffline(boolean allowUseSealWhenOffline) {
        this.allowUseSealWhenOffline = allowUseSealWhenOffline;
    }
}
