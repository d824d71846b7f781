// Stand-in for the China Mobile (CMCC) one-tap login SDK (com.cmic.gen.sdk, not in any public registry).
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface GenLoginClickListener {
    void onLoginClickStart(Context context, JSONObject jsonObject);

    void onLoginClickComplete(Context context, JSONObject jsonObject);
}
