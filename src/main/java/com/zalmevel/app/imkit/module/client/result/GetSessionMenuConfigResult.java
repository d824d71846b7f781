package com.zalmevel.app.imkit.module.client.result;

import com.zalmevel.app.network.response.BaseResponse;

import java.util.List;

/**
 * Reply of the session-menu configuration: the menu entries in display order, header rows
 * ("-2" shown, "-1" more) separating the shown entries from the hidden ones.
 */
public class GetSessionMenuConfigResult extends BaseResponse<List<GetSessionMenuConfigData>> {
}
