/*
 * Builds a POST from form fields and optional file attachments. With no files, every parameter
 * goes into a url-encoded FormBody; with files, the parameters and files become parts of one
 * multipart/form-data body, each file typed by its name. wrapRequestBody reports upload progress
 * through the delivery executor, and getPostRequestStr renders the same parameters as JSON.
 */
package com.zalmevel.app.network.request;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.Callback;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * A form POST: url-encoded fields, or multipart when files are added. Upload progress goes to the
 * callback's inProgress on the main thread.
 */
public class PostFormRequest extends OkHttpRequest {
    private final List<FileInput> files;

    public PostFormRequest(String url, Map<String, String> params, Map<String, String> headers, List<FileInput> files, int id) {
        super(url, params, headers, id);
        this.files = files;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // A null list and an empty one both select the url-encoded form. Adding even one FileInput
        // switches the whole body to multipart.
        if (files == null || files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is sent as an empty field rather than dropped, so its key still
                // reaches the server.
                builder.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        for (FileInput fileInput : files) {
            // The part's content type is guessed from the file name, not from the file's bytes.
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileInput.filename)), fileInput.file);
            // key is the form field the file arrives under; filename is the name the server sees
            // for the upload.
            builder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
        }
        return builder.build();
    }

    @Override
    protected RequestBody wrapRequestBody(RequestBody requestBody, final Callback callback) {
        if (callback == null) {
            return requestBody;
        }
        return new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength) {
                EmOkHttp.getInstance().getDelivery().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.inProgress(bytesWritten, contentLength, id);
                    }
                });
            }
        });
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        return builder.post(requestBody).build();
    }

    /**
     * The form fields as a JSON object, for the HAR trace.
     */
    public String getPostRequestStr() {
        return new JSONObject(params).toString();
    }

    private static String guessMimeType(String filename) {
        String type = null;
        try {
            // Any exception from the lookup is swallowed, so a name the lookup cannot handle falls
            // back to application/octet-stream instead of failing the request.
            type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        } catch (Exception ignore) {
        }
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * One attachment: the form field key, the file name that is sent and used to guess the type,
     * and the file whose bytes are uploaded.
     */
    public static class FileInput {
        public final String key;
        public final String filename;
        public final File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
