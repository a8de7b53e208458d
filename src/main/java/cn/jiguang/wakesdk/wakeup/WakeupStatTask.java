/*
 * Reports wakeup statistics as a Runnable. It first needs an app key, a non-zero uid and a token.
 * It then sends a GET request with device details as query parameters and authorization headers.
 * When the JSON reply carries a non-negative app_wakeup_stat, it records the report and applies
 * the wakeup permission parsed from the reply. Config.finishStatTask runs on every exit path.
 */
package cn.jiguang.wakesdk.wakeup;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.wakesdk.crypto.ByteEncryptor;
import cn.jiguang.wakesdk.config.ConfigStore;
import cn.jiguang.wakesdk.history.HttpClient;
import cn.jiguang.wakesdk.history.StatReporter;
import cn.jiguang.wakesdk.http.UrlParamsEncoder;
import cn.jiguang.wakesdk.utils.AppInfo;
import cn.jiguang.wakesdk.utils.WakeStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class WakeupStatTask implements Runnable {
    final Config reporter;
    private Context context;

    public WakeupStatTask(Config config, Context context) {
        this.reporter = config;
        this.context = context;
    }

    @Override
    public final void run() {
        // Each early return below still reaches the finally block, so the task is always marked
        // finished.
        try {
            String appKey = AppInfo.getAppKey(context);
            if (Config.isEmpty(appKey)) {
                return;
            }
            long uid = ConfigStore.getUid();
            String token = ConfigStore.getToken();
            // A uid of 0 or an empty token stops the report before any request is made.
            if (uid == 0 || Config.isEmpty(token)) {
                return;
            }
            String baseUrl = this.reporter.statUrl;
            Map hashMap = new HashMap();
            HashMap<String, String> hashMap2 = new HashMap<>();
            String manufacturer = Build.MANUFACTURER;
            hashMap2.put("appkey", appKey);
            hashMap2.put("uid", String.valueOf(uid));
            if (!Config.isEmpty(manufacturer)) {
                hashMap2.put("manufacturer", manufacturer);
            }
            manufacturer = Build.MODEL;
            if (!Config.isEmpty(manufacturer)) {
                hashMap2.put("model", manufacturer);
            }
            // A null or empty statUrl leaves only the query part in the URL.
            StringBuilder stringBuilder = new StringBuilder(TextUtils.isEmpty(baseUrl) ? "" : baseUrl);
            baseUrl = UrlParamsEncoder.encode(hashMap2);
            // The '?' is added only when the encoder returns a non-empty string, so the URL never
            // ends in a bare '?'.
            if (!TextUtils.isEmpty(baseUrl)) {
                stringBuilder.append("?").append(baseUrl);
            }
            baseUrl = stringBuilder.toString();
            hashMap.put("Content-Type", "text/plain");
            hashMap.put("Accept", "application/json");
            hashMap.put("X-Http-Platform", "android");
            hashMap.put("X-Http-Appkey", appKey);
            String auth = StatReporter.encode(ByteEncryptor.encrypt("".getBytes("utf-8")));
            // Without an Authorization value the request is not sent.
            if (Config.isEmpty(auth)) {
                return;
            }
            hashMap.put("Authorization", "Basic ".concat(String.valueOf(auth)));
            hashMap.put("Charset", "UTF-8");
            String response = HttpClient.get(this.context, baseUrl, hashMap, false, null);
            if (Config.isEmpty(response)) {
                return;
            }
            // optInt returns -1 when the key is missing, so only replies that carry the field with
            // a value of 0 or more count as a successful report.
            if (new JSONObject(response).optInt("app_wakeup_stat", -1) >= 0) {
                ConfigStore.onWakeupStatReported();
                Config.onStatUpdated();
                WakeConfig wakeConfig = Config.parseWakeConfig(response);
                // A null result from parseWakeConfig leaves the stored wakeup permission
                // unchanged.
                if (wakeConfig != null) {
                    boolean isWakeupAllowed = wakeConfig.isWakeupAllowed();
                    WakeStatus.setWakeupAllowed(context, isWakeupAllowed);
                }
            }
        } catch (Throwable e) {
            // Failures are ignored; the task is finished either way.
        } finally {
            Config.finishStatTask();
        }
    }
}
