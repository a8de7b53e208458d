/*
 * Accepts a TLS hostname only if it is non-empty, contains a fixed domain substring, and also
 * passes the platform's default HttpsURLConnection verifier.
 */
package cn.jiguang.wakesdk.http;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class JpushHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        if (!TextUtils.isEmpty(hostname)) {
            return hostname.contains("jpush.cn") && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
        return false;
    }
}
