/*
 * Holds one mobile certificate kept on the device as a plain mutable record. Every field is
 * private and has a getter and setter, and nothing is checked or derived, so the code that stores
 * and loads it decides what each value holds. Because it is Serializable, a whole entity can
 * travel through Java serialization, for example inside an Android Intent or Bundle. No field is
 * transient, so the serialized form includes every value, the certificate and the key share among
 * them.
 */
package com.jaltenia.sdk.mobilecert.net.model.mobielcert;

import java.io.Serializable;

/**
 * A mobile certificate activated on this device, as stored in table_cert.
 */
public class MobileCertEntity implements Serializable {

    /**
     * Numeric id of the entity; like any Java long field it stays 0 until setId is called.
     */
    private long id;
    /**
     * The underscore in the field name carries into its accessors, getApply_env and setApply_env,
     * so renaming the field does not rename them.
     */
    private String apply_env;
    private String commonName;
    private String orderId;
    private String mobileSealCertId;
    /**
     * Read and written through getIsPersonal and setIsPersonal. Code that looks for isPersonal()
     * or setPersonal() will not find them, and bean tools see a property named isPersonal.
     */
    private boolean isPersonal;
    /**
     * Nothing in this class reads or fills these two fields, so what they hold is up to the code
     * that stores the entity.
     */
    private String expand1;
    private String expand2;
    /** Digest of the public key: the certificate's id on the server. */
    private String pubDigest;
    /** Certificate (Base64 DER). */
    private String certificate;
    /** Key algorithm, RSA or SM2. */
    private String alg;
    /** The device's share of the private key (Base64), when the server returns one. */
    private String privateKey;
    /**
     * Serial number, issuer and validity dates are kept as strings. The class parses none of them,
     * so their format is whatever the caller stored.
     */
    private String serialNumber;
    private String issuer;
    private String notBefore;
    private String notAfter;
    /**
     * Creation time as a long. The class fixes no unit and no clock, and the value stays 0 until
     * it is set.
     */
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getApply_env() {
        return apply_env;
    }

    public void setApply_env(String apply_env) {
        this.apply_env = apply_env;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMobileSealCertId() {
        return mobileSealCertId;
    }

    public void setMobileSealCertId(String mobileSealCertId) {
        this.mobileSealCertId = mobileSealCertId;
    }

    public boolean getIsPersonal() {
        return isPersonal;
    }

    public void setIsPersonal(boolean personal) {
        isPersonal = personal;
    }

    public String getExpand1() {
        return expand1;
    }

    public void setExpand1(String expand1) {
        this.expand1 = expand1;
    }

    public String getExpand2() {
        return expand2;
    }

    public void setExpand2(String expand2) {
        this.expand2 = expand2;
    }

    public String getPubDigest() {
        return pubDigest;
    }

    public void setPubDigest(String pubDigest) {
        this.pubDigest = pubDigest;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
