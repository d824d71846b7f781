package com.zalmevel.app.imlib.module.client.result;

/**
 * An entry of the common search history: kind, id and the stored search data (JSON).
 */
public class TopSearchHistoryData {

    private int dataType;
    private String id;
    private String searchData;

    public int getDataType() {
        return dataType;
    }

    public String getId() {
        return id;
    }

    public String getSearchData() {
        return searchData;
    }

}
