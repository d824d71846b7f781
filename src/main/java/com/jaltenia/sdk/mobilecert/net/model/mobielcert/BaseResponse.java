package com.jaltenia.sdk.mobilecert.net.model.mobielcert;

import com.google.gson.JsonElement;
import com.zalmevel.app.util.cache.GsonUtil;

/**
 * The certificate server's reply: {@code {"code":0,"message":"","result":...}}.
 */
public class BaseResponse {

    public int code;
    public String message;
    public JsonElement result;

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * @return {@code result} read as {@code clazz}, or null when there is none
     */
    public <T> T getResult(Class<T> clazz) {
        if (result == null || result.isJsonNull()) {
            return null;
        }
        return GsonUtil.getGson().fromJson(result, clazz);
    }
}
