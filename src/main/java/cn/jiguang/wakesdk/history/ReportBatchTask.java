/*
 * Turns a batch of new events into report files and queues their upload. Null and empty events are
 * dropped, and the rest are split by StatReporter.splitBySize. Each part is wrapped with container
 * info and saved as a history file. A FileUploadTask for it is then queued on the same
 * single-thread executor.
 */
package cn.jiguang.wakesdk.history;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReportBatchTask implements Runnable {
    final Context context;
    final JSONArray batch;
    /**
     * The only constructor sets this to false, so files go under the normal folder.
     */
    final boolean prior;
    /**
     * When true, each part stays within 40 KB and all parts together within 200 KB; when false,
     * every event goes into one part.
     */
    final boolean sizeLimited;

    ReportBatchTask(Context context, JSONArray batch, boolean sizeLimited) {
        this.context = context;
        this.batch = batch;
        this.prior = false;
        this.sizeLimited = sizeLimited;
    }

    @Override
    public final void run() {
        JSONArray rawContent = batch;
        File tempFile;
        String type = prior ? "prior" : "normal";
        try {
            JSONArray batchContent = rawContent;
            if (rawContent != null && rawContent.length() != 0) {
                batchContent = new JSONArray();
                for (int i = 0; i < rawContent.length(); i++) {
                    JSONObject item = rawContent.optJSONObject(i);
                    if (item != null && item.length() > 0) {
                        batchContent.put(item);
                    }
                }

            }

            if (batchContent != null && batchContent.length() > 0) {
                JSONObject container = StatReporter.buildContainerInfo(context);
                boolean missingInfo = (container == null);

                ArrayList<JSONArray> batches = StatReporter.splitBySize(batchContent, sizeLimited);

                for (JSONArray b : batches) {
                    JSONObject report = StatReporter.buildPayload(b, container);

                    // Files are written even without container info, but under nowrap instead of
                    // tmp. Those are only unmarked, not uploaded.
                    tempFile = HistoryManager.createHistoryFile(context, File.separator + type + File.separator + (container != null ? "tmp" : "nowrap"), report);

                    if (!missingInfo) {

                        StatReporter.executor.submit(new FileUploadTask(context, report, tempFile));
                    } else {

                        HistoryManager.unmarkPending(tempFile);
                    }
                }
            }
        } catch (Throwable t) {

        }
    }
}
