/*
 * Retrofit interface for GET requests to a full URL given on each call, with optional query
 * parameters from a map; it returns the raw body.
 */
package com.duowan.yytv.plugin.temp;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 文件下载
 */

public interface PluginDownloadService {
    @GET
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET
    Call<ResponseBody> fetchUrlWithQuery(@Url String url, @QueryMap Map<String, String> props);
}
