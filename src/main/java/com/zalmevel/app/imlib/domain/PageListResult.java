package com.zalmevel.app.imlib.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list (group members ...).
 */
public class PageListResult<T> {

    public List<T> dataList;
    public int total;
    public boolean hasMore;
}
