/*
 * Orders history files by the last-modified time of their files on disk, oldest first.
 */
package cn.jiguang.wakesdk.history;

import java.util.Comparator;

final class ModifiedTimeComparator implements Comparator<HistoryFile> {

    @Override
    public final int compare(HistoryFile o1, HistoryFile o2) {
        return Long.compare(o1.file.lastModified(), o2.file.lastModified());
    }
}
