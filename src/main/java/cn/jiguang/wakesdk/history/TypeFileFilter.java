/*
 * Accepts only directories when built with true, and only non-directory entries when built with
 * false.
 */
package cn.jiguang.wakesdk.history;

import java.io.File;
import java.io.FileFilter;

final class TypeFileFilter implements FileFilter {

    final boolean isFolder;

    TypeFileFilter(boolean isFolder) {
        this.isFolder = isFolder;
    }

    @Override
    public final boolean accept(File pathname) {
        return isFolder == pathname.isDirectory();
    }
}
