package com.zalmevel.app.util.jsapi.bean;

/**
 * Parameters handed to an in-app H5 page opened by route: the route, the page type and the data
 * (JSON text) the page reads back through the getRouteParams command.
 */
public class RouterParamData {
    public String router;
    public String pageType;
    public String data;
}
