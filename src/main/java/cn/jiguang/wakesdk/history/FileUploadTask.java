/*
 * Posts one saved report payload on the executor thread. postReport deletes the history file on
 * success, and HistoryManager.unmarkPending runs afterwards even if the post throws.
 */
package cn.jiguang.wakesdk.history;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

final class FileUploadTask implements Runnable {
    final Context context;
    final JSONObject payload;
    final File tempFile;

    FileUploadTask(Context context, JSONObject payload, File tempFile) {
        this.context = context;
        this.payload = payload;
        this.tempFile = tempFile;
    }

    @Override
    public final void run() {
        try {
            StatReporter.postReport(context, payload, tempFile);

        } finally {
            HistoryManager.unmarkPending(tempFile);

        }
    }
}
