/*
 * Adapts Retrofit's Callback to split HTTP outcomes: a successful response goes to onSuccess, and
 * any other status becomes onFailure carrying the status message. The progress body wrappers
 * report byte counts through onProgress.
 */
package com.duowan.yytv.plugin.temp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文件下载回调
 */

public abstract class DownloadCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onFailure(call, new Throwable(response.message()));
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    /**
     * 下载进度回调
     *
     * @param contentLength 文件全长
     * @param progress      当前写入长度
     */
    public abstract void onProgress(long contentLength, long progress);
}
