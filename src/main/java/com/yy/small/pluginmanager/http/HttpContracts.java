/*
 * Callback and sender interfaces: a sender posts string parameters to a URL and later reports the
 * response body, or a status code with error text.
 */
package com.yy.small.pluginmanager.http;

import java.util.Map;

public interface HttpContracts {
    interface ResponseCallback {
        void onSuccess(String content);
        void onFailure(int code, String error);
    }

    interface RequestSender {
        void send(String url, Map<String, String> params, ResponseCallback callback);
    }
}
