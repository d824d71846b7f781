package com.elnevel.bean;

/**
 * The {@code args} of a UKey bridge call from the H5 page.
 */
public class ArgsBean {

    private String sn;
    private String digest;
    private String pin;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
