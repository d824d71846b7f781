/*
 * Operation codes for native requests; getCode returns the integer that BaseCommonClient sends as
 * op_code.
 */
package com.zalmevel.app.emcommonlib.sdk;

public enum EmOpCode {
    kOPGetSdkVersionParams(1000),//请求sdk版本号
    kOPModifyConfigParams(1001),//修改emconfig内容
    kOPIflytekVoiceToTxt(1005),//语音转文字
    kOPIflytekSpeechToTxt(1006),
    kOPGetProxyInfoParams(2000),
    kOPLoginGateWayParams(2002),
    kOPStopLocalServiceParams(2003),
    kOPUpdateServiceParams(1001),
    kOPStartLocalServiceParams(2001);
    private int code;

    private EmOpCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
