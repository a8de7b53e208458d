/*
 * Runs one pass over every subfolder of the history root and collects files into two lists. Files
 * to merge are the tmp files, the nowrap files and the newest root file; the other root files are
 * sent unchanged. The mergeable files are combined by matching header fields, committed into the
 * subfolder and added to the send list, which is then trimmed to the size limit and posted file by
 * file. Any exception ends the pass silently.
 */
package cn.jiguang.wakesdk.history;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

final class HistoryProcessor implements Runnable {

    final Context appContext;

    HistoryProcessor(Context context) {
        this.appContext = context;
    }

    @Override
    public final void run() {
        try {
            // Because the suffix is reset just before it is read, the scan normally lists the
            // subdirectories of the plain jpush_stat_history directory.
            HistoryManager.resetPathSuffix();

            final String suffix = HistoryManager.pathSuffix != null ? HistoryManager.pathSuffix : "";
            StringBuilder builder = new StringBuilder();
            builder.append(appContext.getFilesDir().getPath())
                    .append(File.separator).append("jpush_stat_history")
                    .append(suffix);
            File[] baseDir = FileUtils.listEntriesAt(builder.toString(), true);
            if (baseDir == null || baseDir.length <= 0) {
                return;
            }

            for (File folder : baseDir) {
                // The key set is rebuilt for each folder; these picked fields decide which files
                // mergeDuplicates treats as duplicates.
                Set<String> fieldsToPick = new HashSet<>();
                fieldsToPick.add("uid");
                fieldsToPick.add("app_key");
                fieldsToPick.add("core_sdk_ver");
                fieldsToPick.add("channel");
                fieldsToPick.add("app_version");

                JSONObject requiredFields = StatReporter.buildContainerInfo(appContext);
                String rootPath = folder.getAbsolutePath();
                String tmpPath = rootPath + File.separator + "tmp";
                /**
                 * 读取history并合并发送
                 */
                List<HistoryFile> files = new ArrayList<>();
                List<HistoryFile> tmpHistoryFiles = HistoryManager.loadHistory(tmpPath, fieldsToPick, requiredFields);
                if ((tmpHistoryFiles == null ? 0 : tmpHistoryFiles.size()) > 0) {
                    files.addAll(tmpHistoryFiles);
                }
                if (!JsonUtils.isEmptyJson(requiredFields)) {
                    // nowrap files are loaded with no picked keys, so each one enters the list
                    // only with requiredFields as its header. That is why this load is skipped
                    // when requiredFields is empty.
                    List<HistoryFile> nowrapHistoryFiles = HistoryManager.loadHistory(rootPath + File.separator + "nowrap", null, requiredFields);
                    if ((nowrapHistoryFiles == null ? 0 : nowrapHistoryFiles.size()) > 0) {
                        files.addAll(nowrapHistoryFiles);
                    }
                }

                /**
                 * 保留最新的history
                 */
                File[] refs = FileUtils.listEntries(folder, false);
                // When the folder holds no plain files, newestFile is null and readFiltered below
                // returns null, so nothing is added.
                File newestFile = FileUtils.findNewest(refs);

                List<HistoryFile> sendingFiles = new ArrayList<>();
                if ((refs == null ? 0 : refs.length) > 0) {
                    for (File ref : refs) {
                        // Older root files skip filtering and merging and go straight to the send
                        // list; unreadable ones are left on disk.
                        if (!ref.equals(newestFile)) {
                            HistoryFile historyFile = HistoryFiles.readHistoryFile(ref);
                            if (historyFile != null) {
                                sendingFiles.add(historyFile);
                            }
                        }
                    }
                }
                HistoryFile newestHistoryFile = HistoryFiles.readFiltered(newestFile, fieldsToPick);
                if (newestHistoryFile != null) {
                    // Putting the newest file first makes it the first anchor that its group
                    // merges into in mergeDuplicates.
                    files.add(0, newestHistoryFile);
                }

                // 合并相同uid、app_key等字段的文件
                try {
                    if (files.size() >= 2) {
                        HistoryFiles.mergeDuplicates(files);
                    }
                } catch (Throwable ignored) {
                }

                // 统一移动到根目录，统一发送与控制大小
                sendingFiles.addAll(HistoryFiles.commitFiles(files, folder));
                // 超出容量时删除最旧的文件
                HistoryManager.trimToLimit(sendingFiles, StatReporter.maxSizeFor(rootPath));

                // 发送
                for (HistoryFile hf : sendingFiles) {
                    if (StatReporter.postReport(appContext, hf.content, hf.file) == -2) {
                        // 返回-2时停止发送
                        break;
                    }
                }
            }

        } catch (Exception ignored) { }
    }
}
