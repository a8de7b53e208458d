/*
 * Holds the settings for one outgoing HTTP request (target URL, headers, optional params and body,
 * behaviour flags and timeouts), which same-package code fills in before sending.
 */
package cn.jiguang.wakesdk.http;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

public final class HttpRequest {
    Object body;
    boolean debug;
    boolean followRedirects;
    boolean gzip;
    Map<String, String> headers;
    HostnameVerifier hostnameVerifier;
    boolean keepAlive;
    Map<String, String> params;
    String url;
    boolean useCache;
    boolean verifySsl;
    HttpCallback callback;
    boolean retryOnFailure = false;
    /**
     * Both timeouts start at -1 and keep that value until package code assigns them.
     */
    int connectTimeout = -1;
    int readTimeout = -1;

    public HttpRequest(String url) {
        this.gzip = true;
        this.debug = false;
        this.url = url;
        this.headers = new HashMap<>();
    }

    public final void addHeader(String name, String value) {
        this.headers.put(name, value);
    }
}
