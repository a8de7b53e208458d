/*
 * Holds static file helpers for plugin management: zip extraction, symlink-or-copy, asset reading
 * and recursive delete. Both unzip methods share the same flow. They create the target directory,
 * then stream entries through an 8 KiB buffer. Each resolved path is checked with isInsideDir
 * before any write. Errors are logged and reported as a false return instead of being thrown.
 */
package com.yy.small.pluginmanager.file;

import android.content.Context;
import android.os.Build;
import android.system.Os;

import com.yy.small.pluginmanager.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    private static final String LOG_TAG = "FileUtils";

    public static boolean unzipFile(String filePath, String destFolder){
        return unzipToDir(new File(filePath), destFolder);
    }

    public static boolean unzipToDir(File zipFile, String destDir){
        return unzipEntries(zipFile, null, destDir, null);
    }

    /**
     * With no inputZipEntry (null or empty), extracts every entry. Otherwise it extracts only
     * entries whose name matches exactly, and writes them under outputZipEntry when that is
     * non-null. Returns false on any exception, but files written before the failure stay on disk.
     */
    public static boolean unzipEntries(File zipFile, String inputZipEntry, String destDir, String outputZipEntry){
        BufferedOutputStream bos = null;
        ZipInputStream zis = null;
        ZipEntry zipEntry;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            // The trailing slash is needed because output paths are built by plain string
            // concatenation with the entry name.
            if (!destDir.endsWith("/")){
                destDir = destDir + "/";
            }
            File parent = new File(destDir);
            if (!parent.isDirectory() && !parent.mkdirs()){
                Logger.warn(LOG_TAG, "make dir in unzip failed: %s", parent);
            }
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
            boolean hasInputZipEntry = true;
            if (inputZipEntry == null || inputZipEntry.isEmpty()){
                hasInputZipEntry = false;
            }
            int len;
            String entryName;
            while ((zipEntry = zis.getNextEntry()) != null) {
                if (hasInputZipEntry && !inputZipEntry.equals(zipEntry.getName())){
                    continue;
                }
                if (hasInputZipEntry && outputZipEntry != null){
                    entryName = destDir + outputZipEntry;
                } else {
                    entryName = destDir + zipEntry.getName();
                }
                File file = new File(entryName);
                // Rejects entries whose resolved path leaves destDir, such as names containing
                // "../". The IOException lands in the catch below, so the method returns false.
                if (!isInsideDir(file, parent)) {
                    throw new IOException("Zip entry outside of target dir: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()){
                        Logger.warn(LOG_TAG, "make dir for unzip file failed: %s", file);
                    }
                } else {
                    // check parent
                    File parentDir = file.getParentFile();
                    // Parent directories are created even when the archive has no separate
                    // directory entry for them.
                    if (parentDir != null && !parentDir.isDirectory() && !parentDir.mkdirs()){
                        Logger.warn(LOG_TAG, "make dir for unzip parent dir failed: %s", parentDir);
                    }
                    // unzip to file
                    FileOutputStream fos = new FileOutputStream(file, false);
                    bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    try {
                        while ((len = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();
                        zis.closeEntry();
                    } finally {
                        // The per-entry stream is closed here, while the shared ZipInputStream
                        // stays open until the outer finally.
                        closeQuietly(bos);
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(LOG_TAG, "Unzip exception", e);
            return false;
        } finally {
            closeQuietly(zis);
        }
        return true;
    }

    /**
     * Extracts only entries whose first path segment equals subtreeRoot, keeping the full entry
     * path under destDir. For example, with root "lib", "lib/arm/a.so" goes to
     * destDir/lib/arm/a.so and "res/x" is skipped. Null arguments return false before any file is
     * touched.
     */
    public static boolean unzipSubtree(File zipFile, String subtreeRoot, String destDir){
        BufferedOutputStream bos = null;
        ZipInputStream zis = null;
        ZipEntry zipEntry;
        byte[] buffer = new byte[BUFFER_SIZE];
        if (subtreeRoot == null ||  zipFile == null || destDir == null ){
            return false;
        }
        try {
            File parent = new File(destDir);
            if (!parent.isDirectory() && !parent.mkdirs()){
                Logger.warn(LOG_TAG, "make dir in unzip failed: %s", parent);
            }
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
            int len;
            String entryName;
            while ((zipEntry = zis.getNextEntry()) != null) {
                // check subtree root
                String[] pathSeg = zipEntry.getName().split("/");
                // The root must match a whole segment, so root "lib" does not select "libs/x".
                if (pathSeg.length < 1 || !pathSeg[0].equals(subtreeRoot)){
                    continue;
                }
                entryName = destDir + File.separator + zipEntry.getName();
                File file = new File(entryName);
                if (!isInsideDir(file, parent)) {
                    throw new IOException("Zip entry outside of target dir: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()){
                        Logger.warn(LOG_TAG, "make dir for unzip file failed: %s", file);
                    }
                } else {
                    // check parent
                    File parentDir = file.getParentFile();
                    if (parentDir != null && !parentDir.isDirectory() && !parentDir.mkdirs()){
                        Logger.warn(LOG_TAG, "make dir for unzip parent dir failed: %s", parentDir);
                    }
                    // unzip to file
                    FileOutputStream fos = new FileOutputStream(file, false);
                    bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                    try {
                        while ((len = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();
                        zis.closeEntry();
                    } finally {
                        closeQuietly(bos);
                    }
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(LOG_TAG, "Unzip exception", e);
            return false;
        } finally {
            closeQuietly(zis);
        }
        return true;
    }

    /**
     * On API 21 and later it first tries a symbolic link at dst pointing to src. Any exception
     * from the link attempt falls back to a byte copy. Returns true if either the link or the copy
     * succeeded.
     */
    public static boolean linkOrCopy(File src, File dst) {
        boolean hasLinked = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            try {
                Os.symlink(src.getAbsolutePath(), dst.getAbsolutePath());
                hasLinked = true;
                Logger.warn(LOG_TAG, "sym link ----------1");
            } catch (Exception e) {
                hasLinked = false;
                e.printStackTrace();
                Logger.warn(LOG_TAG, "sym link error ----------2");
            }
        }
        if (!hasLinked) {
            boolean copied = copyFile(src, dst);
            Logger.warn(LOG_TAG, "sym link ---------- do copy");
            return copied;
        } else {
            return true;
        }
    }

    /**
     * Replaces dst with the contents of src using a single channel transfer. Returns false only
     * when an exception is thrown. Delete or create failures are just logged, and the stream open
     * then decides the outcome.
     */
    public static boolean copyFile(File src, File dst){
        Logger.info(LOG_TAG, "doCopy, src: %s, dst: %s", src, dst);
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            if (dst.exists() && !dst.delete()){
                Logger.warn(LOG_TAG, "delete file in copying failed: %s", dst);
            }
            if (!dst.exists() && !dst.createNewFile()){
                Logger.warn(LOG_TAG, "create new file in copying failed: %s", dst);
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            Logger.errorWithThrowable(LOG_TAG, "copy error", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(dirPath)) {
            return true;
        }
        // Appending the separator stops sibling prefixes from matching. For example,
        // "/data/app2/x" does not start with "/data/app/", so it is not inside "/data/app".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return filePath.startsWith(dirPath);
    }

    /**
     * Close errors are logged and swallowed, so cleanup in finally blocks cannot replace an
     * earlier result or exception.
     */
    private static void closeQuietly(Closeable closeable){
        if (closeable != null){
            try {
                closeable.close();
            } catch (Exception e){
                Logger.errorWithThrowable(LOG_TAG, "close closeable error", e);
            }
        }
    }

    /**
     * Reads an asset as UTF-8 and concatenates its lines. readLine strips line terminators, so the
     * lines are joined with no separator. On error it returns whatever was read so far, which may
     * be an empty string.
     */
    public static String readAssetFile(Context context, String assetFileName){
        String mLine;
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStream is = context.getAssets().open(assetFileName);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((mLine = reader.readLine()) != null) {
                result.append(mLine);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(LOG_TAG, "read built-in plugins error", e);
        } finally {
            closeQuietly(reader);
        }
        return result.toString();
    }

    /**
     * Deletes children depth-first before the directory itself, because a non-empty directory
     * cannot be deleted. Results of delete calls are ignored, so some files may remain afterwards.
     */
    public static void deleteRecursively(File f) {
        if (!f.exists()) {
            return;
        }
        if (!f.isDirectory()) {
            f.delete();
        } else {
            File[] files = f.listFiles();
            // listFiles returns null when the directory cannot be listed. In that case nothing is
            // deleted, including the directory itself.
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
            f.delete();
        }
    }

    /**
     * This 8 KiB size is used both for the stream buffers and for the copy buffer in the unzip
     * methods.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
}
