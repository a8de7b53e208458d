/*
 * Installs a plugin into a freshly emptied directory. It copies the plugin APK under a file name
 * built from the package, then either extracts the real manifest or adds native libraries and an
 * empty manifest. Each install path chains its steps with &&, so the first failing step skips the
 * rest and the method returns false. Any exception is logged and also gives false. A second path
 * pulls the plugin APK out of a host archive entry named like a .so library. The host lib
 * directory is resolved through PluginPreferences and cached after the first successful lookup.
 */
package com.yy.small.pluginmanager;

import com.yy.small.pluginmanager.file.FileUtils;
import com.yy.small.pluginmanager.logging.Logger;

import java.io.File;
import java.io.IOException;

public class PluginInstaller {
    private static final String logTag = "PluginInstaller";

    /**
     * installType 1 copies the APK and extracts its AndroidManifest.xml. Any other type copies the
     * APK, then installs .so files from the APK or from the host lib directory depending on
     * fromLib, and then writes an empty manifest.
     */
    boolean installPlugin(File srcFile, String pluginDir, BasePluginInfo info, boolean fromLib) {
        Logger.info(logTag, "install plugin, dest path: %s", pluginDir);
        boolean success = true;
        try {
            File realDir = new File(pluginDir);
            prepareDir(realDir);
            if (info.installType == 1) {
                success = copyApk(srcFile, realDir, info) && copyManifest(srcFile, pluginDir);
            } else {
                success = copyApk(srcFile, realDir, info) && installSo(srcFile, pluginDir, info, fromLib) && writeEmptyManifest(srcFile, pluginDir);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(logTag, "install plugin error", e);
            success = false;
        }
        return success;
    }

    boolean installPluginFromApk(File srcFile, String pluginDir, BasePluginInfo info) {
        Logger.info(logTag, "install plugin from apk, dest path: %s", pluginDir);
        boolean success = true;
        try {
            File realDir = new File(pluginDir);
            prepareDir(realDir);
            // The extracted APK file is passed to writeEmptyManifest only for its log line.
            success = extractApkFromApp(srcFile, realDir, info) && writeEmptyManifest(new File(realDir, getApkFileName(info)), pluginDir) && verifyDexFiles(realDir);
        } catch (Exception e) {
            Logger.errorWithThrowable(logTag, "install plugin error", e);
            success = false;
        }
        return success;
    }

    private boolean installSo(File srcPath, String pluginDir, BasePluginInfo info, boolean fromLib) {
        return fromLib ? installSoFromHostLib(pluginDir, info) : installSoFromApk(srcPath, pluginDir);
    }


    private boolean installSoFromApk(File srcPath, String pluginDir) {
        boolean success = true;
        long saveTime = System.currentTimeMillis();
        // Unpacks only the entries under lib in the APK into pluginDir, and logs the elapsed time
        // on success.
        if (FileUtils.unzipSubtree(srcPath, "lib", pluginDir)) {
            long usedTime = System.currentTimeMillis() - saveTime;
            Logger.info(logTag, "install plugin so from plugin apk: %s take time %d", srcPath.getPath(), usedTime);
        } else {
            success = false;
            Logger.error(logTag, "install plugin failed by installing plugin so, src: %s, dest: %s", srcPath.getPath(), pluginDir);
        }
        return success;
    }

    private boolean installSoFromHostLib(String pluginDir, BasePluginInfo info) {
        boolean success = true;
        long saveTime = System.currentTimeMillis();
        File libDir = new File(getLibDir());
        if (libDir.exists() && libDir.isDirectory()) {
            // success stays true when the directory is missing or no file matches. One failed copy
            // marks failure but does not stop the loop.
            for (File file : libDir.listFiles()) {
                // host lib files are named <name>_<number>.so; only those whose number matches the plugin id are copied
                String apkPath = file.getName().substring(0, file.getName().length() - 3);
                int index = apkPath.lastIndexOf("_");
                if (index != -1) {
                    String version = apkPath.substring(index + 1, apkPath.length());
                    String name = apkPath.substring(0, index);
                    try {
                        // A non-numeric suffix is discarded, so only numeric plugin ids can ever
                        // match a host lib file.
                        Integer.parseInt(version);
                    } catch (NumberFormatException e) {
                        version = null;
                    }
                    if (version != null && info.id.equals(version)) {
                        // Every match lands under lib/armeabi-v7a in the plugin dir with the
                        // number removed, so "libfoo_1024.so" is copied as
                        // ".../lib/armeabi-v7a/libfoo.so".
                        String soName = pluginDir + File.separator + "lib" + File.separator + "armeabi-v7a" + File.separator + name + ".so";
                        File soFile = new File(soName);
                        File parent = soFile.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        if (!FileUtils.copyFile(file, soFile)) {
                            success = false;
                        }
                    }
                }
            }
        }
        long useTime = System.currentTimeMillis() - saveTime;
        Logger.info(logTag, " install plugin so from host lib : %s ,take time: %d", info.packageName, useTime);
        return success;
    }

    private boolean writeEmptyManifest(File path, String pluginDir) {
        // Any existing manifest is deleted first, leaving a zero-length file. The path argument is
        // used only for logging.
        File file = new File(pluginDir, "AndroidManifest.xml");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.info(logTag, "installPluginManifest: %s", path.getPath());
        return true;
    }

    private boolean copyManifest(File srcPath, String pluginDir) {
        boolean success = true;
        if (!FileUtils.unzipEntries(srcPath, "AndroidManifest.xml", pluginDir, null)) {
            success = false;
            Logger.error(logTag, "install plugin failed by installing plugin manifest, src: %s, dest: %s", srcPath.getPath(), pluginDir);
        }
        return success;
    }

    private boolean copyApk(File sourthPath, File pluginDir, BasePluginInfo info) {
        boolean success = true;
        // The destination is pluginDir plus the name from getApkFileName, so the copy always has
        // the same name for a given package.
        File pluginFile = new File(pluginDir, getApkFileName(info));
        long startTime = System.currentTimeMillis();
        if (FileUtils.copyFile(sourthPath, pluginFile)) {
            long useTime = System.currentTimeMillis() - startTime;
            Logger.info(logTag, "installPluginApk: %s take time: %d", sourthPath.getPath(), useTime);
        } else {
            success = false;
            Logger.error(logTag, "install plugin failed by installing plugin apk, src: %s, dest: %s", sourthPath.getPath(), pluginFile);
        }
        return success;
    }


    static String getApkFileName(BasePluginInfo info) {
        return getPackageApkFileName(info.packageName);
    }

    static String getPackageApkFileName(String packageName) {
        // replaceAll takes a regex, so the dot is escaped to match literal dots only. For example,
        // "com.yy.demo" gives "libcom_yy_demo.apk".
        return "lib" + packageName.replaceAll("\\.", "_") + ".apk";
    }

    static String getSoFileName(String packageName) {
        // Uses the same mapping with a .so suffix, so "com.yy.demo" gives "libcom_yy_demo.so".
        return "lib" + packageName.replaceAll("\\.", "_") + ".so";
    }

    private boolean extractApkFromApp(File source, File dir, BasePluginInfo info) {
        Logger.info(logTag, "installPluginApkFromApp: %s", info.packageName);
        // Reads the entry lib/armeabi-v7a/libcom_yy_demo.so for package "com.yy.demo" and passes
        // the APK file name as the target name inside dir.
        return FileUtils.unzipEntries(source, "lib/armeabi-v7a/" + getSoFileName(info.packageName), dir.getAbsolutePath(), getApkFileName(info));
    }

    private boolean verifyDexFiles(File dir) {
        boolean success = true;
        // Only an entry named exactly classes.dex triggers dex generation, and the first failure
        // ends the scan.
        for (String file : dir.list()) {
            Logger.info(logTag, "file: %s", file);
            if ("classes.dex".equals(file) && !generateOptimizedDex(dir.getAbsolutePath(), file)) {
                success = false;
                break;
            }
        }
        return success;
    }

    private void prepareDir(File pluginDir) {
        // Deleting first keeps files from an earlier install out of the new one. A mkdirs failure
        // is only logged, so the copy steps that follow are the ones that report the failure.
        if (pluginDir.exists()) {
            FileUtils.deleteRecursively(pluginDir);
        }

        if (!pluginDir.exists()) {
            if (!pluginDir.mkdirs()) {
                Logger.error(logTag, "make plugin dir failed, path: %s", pluginDir.getAbsolutePath());
            }
        }
    }

    private boolean generateOptimizedDex(String dir, String apk) {
        Logger.info(logTag, "generate optimized dex, dir: %s, file: %s", dir, apk);
        return true;
    }

    private static String cachedLibDir;

    public static String getLibDir() {
        // While the data dir is unknown, "" is returned without being cached, so later calls look
        // it up again.
        if (cachedLibDir == null) {
            String dataDir = PluginPreferences.getDataDir();
            if (dataDir == null) {
                return "";
            }
            cachedLibDir = dataDir + File.separator + "lib";
        }
        return cachedLibDir;
    }
}
