/*
 * Packs any parameter map as URL-encoded JSON into a form together with the app id and a sign
 * field. It then hands the form to the injected RequestSender, which performs the request and
 * calls the callback.
 */
package com.yy.small.pluginmanager.http;

import com.yy.small.pluginmanager.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignedHttpClient {
    private static final String TAG = "PluginHttpClient";
    private final HttpContracts.RequestSender requestSender;
    private final String appId;

    public SignedHttpClient(HttpContracts.RequestSender requestSender, String appId) {
        this.requestSender = requestSender;
        this.appId = appId;
    }

    /**
     * If UTF-8 encoding fails, the method only logs and returns, so nothing is sent and the
     * callback is never called.
     */
    public void postSigned(String url, Map<String, Object> params, HttpContracts.ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject(params);
        String encodedContent;
        try{
            encodedContent = URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.error(TAG, "url encode failed");
            return;
        }

        Map<String, String> sendParams = new HashMap<String, String>();

        sendParams.put("appId", appId);
        sendParams.put("sign", "xxx");
        // Only this value is URL-encoded here; the sender writes form values into the body exactly
        // as given.
        sendParams.put("data", encodedContent);

        requestSender.send(url, sendParams, callback);
    }
}
