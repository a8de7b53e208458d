/*
 * Coordinates the history pipeline. createHistoryFile writes new records under the app's files
 * directory and marks them pending, and loadHistory reads a directory into HistoryFile objects
 * while skipping pending files. trimToLimit enforces a size budget, and processHistoryAsync hands
 * a HistoryProcessor to one background thread. The pending map is shared with that thread, so a
 * file stays invisible to loadHistory until unmarkPending is called for it.
 */
package cn.jiguang.wakesdk.history;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class HistoryManager {

    static String pathSuffix;

    private static ExecutorService executor;
    private static ConcurrentHashMap<File, Boolean> pendingFiles;

    static {
        // One worker plus a one-slot queue with DiscardPolicy: while one run is active and another
        // is waiting, any further submission is dropped silently.
        executor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
        pendingFiles = new ConcurrentHashMap<>();
    }

    static List<HistoryFile> loadHistory(String path, Set<String> fieldsToPick, JSONObject requiredFields) {
        File[] files = FileUtils.listEntriesAt(path, false);

        if (files == null || files.length == 0) {
            return null;
        }
        boolean hasRequiredFields = !JsonUtils.isEmptyJson(requiredFields);
        List<HistoryFile> list = new ArrayList<>();

        for (File file : files) {
            Boolean pending = pendingFiles.get(file);
            if (pending != null && pending) {
                continue;
            }

            HistoryFile hf = HistoryFiles.readFiltered(file, fieldsToPick);
            if (hf == null) {
                // Files that are unreadable or lack a "content" array are deleted, not just
                // skipped.
                FileUtils.deleteFile(file);
                continue;
            }

            if (JsonUtils.isEmptyJson(hf.filteredContent)) {
                // With required fields, a file holding none of the picked fields takes them as
                // filteredContent and is flagged so that commitFiles merges them into content and
                // rewrites it. Without required fields, such a file is ignored. With a null
                // fieldsToPick every file reaches this branch, because pickKeys then returns an
                // empty object.
                if (!hasRequiredFields) {
                    continue;
                }
                hf.filteredContent = requiredFields;
                hf.needsMerge = true;
                hf.dirty = true;
            }

            list.add(hf);
        }
        return list;
    }

    static synchronized void resetPathSuffix() {
        pathSuffix = "";
    }

    /**
     * Deletes files oldest first, by modification time, until the summed cached sizes fit the
     * limit, and removes them from the list as well. Example: sizes 10, 20 and 30 with a limit of
     * 35 leave 25 over; if the 10 and then the 20 are oldest, dropping both ends at -5.
     */
    static void trimToLimit(List<HistoryFile> files, long limit) {
        long total = 0;
        for (HistoryFile hf : files) {
            total += hf.size;
        }

        long over = total - limit;
        while (over > 0) {
            HistoryFile oldest = Collections.min(files, new ModifiedTimeComparator());
            over -= oldest.size;
            files.remove(oldest);
            FileUtils.deleteFile(oldest.file);
        }
    }

    public static void unmarkPending(File file) {
        pendingFiles.remove(file);
    }

    /**
     * Builds filesDir/jpush_stat_history/<appkey>/<random UUID> and marks the file pending before
     * writing, so loadHistory skips it even mid-write until unmarkPending releases it.
     */
    public static File createHistoryFile(Context context, String appkey, JSONObject json) {
        File file;
        StringBuilder builder = new StringBuilder();
        builder.append(context.getFilesDir().getPath()).append(File.separator).append("jpush_stat_history")
                .append(File.separator).append(appkey)
                .append(File.separator).append(UUID.randomUUID().toString());
        file = new File(builder.toString());

        pendingFiles.put(file, true);
        FileUtils.writeText(file, json.toString());

        return file;
    }

    public static void processHistoryAsync(Context context) {
        executor.submit(new HistoryProcessor(context));
    }
}
