package com.zalmevel.app.businesskit.diagnostics;

/**
 * Outcome of one network diagnostics step. type names the step (0 network, 1 DNS server, 2 local
 * IP, 3 VPN, 4 proxy, 5 public ping, 6 gateway ping, 7 service URL, 8 service IP, 9 DNS report,
 * 10 curl, 11 app API, 12/13 traceroute line/end, 14 service status, 15 step name, 16 end,
 * 17 device/version, 18 OS); subType tells which server the step checked. content is the short
 * answer shown in the list, log the text written to the report.
 */
public class DiagnosticsResult {
    private final int type;
    private final int subType;
    private boolean success;
    private String content;
    private String log;

    public DiagnosticsResult(int type) {
        this(type, 0);
    }

    public DiagnosticsResult(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
