package com.zalmevel.app.basekit.base;

/**
 * The empty pane shown beside the main screen in the split layout until a page is opened.
 */
public class PlaceholderActivity extends BaseUIActivity {

    @Override
    protected boolean needTopBar() {
        return false;
    }
}
