/*
 * Wraps an OkHttp request body so that bytes written while sending it are counted and reported to
 * a DownloadCallback's onProgress. Length and content type come from the wrapped body. writeTo
 * puts a counting sink over the transport sink, lets the wrapped body write through it, then
 * flushes.
 */
package com.duowan.yytv.plugin.temp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * okhttp3的文件写入回调
 */

public final class ProgressRequestBody<T> extends RequestBody {

    private RequestBody delegate;
    private DownloadCallback<T> callback;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, DownloadCallback<T> listener) {
        this.delegate = requestBody;
        this.callback = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }


    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink origin) throws IOException {
        // A new counting sink is built on each writeTo, so a repeated write starts its count again
        // at zero.
        bufferedSink = Okio.buffer(countingSink(origin));
        delegate.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink countingSink(Sink sink) {
        return new ForwardingSink(sink) {
            long totalBytes = 0;
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // contentLength is read on the first write; if it returns 0, it is read again on
                // each later write until it returns something else.
                if (totalBytes == 0) {
                    totalBytes = contentLength();
                }
                bytesWritten += byteCount;
                callback.onProgress(totalBytes, bytesWritten);
            }
        };
    }
}
