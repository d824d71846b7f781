package com.zalmevel.app.businesslib.module.employee.client.param;

import java.util.List;

/**
 * Body of the "users by ids" request: the user ids, optionally limited to some fields.
 */
public class GetUserByIdsParam {
    private List<String> ids;
    private List<String> fields;

    public GetUserByIdsParam(List<String> ids, List<String> fields) {
        this.ids = ids;
        this.fields = fields;
    }
}
