/*
 * Wraps a map as URL-encoded JSON in form parameters and hands them, with a fixed app id, to an
 * injected sender that passes its response to the caller's callback.
 */
package com.yy.small.pluginmanager.http;

import com.yy.small.pluginmanager.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PluginHttpClient {
    private static final String logTag = "PluginHttpClient";
    private final HttpContracts.RequestSender requester;
    private final String appId;

    public PluginHttpClient(HttpContracts.RequestSender requester, String appId) {
        this.requester = requester;
        this.appId = appId;
    }

    public void postJson(String urlString, Map<String, Object> jsonContent, HttpContracts.ResponseCallback callback) {
        // The map becomes a JSON object and is URL-encoded as UTF-8, so {"a":1} is sent as
        // %7B%22a%22%3A1%7D.
        JSONObject json = new JSONObject(jsonContent);
        String sourceStr = "";
        try {
            sourceStr = URLEncoder.encode(json.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(logTag, "url encode failed");
            // Returning here means no request is sent and the callback is never invoked.
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("sign", "xxx");
        params.put("data", sourceStr);
        requester.send(urlString, params, callback);
    }
}
