// Stand-in for the UMeng analytics SDK (com.umeng.umsdk:common), which no public registry serves.
// Only the members UMengtUtil calls; it records and sends nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
