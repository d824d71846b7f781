package com.zalmevel.app.basekit.bean;

/**
 * What the right side of a {@link com.zalmevel.app.basekit.view.TopBar} shows: whether it is
 * visible and the icons of its first two buttons (0 hides a button).
 */
public class RightMenu {

    private boolean rightViewVisible;
    private int right1ImageResId;
    private int right2ImageResId;

    public boolean isRightViewVisible() {
        return rightViewVisible;
    }

    public void setRightViewVisible(boolean rightViewVisible) {
        this.rightViewVisible = rightViewVisible;
    }

    public int getRight1ImageResId() {
        return right1ImageResId;
    }

    public void setRight1ImageResId(int right1ImageResId) {
        this.right1ImageResId = right1ImageResId;
    }

    public int getRight2ImageResId() {
        return right2ImageResId;
    }

    public void setRight2ImageResId(int right2ImageResId) {
        this.right2ImageResId = right2ImageResId;
    }
}
