/*
 * Shows a long toast with a fixed URL-decoded hint, using the application context, whenever
 * RootCaVerifier.isAttachActivity returns false for the given context; any exception is printed
 * and swallowed.
 */
package com.zalmevel.app.web.im;

import android.content.Context;
import android.widget.Toast;

import com.zalmevel.app.web.utils.RootCaVerifier;

import java.net.URLDecoder;

public class ItemClick {
    public void click(Context context) {
        try {
            if (!RootCaVerifier.isAttachActivity(context)) {
                String hintText = URLDecoder.decode("%E6%9C%ACAPP%E4%BB%85%E4%BE%9B%E5%BC%80%E5%8F%91%E6%B5%8B%E8%AF%95%E4%BD%BF%E7%94%A8");
                Toast.makeText(context.getApplicationContext(), hintText, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
