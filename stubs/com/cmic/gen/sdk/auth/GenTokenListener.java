// Stand-in for the China Mobile (CMCC) one-tap login SDK (com.cmic.gen.sdk, not in any public registry).
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
