/*
 * Decodes the HTTP response body straight into a Bitmap with BitmapFactory, leaving onError and
 * onResponse to subclasses.
 */
package com.zalmevel.app.network.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

/**
 * 回调的是Bitmap类型
 */
public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response, int id, String requestCacheKey, String requestCacheCopy) throws Exception {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
