package com.zalmevel.app.util.location;

import org.json.JSONObject;

/**
 * Result of a location request: latitude, longitude, address and region on success, an
 * errCode/errMsg object on failure.
 */
public interface LocationResultListener {

    void success(JSONObject result);

    void faile(JSONObject error);
}
