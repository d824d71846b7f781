/*
 * Sets up Glide for the app by replacing its URL loader with an OkHttp-based one and adding SVG
 * support. GlideUrl loads go through an OkHttp client that has the error-response interceptor
 * added. InputStreams can be decoded into SVG, and SVG can be transcoded into PictureDrawable. Any
 * exception during setup is printed and swallowed.
 */
package com.zalmevel.app.network.glide;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.zalmevel.app.glide.error.ErrorResponseIntercaptor;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.log.AppLog;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class WeaverGlideModule extends AppGlideModule{

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        AppLog.i("GateWayTestTTT","registerComponents");
        try {
            Class Url = GlideUrl.class;
            Class is = InputStream.class;
            // The client is built before any registration, so if building it throws, none of the
            // three registrations happen.
            OkHttpClient mOkHttpClient = EmOkHttp.getInstance().getOkHttpClientBuilder().addInterceptor(new ErrorResponseIntercaptor()).build();

            // replace removes Glide's existing GlideUrl-to-InputStream loaders, so network image
            // loads use only this client. append places the SVG decoder after any InputStream
            // decoders already registered.
            registry.replace(Url, is, new OkHttpUrlLoader.Factory(mOkHttpClient))
                    .register(SVG.class,PictureDrawable.class,new SvgDrawableTranscoder())
                    .append(InputStream.class, SVG.class, new SvgDecoder());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
