/*
 * Holds the result of one HTTP exchange, with its status code, its body as text and as bytes, and
 * a header map, and gives a short summary string for logging.
 */
package cn.jiguang.wakesdk.http;

import java.util.HashMap;
import java.util.Map;

public final class HttpResponse {
    String responseBody;
    byte[] responseBytes;
    int responseCode;
    private Map<String, Object> headers;
    private String url;
    private int state;
    private boolean fromCache;
    private boolean success;

    public HttpResponse() {
        // -1 here means no status code has been stored yet.
        this.responseCode = -1;
        this.headers = new HashMap<>();
    }

    public HttpResponse(String url) {
        this.url = url;
        this.state = 0;
        this.fromCache = false;
        this.success = false;
        this.responseCode = -1;
        this.headers = new HashMap<>();
    }

    @Override
    public final String toString() {
        // Only the body and the status code appear in the summary; headers and the URL are left
        // out.
        return "HttpResponse{responseBody='" + this.responseBody + '\'' + ", responseCode=" + this.responseCode + '}';
    }

    public final void setHeader(String name, String value) {
        if (this.headers != null) {
            this.headers.put(name, value);
        }
    }
}
