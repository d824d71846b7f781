/*
 * Holds one server entry's settings together with a nested group of login-page display settings,
 * as plain public fields with no logic. Every field is a public String, so values that look
 * numeric or boolean are kept as text and must be parsed by whoever reads them. The class
 * implements Serializable so it can be passed as a serialized object.
 */
package com.zalmevel.app.util;

import java.io.Serializable;

public class YunInfo implements Serializable {
    public String enableVpn;
    public String enableVpnAuth;
    public String serverAddr;
    public String nameI18n;
    public String serverEnable;
    public String serverCode;
    public String id;
    public String serverRemark;
    public String publicKey;
    public String vpnAuthType;
    public String vpnAddr;
    public String vpnForgetPwd;
    public String publicAccount;
    public String teamCode;
    public String vpnLoginType;
    public String vpnLoginTenantKey;
    public String vpnChangePwd;
    public String independentLogin;
    public String loginUrl;
    public String vpnType;
    public String loginEncryptionType;
    public String loginType;
    public String vpnAuthDomain;
    public String teamName;
    public String logoutVpnOa;
    public String publicPwd;
    public String loginEncryptionEnable;
    public String whiteMode;
    /**
     * This field has the same name as the nested class below; Java keeps field and type names
     * apart, so both resolve. It stays null unless set.
     */
    public sysVpnLoginSetting sysVpnLoginSetting;


    /**
     * The nested class is static, so it can be created without an outer YunInfo instance. Like the
     * outer class, all of its fields are Strings.
     */
    public static class sysVpnLoginSetting {
        public String bgPriority;
        public String multiServerId;
        public String deleteType;
        public String whetherShowLogo;
        public String backgroudColor;
        public String bottomInfoColor;
        public String loginBtnBgColor;
        public String otherBtnColor;
        public String switchServerAddr;
        public String backgroud;
        public String loginIcon;
        public String bottomType;
        public String bottomInfo;
        public String loginBtnTextColor;
    }

}
