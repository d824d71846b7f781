/*
 * Holds one file and on build hands it, with the inherited url and headers, to a PostFileRequest
 * that yields the RequestCall.
 */
package com.zalmevel.app.network.builder;

import com.zalmevel.app.network.request.PostFileRequest;
import com.zalmevel.app.network.request.RequestCall;

import java.io.File;

import okhttp3.MediaType;

/**
 * A POST whose body is one file.
 */
public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {
    /**
     * Every file is sent with this one generic type, whatever its content.
     */
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private File file;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostFileRequest(url, headers, file, MEDIA_TYPE_STREAM, 0).build();
    }
}
