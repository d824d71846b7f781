package com.zalmevel.app.imlib.sdk;

/**
 * Host side of the IM engine: the engine calls these methods for device data, for HTTP work done
 * on its behalf, for user names, and to deliver replies and notices.
 */
public interface SdkPlugin {

    String getLoginExtends();

    String getMobilePhoneImei();

    String getMobilePhoneModel();

    String getAppVersion();

    int getNetType();

    boolean httpGet(long reqId, String url, String header, long timeout);

    boolean httpPost(long reqId, String url, byte[] post_data, String header, long timeout);

    boolean httpUploadFile(long reqId, String url, String filePath, String header, long timeout);

    boolean onResponse(String jsonKey, String jsonAction, String ext);

    String getUserInfos(String uids);

    String getNetOperatorName();
}
