package com.zalmevel.app.imlib.sdk.param;

/**
 * How the engine obtains its IM token: url, body and header of the token request.
 */
public class TokenRequest {

    private String url;
    private String body;
    private String header;

    public TokenRequest(String url, String body, String header) {
        this.url = url;
        this.body = body;
        this.header = header;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public String getHeader() {
        return header;
    }

}
