package com.zalmevel.app.imkit.module.client.result;

import com.zalmevel.app.network.response.BaseResponse;

/**
 * Reply of saving the session-menu configuration.
 */
public class SaveSessionMenuConfigResult extends BaseResponse<Object> {
}
