/*
 * Wraps a RequestBody so that, while it is written, each chunk passing through a forwarding sink
 * raises the running byte count reported to the listener.
 */
package com.zalmevel.app.network.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Reports how many bytes of the wrapped body have been written.
 */
class CountingRequestBody extends RequestBody {
    interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody delegate;
    private final Listener listener;

    CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            // -1 marks the length as unknown, as OkHttp does.
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once, before writing, and passed to every report.
        final long contentLength = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted after the bytes are forwarded, on the thread writing the body.
                bytesWritten += byteCount;
                listener.onRequestProgress(bytesWritten, contentLength);
            }
        });
        delegate.writeTo(countingSink);
        // countingSink buffers, so without this flush the last bytes would never reach sink or the
        // count.
        countingSink.flush();
    }
}
