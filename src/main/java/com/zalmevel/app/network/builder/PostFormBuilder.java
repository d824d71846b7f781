/*
 * Gathers form fields and file parts, then builds a PostFormRequest from them and the inherited
 * url and headers.
 */
package com.zalmevel.app.network.builder;

import com.zalmevel.app.network.request.PostFormRequest;
import com.zalmevel.app.network.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form POST; with files it is sent as multipart/form-data.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<PostFormRequest.FileInput> files = new ArrayList<>();

    public PostFormBuilder addParams(String key, String val) {
        // Insertion order is kept; adding a key again replaces its value but keeps its first
        // position.
        params.put(key, val);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        // A list, so one field name may carry several files.
        files.add(new PostFormRequest.FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        // The collections are copied, so adding to this builder later does not change a request
        // already built.
        return new PostFormRequest(url, new LinkedHashMap<>(params), headers, new ArrayList<>(files), 0).build();
    }
}
