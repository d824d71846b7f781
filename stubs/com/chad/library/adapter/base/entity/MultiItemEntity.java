// Stand-in for the BaseRecyclerViewAdapterHelper 2.x API (com.chad.library), which no registry here
// serves: only the members this project calls.
package com.chad.library.adapter.base.entity;

/**
 * An item that tells a BaseMultiItemQuickAdapter which row layout it takes.
 */
public interface MultiItemEntity {

    int getItemType();
}
