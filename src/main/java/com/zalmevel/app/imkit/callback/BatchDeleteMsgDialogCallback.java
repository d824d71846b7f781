package com.zalmevel.app.imkit.callback;

/**
 *删除消息回调
 */
public interface BatchDeleteMsgDialogCallback {

    /**
     * 点击确定
     */
    void onConfirm(boolean checkResult);

    /**
     * 点击取消
     */
    void onCancel();
}
