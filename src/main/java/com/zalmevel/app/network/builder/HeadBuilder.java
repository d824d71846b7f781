package com.zalmevel.app.network.builder;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.request.OtherRequest;
import com.zalmevel.app.network.request.RequestCall;

/**
 * A HEAD request; the params go into the query string.
 */
public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, EmOkHttp.METHOD.HEAD, appendParams(url, params), null, headers, 0).build();
    }
}
