package com.zalmevel.app.businesslib.result.initInfo;

/**
 * An app offered as a target in the system share panel: its name, icon (image id) and the
 * address that receives the share.
 */
public class AppShareListItemVo {
    private String shareName;
    private String shareIcon;
    private String shareUrl;

    public String getShareName() {
        return shareName;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
