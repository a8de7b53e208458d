/*
 * Collects analytics events and reports them to a fixed collector URL, keeping unsent events in a
 * JSON cache file in app-private storage. The public report methods queue a CacheFlushTask on one
 * single-thread executor, and for non-empty input a ReportBatchTask too, so that work runs in
 * submission order off the caller's thread. sendReport instead posts on the caller's thread.
 * pendingCache is the in-memory copy of the cache file, and each cache write sets it and rewrites
 * the file. An app key and a non-zero uid must be known before anything is sent.
 */
package cn.jiguang.wakesdk.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import cn.jiguang.wakesdk.common.ByteEncryptor;
import cn.jiguang.wakesdk.common.Logger;
import cn.jiguang.wakesdk.core.ConfigStore;
import cn.jiguang.wakesdk.http.UrlParamsEncoder;
import cn.jiguang.wakesdk.app.AppInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatReporter {
    private static final String CACHE_FILE = "jwake_stat_cache_history.json";
    static final String REPORT_URL = "https://collector.example/v2/report";

    /**
     * There is only one worker thread, so a flush queued before a batch task runs first. Uploads
     * queued by a batch task run after any work already waiting.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * CacheFlushTask loads this lazily, each cache write sets it, and clearing the cache sets it
     * back to null.
     */
    public static JSONObject pendingCache;

    /**
     * Fills payload with the fields every report carries and returns false when the app key is
     * empty or the uid is 0. platform is written before these checks, so a false result can still
     * leave payload changed. Channel and app version are optional and only logged when missing.
     */
    static boolean wrapContainerInfo(JSONObject payload, Context context) throws JSONException {
        payload.put("platform", "a");

        String appKey = AppInfo.getAppKey(context);
        if (TextUtils.isEmpty(appKey)) {
            return false;
        }

        long uid = ConfigStore.getUid();
        if (uid == 0) {
            return false;
        }

        payload.put("uid", uid);
        payload.put("app_key", appKey);

        payload.put("core_sdk_ver", "awake-2.2.0");

        payload.put("statistics_sdk_ver", "");

        payload.put("share_sdk_ver", "");

        payload.put("sdk_ver", "");

        String channel = AppInfo.getChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            payload.put("channel", channel);
        } else {
            Logger.log("ReportUtils","miss channel when wrap container info,but continue report...");
        }

        if (!TextUtils.isEmpty(ByteEncryptor.getAppVersion(context))) {
            payload.put("app_version", ByteEncryptor.getAppVersion(context));
        } else {
            Logger.log("ReportUtils","miss app version when wrap container info,but continue report...");
        }

        return true;
    }

    /**
     * Rewrites the cache to hold the non-null events of every batch in list order. With an empty
     * list, clearCache deletes the file, but the steps below still write merged with an empty
     * content array, so the file exists again afterwards.
     */
    static void saveCache(Context c, JSONObject merged, ArrayList<JSONArray> batches) {
        JSONArray content = new JSONArray();
        if (batches.size() <= 0) {
            clearCache(c);
        } else {
            for (int i = 0; i < batches.size(); i++) {
                JSONArray arr = batches.get(i);
                for (int j = 0; j < arr.length(); j++) {
                    if (arr.optJSONObject(j) != null) {
                        content.put(arr.optJSONObject(j));
                    }
                }
            }
        }

        try {
            merged.put("content", content);
        } catch (JSONException e) {

        }
        pendingCache = merged;
        synchronized (CACHE_FILE) {
            writeJsonFile(c, CACHE_FILE, merged);
        }
    }

    /**
     * Stores obj as the whole cache, in memory and on disk, replacing what was there.
     */
    static void persistCache(Context c, JSONObject obj) {
        pendingCache = obj;
        synchronized (CACHE_FILE) {
            writeJsonFile(c, CACHE_FILE, obj);
        }
    }

    /**
     * Drops the in-memory copy and deletes the file; a failed delete is ignored.
     */
    private static void clearCache(Context c) {
        pendingCache = null;
        try {
            c.deleteFile(CACHE_FILE);

        } catch (Exception e) {

        }
    }

    /**
     * Takes a finished batch out of the cache. When batches holds one entry the cache is cleared
     * outright. Otherwise the batch is removed from batches and the cache is rebuilt from the
     * batches left, so a later flush sends only those. A null batch changes nothing.
     */
    static void removeSentBatch(Context c, JSONObject merged, JSONArray batch, ArrayList<JSONArray> batches) {
        if (batches.size() == 1) {
            clearCache(c);

        } else if (batch == null) {

        } else if (batches.size() > 1) {
            batches.remove(batch);
            JSONArray content = new JSONArray();
            for (int ii = 0; ii < batches.size(); ii++) {
                JSONArray arr = batches.get(ii);
                for (int jj = 0; jj < arr.length(); jj++) {
                    if (arr.optJSONObject(jj) != null) {
                        content.put(arr.optJSONObject(jj));
                    }
                }
            }

            try {
                merged.put("content", content);
            } catch (JSONException e) {

            }
            pendingCache = merged;
            writeJsonFile(c, CACHE_FILE, merged);
        }
    }

    // Splits the cached events, newest first, into batches of up to 40 KB each;
    // stops once the total exceeds 200 KB.
    static ArrayList<JSONArray> splitIntoBatches(JSONArray content) {
        ArrayList<JSONArray> batches = new ArrayList<JSONArray>();
        JSONArray batch = new JSONArray();
        int totalSize = 0;
        int batchSize = 0;
        int itemSize = 0;
        if (content != null && content.length() > 0) {
            for (int i = content.length() - 1; i >= 0; i--) {
                JSONObject item = content.optJSONObject(i);
                if (null != item) {

                    try {
                        itemSize = item.toString().getBytes("utf-8").length;
                        int sum = totalSize + itemSize;
                        if (sum <= 200 * 1024) {
                            totalSize += itemSize;
                            // Example: events of 30 KB and then 15 KB give [30] and [15], since 30
                            // + 15 > 40. If the first event alone is over 40 KB, an empty batch is
                            // added ahead of it, which CacheFlushTask skips.
                            if (batchSize + itemSize > 40 * 1024) {
                                try {
                                    batches.add(batch);
                                    batch = new JSONArray();
                                    batch.put(item);

                                } catch (Exception e) {
                                }
                                batchSize = itemSize;
                            } else {
                                batch.put(item);
                                batchSize += itemSize;
                            }
                        } else {
                            // The event that crosses 200 KB still goes into the current batch, so
                            // the total can pass 200 KB by one event.
                            batch.put(item);
                            batches.add(batch);
                            return batches;
                        }
                    } catch (Exception e) {

                    }
                }
            }

            if (batch.length() > 0) {
                batches.add(batch);
            }
        }
        return batches;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds the body sent to the server: the events under content, plus the container fields
     * copied in by JsonUtils.mergeJson.
     */
    static JSONObject buildPayload(JSONArray content, JSONObject container) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("content", content);
        } catch (JSONException e) {
        }

        JsonUtils.mergeJson(payload, container);

        return payload;
    }


    /**
     * Runs on each report call: it starts HistoryManager's history processing and queues a pass
     * over the cache file.
     */
    private static void scheduleFlush(Context cxt) {

        HistoryManager.processHistoryAsync(cxt);
        executor.execute(new CacheFlushTask(cxt));
    }

    /**
     * Input counts as empty when it is null, has no items or holds one empty object. The flush is
     * queued either way, so calls with nothing new still retry cached events.
     */
    private static void submitReport(Context cxt, JSONArray content, boolean prior) {
        int len = (content != null) ? content.length() : 0;

        boolean empty = (len == 0);

        if (!empty && len == 1) {
            JSONObject single = content.optJSONObject(0);
            if (single == null || single.length() == 0) {
                empty = true;
            }
        }

        scheduleFlush(cxt);

        if (!empty) {
            // The third ReportBatchTask argument is its sizeLimited flag, so only reportSplit gets
            // the 40 KB and 200 KB limits.
            executor.submit(new ReportBatchTask(cxt, content, prior));
        }
    }

    /**
     * Splits events for ReportBatchTask, starting from the last one. With useLimits each part
     * stays within 40 KB and the total within 200 KB. The event that would pass 200 KB is left out
     * together with all earlier ones, and an event that cannot be measured is skipped. Without
     * limits every non-empty event goes into one part. Empty parts are never returned.
     */
    static ArrayList<JSONArray> splitBySize(JSONArray content, boolean useLimits) {
        ArrayList<JSONArray> batches = new ArrayList<JSONArray>();
        if (content != null) {
            if (content.length() == 0) {
                return batches;
            }
        } else {
            return batches;
        }

        JSONArray batch = new JSONArray();
        int totalSize = 0;
        int batchSize = 0;
        for (int i = content.length() - 1; i >= 0; i--) {
            JSONObject item = content.optJSONObject(i);
            if (item == null || item.length() == 0) {
                continue;
            }
            if (useLimits) {
                try {
                    int itemLen = JsonUtils.byteSize(item);
                    if (totalSize + itemLen > 200 * 1024) {
                        break;
                    }
                    totalSize += itemLen;
                    if (batchSize + itemLen > 40 * 1024) {
                        if (batch.length() > 0) {
                            batches.add(batch);
                        }
                        batch = new JSONArray();
                        batchSize = itemLen;
                    } else {
                        batchSize += itemLen;
                    }
                    batch.put(item);
                } catch (Exception ex) {
                    continue;
                }
            } else {
                batch.put(item);
            }
        }

        if (batch.length() > 0) {
            batches.add(batch);
        }

        return batches;
    }


    /**
     * Adds the current time and the type to body itself, or to a new object when body is null, and
     * returns it. A JSON error leaves the fields unset.
     */
    public static JSONObject withTimeAndType(JSONObject body, String type) {
        JSONObject obj = (body != null) ? body : new JSONObject();
        try {
            obj.put("itime", ConfigStore.getCurrentTime());
            obj.put("type", type);
        } catch (JSONException e) {

        }
        return obj;
    }


    public static void report(Context cxt, JSONObject single) {
        JSONArray content = new JSONArray().put(single);
        submitReport(cxt, content, false);
    }

    public static void reportArray(Context cxt, JSONArray content) {
        submitReport(cxt, content, false);
    }

    public static void reportSplit(Context cxt, JSONArray content) {
        submitReport(cxt, content, true);
    }

    /**
     * Posts at once on the calling thread, not through the executor.
     */
    public static void reportWithCallback(final Context cxt, final JSONObject report,
                                          final ReportCallback cb) {
        sendReport(cxt, report, cb);
    }


    /**
     * The digest of the uid, the digest of the stored secret and strKey joined in that order
     * becomes the sign, and 'uid:sign' is returned as URL-safe Base64. For uid 12 the encoded text
     * is '12:' followed by the sign. The result is null when strKey is null, the uid is 0, the
     * sign is empty or encoding fails.
     */
    public static String encodeSignature(String strKey) {
        if (strKey == null) {
            return null;
        }
        long uid = ConfigStore.getUid();
        if (uid == 0) {
            return null;
        }
        String signSource = uid + ByteEncryptor.digest(ConfigStore.getSecret())
                + strKey;
        String sign = ByteEncryptor.digest(signSource);
        if (TextUtils.isEmpty(sign)) {
            return null;
        }
        String signature = uid + ":" + sign;
        try {
            // No line breaks, and '-' and '_' replace '+' and '/'.
            return Base64.encodeToString(signature.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false without writing for an empty file name or empty JSON text; otherwise returns
     * the result of writeFile.
     */
    public static boolean writeJsonFile(Context c, String filename, JSONObject obj) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        String jsonStr = obj.toString();
        if (TextUtils.isEmpty(jsonStr)) {

            return false;
        }
        return writeFile(c, filename, jsonStr);
    }

    public static boolean writeFile(Context c, String filename, String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file, so each write stores the whole cache.
            fos = c.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(content.getBytes("utf-8"));
        } catch (FileNotFoundException e) {

            return false;
        } catch (UnsupportedEncodingException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (NullPointerException e) {

            return false;
        } finally {
            closeQuietly(fos);
        }
        return true;
    }

    /**
     * Returns the file's text trimmed of whitespace. It returns null for a null context, an empty
     * name, a missing or unreadable file, or blank text.
     */
    public static String readFile(Context context, String filename) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(filename)) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            try {
                String content = new String(buf, "utf-8").trim();
                if (TextUtils.isEmpty(content)) {
                    return null;
                }
                return content;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            closeQuietly(fis);
        }
        return null;
    }

    /**
     * Returns null when the name is empty, the file is missing or blank, or its text is not a
     * valid JSON object.
     */
    public static JSONObject readJsonFile(Context c, String filename) {
        JSONObject ret = null;
        int nameLen = filename.length();
        if (nameLen <= 0) {
            return null;
        }
        try {
            String fileContent = readFile(c, filename);
            if (TextUtils.isEmpty(fileContent)) {

                return null;
            }
            ret = new JSONObject(fileContent.trim());
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Non-empty content is wrapped as a one-event payload and posted synchronously. cb gets the
     * post's result code, or -1 when container info is missing. An exception skips the callback. A
     * cache flush is queued afterwards in every case, even for empty content.
     */
    public static void sendReport(Context cxt, JSONObject content, ReportCallback cb) {
        try {
            if (content != null && content.length() > 0) {

                JSONObject container = buildContainerInfo(cxt);
                if (container == null) {
                    if (cb != null) {
                        cb.onResult(-1);
                    }
                } else {
                    JSONArray a = new JSONArray();
                    a.put(content);
                    JSONObject obj = buildPayload(a, container);
                    int ret = postReport(cxt, obj, null);
                    if (cb != null) {
                        cb.onResult(ret);
                    }
                }
            }
        } catch (Exception e) {

        }
        scheduleFlush(cxt);
    }

    public static JSONObject buildContainerInfo(Context cxt) {
        JSONObject container = null;
        try {
            JSONObject c = new JSONObject();
            if (wrapContainerInfo(c, cxt)) {
                container = c;
            }
        } catch (Exception e) {
        }
        return container;
    }

    /**
     * Maps the outcome to the codes used here. A null or empty obj, or an unlisted post code,
     * gives -1. A URL that is not http or https gives -2, and so do post codes -1 and -3, since
     * case -1 falls through. Post code 0 gives 0, after tempFile is deleted.
     */
    public static int postReport(Context cxt, JSONObject obj, File tempFile) {
        if (obj == null) {
            return -1;

        } else if (obj.length() == 0) {
            return -1;
        } else {
            boolean isHttps = !TextUtils.isEmpty(REPORT_URL) && (URLUtil.isHttpsUrl(REPORT_URL) || URLUtil.isHttpUrl(REPORT_URL));
            if (!isHttps) {

                return -2;
            }
            int code = UrlParamsEncoder.post(REPORT_URL, obj.toString(), cxt, 3).code;
            switch (code) {
                case -1:

                case -3:
                    return -2;
                case 0:

                    FileUtils.deleteFile(tempFile);
                    return 0;
                default:
                    return -1;
            }
        }
    }

    /**
     * Size limit for a history folder: 500 KB for names ending in prior, and 1 MB for anything
     * else.
     */
    public static long maxSizeFor(String suffix) {
        long limit = 1024 * 1024;
        if (suffix.endsWith("prior")) {
            limit = 500 * 1024;
        } else if (suffix.endsWith("normal")) {
            limit = 1024 * 1024;
        }
        return limit;
    }

}
