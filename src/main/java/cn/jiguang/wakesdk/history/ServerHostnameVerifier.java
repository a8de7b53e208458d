/*
 * Accepts a TLS hostname only when it is non-empty and contains the fixed host string, and then
 * only if the platform's default hostname verifier also accepts it.
 */
package cn.jiguang.wakesdk.history;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 自定义Host验证
 */
public final class ServerHostnameVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        if (TextUtils.isEmpty(hostname)) {
            return false;
        }
        if (hostname.contains("service-host.example")) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
        return false;
    }
}
