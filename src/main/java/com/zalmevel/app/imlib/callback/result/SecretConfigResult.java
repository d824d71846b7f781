package com.zalmevel.app.imlib.callback.result;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the file secret-level configuration (code 200 = success): the selectable levels.
 */
public class SecretConfigResult implements Serializable {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<SecretConfigData> resourceOptionInfo;

        public List<SecretConfigData> getResourceOptionInfo() {
            return resourceOptionInfo;
        }
    }

    /** One secret level: id, display text and the default validity sent with uploads. */
    public static class SecretConfigData implements Serializable {
        private String id;
        private String content;
        private String defaultSecretLevelValidity;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getDefaultSecretLevelValidity() {
            return defaultSecretLevelValidity;
        }
    }
}
