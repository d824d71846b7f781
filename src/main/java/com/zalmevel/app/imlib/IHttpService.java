package com.zalmevel.app.imlib;

/**
 * Performs the HTTP requests that the IM engine asks for. When a request ends the service reports
 * it through NativeClient.onHttpResponse(reqId, httpCode, errorCode, errorInfo).
 */
public interface IHttpService {

    void httpGet(long reqId, String url, String header, long timeout);

    void httpPost(long reqId, String url, byte[] body, String header, long timeout);

    void httpUploadFile(long reqId, String url, String filePath, String header, long timeout);
}
