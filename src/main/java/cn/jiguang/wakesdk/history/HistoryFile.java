/*
 * Holds one history file with its parsed JSON, its picked header fields, a cached byte size and
 * the flags commitFiles acts on.
 */
package cn.jiguang.wakesdk.history;

import java.io.File;

import org.json.JSONObject;

public final class HistoryFile {
    File file;
    JSONObject content;
    JSONObject filteredContent;
    long size;
    boolean dirty;
    boolean needsMerge;

    public HistoryFile(File file, JSONObject content) {
        this.file = file;
        this.content = content;
        this.size = file.length();
    }

    public final void refreshSize() {
        this.size = this.file.length();
    }

}
