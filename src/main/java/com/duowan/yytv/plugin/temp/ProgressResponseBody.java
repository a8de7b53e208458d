/*
 * Wraps an OkHttp response body so that reading it reports progress. Each read through source()
 * adds the returned byte count to a running total and passes that total, with the wrapped body's
 * length, to the DownloadCallback.
 */
package com.duowan.yytv.plugin.temp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * okhttp3的文件下载回调
 */

public final class ProgressResponseBody<T> extends ResponseBody {

    private ResponseBody delegate;
    private DownloadCallback<T> callback;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, DownloadCallback<T> listener) {
        this.delegate = responseBody;
        this.callback = listener;
    }

    @Override
    public BufferedSource source() {
        // The buffered source is created once and cached, so every read shares one counter, and
        // calling source() again does not restart it.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(countingSource(delegate.source()));
        }
        return bufferedSource;
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    private Source countingSource(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReaded = super.read(sink, byteCount);
                // At end of stream read returns -1, which adds nothing, yet onProgress still fires
                // with the unchanged count.
                bytesRead += bytesReaded != -1 ? bytesReaded : 0;
                callback.onProgress(delegate.contentLength(), bytesRead);
                return bytesReaded;
            }
        };
    }
}
