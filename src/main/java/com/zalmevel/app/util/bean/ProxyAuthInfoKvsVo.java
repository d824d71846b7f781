/*
 * Carries three string values for proxy authentication (a request id, a sign and a signing time)
 * as a plain bean whose getters and setters only read and assign. The fields are package-private,
 * so classes in this package can also set them without the setters.
 */
package com.zalmevel.app.util.bean;

/**
 * 代理kvs 参数数据内容
 */
public class ProxyAuthInfoKvsVo {
    /**
     * 请求id
     */
    String weaPNReqId;

    /**
     * 密钥校验参数
     */
    String weaPNSign;

    /**
     * 密钥签名时间
     */
    String weaPNTime;

    public String getWeaPNReqId() {
        return weaPNReqId;
    }

    public void setWeaPNReqId(String weaPNReqId) {
        this.weaPNReqId = weaPNReqId;
    }

    public String getWeaPNSign() {
        return weaPNSign;
    }

    public void setWeaPNSign(String weaPNSign) {
        this.weaPNSign = weaPNSign;
    }

    public String getWeaPNTime() {
        return weaPNTime;
    }

    public void setWeaPNTime(String weaPNTime) {
        this.weaPNTime = weaPNTime;
    }
}
