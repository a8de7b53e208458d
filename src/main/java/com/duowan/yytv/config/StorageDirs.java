/*
 * Builds a subdirectory path under either the app cache directory or the external storage root.
 * The choice depends on the internal flag and on the external-storage state kept in BasicConfig.
 * It only builds the File; creating it is left to callers.
 */
package com.duowan.yytv.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageDirs {

    public static File getDirectory(Context con, String subdir) {
        return getDirectoryWithPolicy(con, false, subdir);
    }

    public static File getDirectoryWithPolicy(Context con, boolean internal, String subdir) {
        String dir = null;
        if (internal) {
            dir = con.getCacheDir().getPath();
        } else if (BasicConfig.getInstance().isExternalReadable() || (!isExternalRemovable())) {
            dir = getExternalStorageDir(con).getPath();
        } else {
            dir = con.getCacheDir().getPath();
        }

        return new File(dir + File.separator + subdir);
    }

    private static boolean isExternalRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        // Before Gingerbread the platform cannot report this, so storage is treated as removable.
        return true;
    }

    private static File getExternalStorageDir(Context con) {
        return new File(Environment.getExternalStorageDirectory().getPath() );
    }

}
