// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the details of
// a verified seal.
package com.foxitjj.uiextensions.fragment.bean;

public class SealInfoDetailBean {
    private String ret;
    private String errorMessage;
    private String sealVersion;
    private String sealType;
    private String sealMakeTime;
    private String sealName;
    private String sealID;
    private String signTime;
    private String sealValidStart;
    private String sealValidEnd;
    private String sealCertBase64;
    private String signCertBase64;
    private String signCertList;

    public void setRet(String ret) {
        this.ret = ret;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSealVersion(String sealVersion) {
        this.sealVersion = sealVersion;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public void setSealMakeTime(String sealMakeTime) {
        this.sealMakeTime = sealMakeTime;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public void setSealID(String sealID) {
        this.sealID = sealID;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public void setSealValidStart(String sealValidStart) {
        this.sealValidStart = sealValidStart;
    }

    public void setSealValidEnd(String sealValidEnd) {
        this.sealValidEnd = sealValidEnd;
    }

    public void setSealCertBase64(String sealCertBase64) {
        this.sealCertBase64 = sealCertBase64;
    }

    public void setSignCertBase64(String signCertBase64) {
        this.signCertBase64 = signCertBase64;
    }

    public void setSignCertList(String signCertList) {
        this.signCertList = signCertList;
    }
}
