/*
 * Prepares a plugin record for launch by parsing its APK package and attaching the parser to the
 * record. External plugins are accepted without parsing. A subclass that reports no supported
 * types (null) makes preloading fail. When parsing fails, the APK's SHA-1 is compared with the
 * catalog entry only to log a warning, and preloading still returns false.
 */
package com.yy.android.small.launcher;

import com.yy.android.small.plugin.PluginParser;
import com.yy.android.small.plugin.PluginRecord;
import com.yy.small.pluginmanager.PluginCatalog;
import com.yy.small.pluginmanager.PluginItem;
import com.yy.small.pluginmanager.PluginService;
import com.yy.small.pluginmanager.file.FileHashUtils;
import com.yy.small.pluginmanager.logging.Logger;

import java.io.File;

public abstract class SoPluginLauncher extends PluginLauncher {
    private static final String TAG = "SoBundle";

    protected abstract String[] getSupportingTypes();

    @Override
    public boolean preloadPlugin(PluginRecord pluginRecord) {
        // External plugins skip both the type check and the parsing.
        if (pluginRecord.isExternalPlugin()) {
            return true;
        }
        if (getSupportingTypes() == null) {
            return false;
        }
        File file = pluginRecord.apkFile();
        Logger.debug(TAG, " parse package %s ", file);
        //parse apk package
        PluginParser parser = PluginParser.parsePackage(file);
        // Parse failure: the hash check below only logs a corrupted-file warning; the result stays
        // false either way.
        if (parser == null) {
            checkSHA1(file, pluginRecord.id());
            return false;
        }
        pluginRecord.setParser(parser);

        return true;
    }

    private void checkSHA1(File file, String id) {
        boolean fileExist = file == null ? false : file.exists();
        Logger.debug(TAG, " checkSHA1 fileExist = " + fileExist);
        if (fileExist) {
            PluginCatalog config = PluginService.getPluginCatalog();
            if (config != null) {
                PluginItem item = config.findPluginById(id);
                try {
                    // Hashes the canonical path's file and compares it with the catalog's sha1
                    // string; any error while hashing or comparing is caught below and logged.
                    String checkSHA1 = FileHashUtils.sha1Hex(file.getCanonicalPath());
                    if (!checkSHA1.equals(item.sha1)) {
                        Logger.warn(TAG, " checkSHA1 apkFile %s is destroyed" +
                                ", wish sha1: %s  but: %s", file.getCanonicalPath(), item.sha1, checkSHA1);
                    }
                } catch (Throwable e) {
                    Logger.errorWithThrowable(TAG, " checkSHA1 ", e);
                }

            }
        }
    }

}
