package com.zalmevel.app.businesslib.api;

import com.zalmevel.app.util.sangforvpn.VPNApi;

/**
 * The VPN clients (Sangfor, Topsec), each present only when its module is in the build.
 */
public class VPNFactory {

    private static final String SANGFOR_VPN_API = "com.evmerex.sangforvpn.api.SangforVPNApi";
    private static final String TOPSEC_VPN_API = "com.evmerex.topsecvpn.api.TopsecVPNApi";

    private static VPNApi sSangforVPNApi;
    private static VPNApi sTopsecVPNApi;

    /**
     * @return the Sangfor VPN client, or null without the Sangfor module
     */
    public static synchronized VPNApi getSangforVPNApi() {
        if (sSangforVPNApi == null) {
            sSangforVPNApi = ApiLoader.create(SANGFOR_VPN_API, VPNApi.class);
        }
        return sSangforVPNApi;
    }

    /**
     * @return the Topsec VPN client, or null without the Topsec module
     */
    public static synchronized VPNApi getTopsecVPNApi() {
        if (sTopsecVPNApi == null) {
            sTopsecVPNApi = ApiLoader.create(TOPSEC_VPN_API, VPNApi.class);
        }
        return sTopsecVPNApi;
    }
}
