package com.zalmevel.app.businesskit.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat invoice-selection parameters served by getWXInvoiceApi ("data"). The whole "data" object
 * is kept too, as JSON text so that it survives the object cache, to be echoed back to the page.
 */
public class WXInvoiceVo {
    private long timestamp;
    private String nonceStr;
    private String jsonStr;

    public long getTimestamp() {
        return timestamp;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    /** A new copy of the kept "data" object, or null when none was kept. */
    public JSONObject getJsonObject() {
        if (jsonStr == null) {
            return null;
        }
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonStr = jsonObject == null ? null : jsonObject.toString();
    }
}
