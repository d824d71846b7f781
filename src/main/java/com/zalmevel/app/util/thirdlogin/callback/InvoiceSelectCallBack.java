package com.zalmevel.app.util.thirdlogin.callback;

/**
 * The invoice the user chose in WeChat.
 */
public interface InvoiceSelectCallBack {

    /**
     * @param invoiceInfo the chosen invoice cards as JSON
     */
    void onChooseInvoice(String invoiceInfo);
}
