/*
 * Wraps an OkHttp response body so that reading its stream reports download percentage for one URL
 * to the ProgressListener registered under that URL in ProgressManager.LISTENER_MAP. Type and
 * length calls pass straight to the wrapped body, while source() wraps the wrapped body's source
 * once in a counting ForwardingSource. Each read adds to a running byte total, turns it into a
 * whole percentage, and notifies only when that percentage changes. After a complete report the
 * listener is dropped.
 */
package com.zalmevel.app.glide.progress;

import com.zalmevel.app.util.log.AppLog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
  private static final String TAG = "ProgressResponseBody";

  private final String url;
  private ResponseBody responseBody;
  private BufferedSource bufferedSource;
  private ProgressListener listener;

  public ProgressResponseBody(String url, ResponseBody responseBody) {
    this.url = url;
    this.responseBody = responseBody;
    // The listener is looked up once, here. A listener registered after this body is built is
    // never called, and with none registered reads still pass through but nothing is reported.
    this.listener = ProgressManager.LISTENER_MAP.get(url);
  }

  @Override public MediaType contentType() {
    return responseBody.contentType();
  }

  @Override public long contentLength() {
    return responseBody.contentLength();
  }

  @Override public BufferedSource source() {
    // Cached so that repeated source() calls share one wrapper and one running byte count.
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(new ProgressSource(responseBody.source()));
    }
    return bufferedSource;
  }

  private class ProgressSource extends ForwardingSource {
    long totalBytesRead = 0;
    /**
     * Starts at 0, so a first read that still computes 0% is not reported.
     */
    int currentProgress;
    ProgressSource(Source source) {
      super(source);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
      long bytesRead = super.read(sink, byteCount);
      // Read on every call; with an unknown length (-1) no percentage is computed until the end of
      // the stream.
      long fullLength = responseBody.contentLength();
      if (bytesRead == -1) {
        // At end of stream with a known length, the total is set to that length so the final
        // percentage comes out as exactly 100.
        if (fullLength >= 0) {
          totalBytesRead = fullLength;
        }
      } else {
        totalBytesRead += bytesRead;
      }
      // Example: a length of 2000 with 500 bytes read gives 25. With an unknown length the value
      // stays at the last percentage until the end-of-stream read gives 100.
      int progress = fullLength < 0
          ? (bytesRead == -1 ? 100 : currentProgress)
          : (int) (100f * totalBytesRead / fullLength);
      if (listener != null && progress != currentProgress) {
        // Complete either at end of stream or once the count reaches a known length, which can
        // happen on the read before end of stream.
        boolean isComplete = bytesRead == -1 || totalBytesRead == fullLength;
        listener.onProgress(url, isComplete, progress, totalBytesRead, fullLength);
        AppLog.d(TAG, "isComplete " + isComplete + ",download progress is " + progress + " totalBytesRead " + totalBytesRead + " fullLength " + fullLength);
        // Cleared so the later end-of-stream read does not report completion a second time.
        if (isComplete) {
          listener = null;
        }
      }
      currentProgress = progress;
      return bytesRead;
    }
  }
}
