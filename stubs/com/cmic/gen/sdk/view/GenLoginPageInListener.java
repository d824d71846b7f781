// Stand-in for the China Mobile (CMCC) one-tap login SDK (com.cmic.gen.sdk, not in any public registry).
package com.cmic.gen.sdk.view;

import org.json.JSONObject;

public interface GenLoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject jsonObject);
}
