/*
 * Carries one seal device as the server describes it: its identity (id, name, code and the
 * YDA-side seal id), its device type as a string, the Bluetooth address, and the switches that
 * decide how a use on it runs. Most fields have only getters, so their values come from
 * deserialisation. Name, device type, the photo-after-use and motion-detection switches, and the
 * junction time can also be changed in code.
 */
package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * The seal device of a use: name, code, device type (e.g. YDA, XDA, ZHANGIN, HUILANG_WORK,
 * QUNJE_WIFI), Bluetooth address and the options the device is run with.
 */
public class SealUseSealBean implements Serializable {

    private String id;
    private String name;
    private String code;
    /**
     * Held as the raw string from the server; nothing here limits it to the listed type names, so
     * callers compare the text themselves.
     */
    private String deviceType;
    private String bluetooth;
    private String ydaSealId;
    private boolean takingPhotoAfterUsed;
    private boolean closeMotionDetection;
    private boolean waterMarkVerify;
    private boolean forbidCamera;
    private boolean longPress;
    /**
     * An int with no unit stated here; it stays 0 when the server leaves it out and nothing sets
     * it.
     */
    private int junctionSealOnceTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public String getYdaSealId() {
        return ydaSealId;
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

    public boolean isWaterMarkVerify() {
        return waterMarkVerify;
    }

    public boolean isForbidCamera() {
        return forbidCamera;
    }

    public boolean isLongPress() {
        return longPress;
    }

    public int getJunctionSealOnceTime() {
        return junctionSealOnceTime;
    }

    public void setJunctionSealOnceTime(int junctionSealOnceTime) {
        this.junctionSealOnceTime = junctionSealOnceTime;
    }
}
