package com.zalmevel.app.network.callback;

/**
 * One item of a request with progress: either a progress step (bytes done of total) or the
 * parsed result, which marks the request complete.
 */
public class ProgressResult<T> {
    private long progress;
    private long total;
    private T data;
    private boolean complete;

    public ProgressResult(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public ProgressResult(T data) {
        this.data = data;
        this.complete = true;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    public T getData() {
        return data;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
