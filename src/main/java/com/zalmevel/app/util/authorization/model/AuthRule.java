package com.zalmevel.app.util.authorization.model;

import java.util.List;

/**
 * A rule that adds auth parameters to requests whose URL matches {@link #getMatchUrl()}.
 * applyRange: 0 all requests, 1 web pages only, 2 app requests only.
 * authCreateType: 1 the client builds the parameters from {@link #getParams()}, 2 the server
 * gives them (POST {id, url} to {@link #getAuthUrl()} or NewAPIConst.getAuthParams).
 * varAppendType: 1 headers, 2 query parameters, 3 cookies.
 */
public class AuthRule {
    private String id;
    private String matchUrl;
    private int applyRange;
    private int authCreateType;
    private String authUrl;
    private int varAppendType;
    private List<AuthParam> params;

    public String getId() {
        return id;
    }

    public String getMatchUrl() {
        return matchUrl;
    }

    public int getApplyRange() {
        return applyRange;
    }

    public int getAuthCreateType() {
        return authCreateType;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public int getVarAppendType() {
        return varAppendType;
    }

    public List<AuthParam> getParams() {
        return params;
    }

    /**
     * A client-built parameter. type: "fixed" (value as is), "timestamp" (current millis),
     * "uuid" (random id).
     */
    public static class AuthParam {
        private String name;
        private String type;
        private String value;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
