package com.zalmevel.app.businesslib.module.message.client.result;

import com.zalmevel.app.businesslib.result.BaseResult2;

/**
 * Reply to "watch messages". With code 1001 the text hit sensitive words: data tells how the
 * supervision acts ("weak": the user may confirm, "strong": refused) and which words.
 */
public class AddWatchResult extends BaseResult2 {

    private WatchData data;

    public WatchData getData() {
        return data;
    }

    public static class WatchData {
        private String superviseType;
        private SensitiveData data;

        public String getSuperviseType() {
            return superviseType;
        }

        public SensitiveData getData() {
            return data;
        }
    }

    public static class SensitiveData {
        private String sensitiveWords;

        public String getSensitiveWords() {
            return sensitiveWords;
        }
    }
}
