/*
 * Sends the events saved in the cache file to the report server, one batch at a time. It loads
 * StatReporter.pendingCache from disk when that is null, then splits the cached events into
 * batches. Each batch is wrapped with container info and sent. After each send the cache is
 * rewritten or cleared through StatReporter, so only batches still unsent stay on disk.
 */
package cn.jiguang.wakesdk.history;

import android.content.Context;

import cn.jiguang.wakesdk.common.ByteEncryptor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CacheFlushTask implements Runnable {
    final Context context;

    CacheFlushTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        final JSONObject cachedContent;
        // String literals are interned, so this locks the same object as StatReporter's CACHE_FILE
        // constant.
        synchronized ("jwake_stat_cache_history.json") {
            if (StatReporter.pendingCache == null) {
                StatReporter.pendingCache = StatReporter.readJsonFile(context, "jwake_stat_cache_history.json");
            }
            cachedContent = StatReporter.pendingCache;
        }

        if (cachedContent != null) {
            JSONObject merged = cachedContent != null ? cachedContent : new JSONObject();
            JSONArray content = merged.optJSONArray("content");
            if (content == null) {
                content = new JSONArray();
            }

            try {
                // Keep the cache on disk and stop until reporting is possible.
                if (!ByteEncryptor.isNetworkConnected(context)) {
                    merged.put("content", content);
                    synchronized ("jwake_stat_cache_history.json") {
                        StatReporter.writeJsonFile(context, "jwake_stat_cache_history.json", merged);
                    }
                    return;
                }
            } catch (JSONException e) {
            }

            if (content.length() > 0) {
                ArrayList<JSONArray> batches = StatReporter.splitIntoBatches(content);
                ArrayList<JSONArray> tmp = new ArrayList<JSONArray>();
                // tmp is the list of unsent batches that gets written back, and it shrinks as
                // batches are removed from it while the loop walks batches. Events left out by the
                // 200 KB cap in splitIntoBatches are not in tmp, so a rewrite from tmp drops them.
                tmp.addAll(batches);
                for (int i = 0; i < batches.size(); i++) {
                    JSONArray batch = batches.get(i);
                    if (batch.length() <= 0) {
                        tmp.remove(batch);
                    } else {
                        try {
                            // merged is reused for every batch, so while a batch is being sent,
                            // content holds only that batch.
                            merged.put("content", batch);
                            boolean hasInfo = true;
                            try {
                                hasInfo = StatReporter.wrapContainerInfo(merged, context);
                                if (!hasInfo) {
                                    // Without an app key or uid the loop stops, and merged, whose
                                    // content is now only this batch, is stored as the whole
                                    // cache.
                                    StatReporter.persistCache(context, merged);
                                    break;
                                }
                            } catch (Exception e) {
                                StatReporter.persistCache(context, merged);
                                break;
                            }

                            int httpCode = HttpClient.send(StatReporter.REPORT_URL, context, merged);

                            // On these codes the batch is taken out of the cache. On the next
                            // group the remaining batches are saved for a later pass. Any other
                            // code leaves the cache file as it was.
                            if (httpCode == -5 || httpCode == 200 || httpCode == -3 || httpCode == -2) {
                                StatReporter.removeSentBatch(context, merged, batch, tmp);

                            } else if (httpCode == -1 || httpCode == 500 || httpCode == 429 || httpCode == 404 || httpCode == 401) {
                                StatReporter.saveCache(context, merged, tmp);

                            }
                        } catch (JSONException e) {
                            // A JSON error while preparing the batch also takes it out of the
                            // cache, so it is not sent again.
                            StatReporter.removeSentBatch(context, merged, batch, tmp);
                        }
                    }
                }
            }
        }
    }
}
