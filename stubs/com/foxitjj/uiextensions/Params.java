// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the settings a
// viewer fragment opens its document with.
package com.foxitjj.uiextensions;

import com.foxitjj.uiextensions.annots.freetext.TypeWriterCallback;

/**
 * A holder of settings set one by one; only the file path and the night mode, page number and
 * double-click zoom flags have getters. Page numbers, double-click zoom and the save loading
 * dialog start enabled, everything else at its Java default.
 */
public class Params {
    private boolean debug;
    private String sn;
    private String ip;
    private int port;
    private String filePath;
    private boolean nightMode;
    private String id;
    private boolean pageNumberEnable = true;
    private int annotMenuOrientation;
    private boolean showSaveLoadingDialog = true;
    private boolean patchLoadEnable;
    private int annotSelectTolerance;
    private boolean doubleClickZoomEnable = true;
    private TypeWriterCallback typewriterCallback;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Serial number of the SDK licence. */
    public void setSn(String sn) {
        this.sn = sn;
    }

    /** Host of the signing server. */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /** Id of the user, written as the author of annotations. */
    public void setId(String id) {
        this.id = id;
    }

    public void setPageNumberEnable(boolean pageNumberEnable) {
        this.pageNumberEnable = pageNumberEnable;
    }

    public boolean isPageNumberEnable() {
        return pageNumberEnable;
    }

    public void setAnnotMenuOrientation(int annotMenuOrientation) {
        this.annotMenuOrientation = annotMenuOrientation;
    }

    public void setShowSaveLoadingDialog(boolean showSaveLoadingDialog) {
        this.showSaveLoadingDialog = showSaveLoadingDialog;
    }

    public void setPatchLoadEnable(boolean patchLoadEnable) {
        this.patchLoadEnable = patchLoadEnable;
    }

    public void setAnnotSelectTolerance(int annotSelectTolerance) {
        this.annotSelectTolerance = annotSelectTolerance;
    }

    public void setDoubleClickZoomEnable(boolean doubleClickZoomEnable) {
        this.doubleClickZoomEnable = doubleClickZoomEnable;
    }

    public boolean isDoubleClickZoomEnable() {
        return doubleClickZoomEnable;
    }

    public void setTypewriterCallback(TypeWriterCallback typewriterCallback) {
        this.typewriterCallback = typewriterCallback;
    }
}
