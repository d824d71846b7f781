/*
 * Gson target for speech-to-text notifications: data.code "0" marks success, and data.data holds
 * the recognition JSON string.
 */
package com.zalmevel.app.iflytek.speech;

public class AudioResponse {

    public String audioId;
    public AudioData data;

    public static class AudioData {
        // desc，code，sid，action，data
        public String desc;
        public String code;
        public String sid;
        public String action;
        public String data;
    }
}
