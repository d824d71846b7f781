/*
 * Callbacks the native engine makes for log lines, request replies and unsolicited notices.
 */
package com.zalmevel.app.emcommonlib.sdk;

public interface CommonSdkPlugin {
    boolean EmCommonSdkLog(int level, long trace_id, String json_data);

    boolean AsyncCallback(long trace_id, long req_id, int op_code, String json_data);

    boolean NoticeCallback(long reserve, int op_code, String json_data);
}
