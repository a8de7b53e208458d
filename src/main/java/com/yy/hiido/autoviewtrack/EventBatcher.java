/*
 * Collects EventItem records in memory and uploads them in groups. add appends under the batcher's
 * lock; once batchSize items are waiting, it hands the whole list to sendBatch and starts a new
 * one. flush does the same for any non-empty remainder. sendBatch then runs on TaskExecutor: it
 * turns the items into JSON and wraps them in a body of app and device fields. It then gzips,
 * Base64-encodes and URL-encodes the result and sends it through RequestSender as a form string.
 */
package com.yy.hiido.autoviewtrack;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.yy.hiidostatis.defs.controller.RequestSender;
import com.yy.hiidostatis.defs.obj.Act;
import com.yy.hiidostatis.defs.obj.EventItem;
import com.yy.hiidostatis.inner.implementation.ProtocolUtil;
import com.yy.hiidostatis.inner.util.cipher.Base64Encoder;
import com.yy.hiidostatis.inner.util.hdid.DeviceIdProvider;
import com.yy.hiidostatis.inner.util.DeviceInfo;
import com.yy.hiidostatis.inner.util.TaskExecutor;
import com.yy.hiidostatis.inner.util.ServerClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件batch提交的类
 */
public class EventBatcher {
    private Context context;
    private AtomicInteger counter = new AtomicInteger(0);
    /**
     * Number of waiting items that triggers an upload; with 0 or 1, every add sends at once.
     */
    public int batchSize;
    private RequestSender httpSender;
    /**
     * Passed as the timeout to every httpSender.send call.
     */
    private long timeoutMs;
    private String appKey;
    private String appVersion;
    private String sdkVersion;
    /**
     * Events waiting for upload; replaced with a fresh list each time a batch is handed off, so
     * it is guarded by this batcher and not by the list.
     */
    private List<EventItem> pending;
    private String osVersion;

    public EventBatcher(Context context, int batchSize, RequestSender httpSender, long timeoutMs, String appKey, String appVersion,
                        String sdkVersion) {
        this.batchSize = batchSize;
        this.httpSender = httpSender;
        this.timeoutMs = timeoutMs;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.context = context;
        this.sdkVersion = sdkVersion;
        pending = new ArrayList<EventItem>(batchSize);
    }


    /**
     * The batch is sent after leaving the lock, so callers hold it only for the list swap and not
     * for the upload work. E.g. with batchSize 10, the tenth add sends items one to ten and leaves
     * an empty list behind.
     */
    public void add(EventItem item) {
        List<EventItem> runningBatch = null;
        synchronized (this) {
            pending.add(item);
            if (pending.size() >= batchSize) {
                runningBatch = pending;
                pending = new ArrayList<EventItem>(batchSize);
            }
        }
        if (null != runningBatch) {
            sendBatch(runningBatch);
        }
    }

    public void sendBatch(final List<EventItem> events) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONArray items = new JSONArray();
                // Items whose toJson returns null are left out; if none remain, nothing is sent.
                for (EventItem item : events) {
                    JSONObject json = item.toJson();
                    if (null != json) {
                        items.put(json);
                    }
                }
                if (items.length() == 0) {
                    return;
                }
                String json = buildPayload(items);
                if (null == json) {
                    return;
                }
                Log.i("content",json);
                // The body is gzipped, then Base64- and URL-encoded so it fits in one form value.
                byte[] gzipedBytes = gzipCompress(json);
                String base64 = Base64Encoder.encode(gzipedBytes);
                try {
                    String value = URLEncoder.encode(base64, "utf-8");
                    // The outer request reads the server clock again and signs its own act,
                    // MBSDK_GZIP_BATCH, with ProtocolUtil.buildKey, apart from the key inside the
                    // body.
                    String time = String.valueOf(ServerClock.currentTime());
                    String key = URLEncoder.encode(ProtocolUtil.buildKey(Act.MBSDK_GZIP_BATCH.toString(), time), "utf-8");

                    String params = String.format("appkey=%s&act=%s&time=%s&key=%s&gzip=%s", appKey,
                            Act.MBSDK_GZIP_BATCH.toString(),
                            time, key, value);
                    httpSender.send(params, timeoutMs);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    //won't happen
                }
            }
        });
    }

    /**
     * Returns the UTF-8 bytes of json in gzip format, or null when encoding or writing fails.
     */
    private byte[] gzipCompress(String json) {
        ByteArrayOutputStream os = null;
        GZIPOutputStream zip = null;
        try {
            byte[] source = json.getBytes("utf-8");
            os = new ByteArrayOutputStream(source.length);
            zip = new GZIPOutputStream(os);
            zip.write(source, 0, source.length);
            // Closing the gzip stream before toByteArray writes its trailer, so the bytes form a
            // complete stream; zip is then nulled so that finally does not close it twice.
            zip.close();
            zip = null;
            return os.toByteArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds the JSON body around items, signed with a key from MBSDK_USER_ACTION and the current
     * server time. It adds app, SDK and OS versions, model, network types and device identifiers.
     * Any Throwable gives null, and the batch is dropped.
     */
    private String buildPayload(JSONArray items) {
        try {
            JSONObject body = new JSONObject();
            String time = String.valueOf(ServerClock.currentTime());
            String eventId=Act.MBSDK_USER_ACTION.toString();
            body.put("act", eventId);
            body.put("time", time);
            body.put("key", ProtocolUtil.buildKey(eventId, time));
            body.put("appkey", appKey);
            body.put("ver", nullToEmpty(appVersion));
            body.put("sdkver", nullToEmpty(sdkVersion));
            body.put("sys", 2);
            // The OS version is looked up once and reused by later payloads.
            if (null == osVersion) {
                osVersion = DeviceInfo.getOsVersion();
            }
            body.put("osver", nullToEmpty(osVersion));
            body.put("model", nullToEmpty(Build.MODEL));
            body.put("net", DeviceInfo.getNetworkType(context));
            body.put("ntm", DeviceInfo.getMobileNetworkType(context));
            body.put("hdid", DeviceIdProvider.getHdid(context));
            body.put("imei", ProtocolUtil.getImei(context));
            body.put("mac", ProtocolUtil.getMac(context));
            body.put("sjp", DeviceInfo.getSjp(context));
            body.put("items", items);
            return body.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends whatever is waiting, even fewer than batchSize items; an empty list sends nothing.
     */
    public void flush() {
        List<EventItem> runningBatch = null;
        synchronized (this) {
            if (pending.size() > 0) {
                runningBatch = pending;
                pending = new ArrayList<EventItem>(batchSize);
            }
        }
        if (null != runningBatch) {
            sendBatch(runningBatch);
        }
    }

    /**
     * Keeps a null string from becoming a missing key, since org.json's put with a null value
     * removes the key.
     */
    private String nullToEmpty(String value) {
        return null != value ? value : "";
    }

}
