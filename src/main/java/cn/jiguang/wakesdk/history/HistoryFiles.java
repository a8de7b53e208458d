/*
 * Loads history files into HistoryFile objects, groups them by their picked header fields and
 * appends the "content" entries of matching files together, then writes the outcome back to disk.
 * readFiltered feeds mergeDuplicates, which calls mergeContent to fold one file into another and
 * mark both dirty. commitFiles then deletes emptied files, applies pending header merges, rewrites
 * dirty files and moves each kept file into the target directory. HistoryFile flags and cached
 * sizes carry state between these steps, so commitFiles has to run after merging.
 */
package cn.jiguang.wakesdk.history;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HistoryFiles {

    /**
     * Appends right's content array onto left's. This is refused when the two cached sizes add up
     * past 40960 bytes. On success right's content is cleared, so commitFiles deletes it, and
     * left's cached size counts both.
     */
    private static boolean mergeContent(HistoryFile left, HistoryFile right) {
        if (left.size + right.size > 40960) {
            return false;
        }
        boolean merged = false;
        try {
            JSONArray leftArray = left.content.getJSONArray("content");
            JSONArray rightArray = right.content.getJSONArray("content");
            for (int i = 0; i < rightArray.length(); i++) {
                leftArray.put(rightArray.getJSONObject(i));
                merged = true;
            }
        } catch (Throwable ignored) {

        }
        // merged stays false when right's array is empty or the first lookup throws. In that case
        // neither file changes, and mergeDuplicates moves its anchor to right.
        if (merged) {
            left.size += right.size;
            left.dirty = true;
            right.content = null;
            right.dirty = true;
        }
        return merged;
    }

    /**
     * Accepts a file only when its text parses as a JSON object holding a "content" array; the
     * lookup below throws otherwise, so the caller gets null.
     */
    public static HistoryFile readHistoryFile(File file) {
        String content = FileUtils.readText(file);
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JSONObject jsonContent;
        try {
            jsonContent = new JSONObject(content);
            jsonContent.getJSONArray("content");
        } catch (JSONException ignored) {
            return null;
        }

        return new HistoryFile(file, jsonContent);
    }

    /**
     * Keeps only the requested top-level keys in filteredContent; a null or empty key set gives an
     * empty object.
     */
    public static HistoryFile readFiltered(File file, Set<String> keysToPick) {
        HistoryFile result = readHistoryFile(file);
        if (result != null) {
            result.filteredContent = JsonUtils.pickKeys(result.content, keysToPick);
        }
        return result;
    }

    /**
     * 删除空文件，写回修改内容并移动到目标目录
     *
     * @return 保留下来的文件列表
     */
    public static List<HistoryFile> commitFiles(List<HistoryFile> files, File targetDir) {
        if (files.isEmpty()) {
            return files;
        }
        List<HistoryFile> result = new ArrayList<>();
        for (HistoryFile hf : files) {
            File file = hf.file;
            // Files whose content was cleared by mergeContent, or that hold an empty object, are
            // deleted and left out of the result.
            if (JsonUtils.isEmptyJson(hf.content)) {
                FileUtils.deleteFile(file);
                continue;
            }

            if (hf.needsMerge) {
                // Header fields that loadHistory substituted are copied into content here,
                // overwriting same-named keys, before the dirty write puts them on disk.
                JsonUtils.mergeJson(hf.content, hf.filteredContent);
                hf.needsMerge = false;
            }
            if (hf.dirty) {
                FileUtils.writeText(hf.file, hf.content.toString());
                hf.refreshSize();
            }
            // Files outside targetDir, such as those loaded from the tmp or nowrap subfolders, are
            // renamed into it under the same name, and their size is reread from the new path.
            if (!targetDir.equals(file.getParentFile())) {
                String oldPath = hf.file.getAbsolutePath();
                File newFile = new File(targetDir.getAbsolutePath() + File.separator + file.getName());
                hf.file.renameTo(newFile);
                hf.file = newFile;
                hf.refreshSize();
            }
            hf.dirty = false;
            result.add(hf);
        }
        return result;
    }

    /**
     * Groups files by the string form of filteredContent, skipping empty ones, so only files with
     * identical picked fields merge. Within a group the first file absorbs the files after it
     * until the 40960-byte cap refuses one; that file then becomes the new anchor. Example: sizes
     * 30000, 20000 and 5000 give 50000, over the cap, so the second becomes anchor and absorbs the
     * third, reaching 25000.
     */
    public static void mergeDuplicates(List<HistoryFile> files) {
        if (files.isEmpty()) {
            return;
        }

        Map<String, List<HistoryFile>> map = new HashMap<>();

        for (HistoryFile hf : files) {
            JSONObject object = hf.filteredContent;
            if (JsonUtils.isEmptyJson(object)) {
                continue;
            }
            String key = object.toString();
            List<HistoryFile> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(hf);
        }
        for (List<HistoryFile> duplicates : map.values()) {
            int left = 0;
            int right = 1;
            for (; right < duplicates.size(); right++) {
                if (!mergeContent(duplicates.get(left), duplicates.get(right))) {
                    left = right;
                }
            }
        }
    }
}
