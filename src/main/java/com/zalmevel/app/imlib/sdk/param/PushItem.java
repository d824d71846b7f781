package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.JvsUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A templated push text: i18n id, user references jvs, key-values kvs, plain value v.
 */
public class PushItem {

    public String id18n;
    public Jvs jvs;
    public Map<String,String> kvs;
    public String v;

    public PushItem() {
    }

    public PushItem(String v) {
        this.v = v;
    }

    public PushItem(String id18n, String v) {
        this.id18n = id18n;
        this.v = v;
    }
    /** Users referenced by a push template: the main user and further named users. */
    public static class Jvs {
        private JvsUser name;
        private List<JvsUser> uname;

        public JvsUser getNameData() {
            return name;
        }

        public List<JvsUser> getUnameData() {
            return uname;
        }
    }
}
