/*
 * Static helpers for files on Android: extracting zip archives from a path or from app assets,
 * hashing files with MD5, checking and cleaning file names, deleting trees, reading whole files,
 * and writing bytes. Both zip paths send every entry through entryFileInDir, which keeps extracted
 * entries inside the target folder. The write paths stack: writeBytes calls writeBytesQuietly,
 * which calls writeAtomic, which writes a temporary file through writeFileWithHeader and then
 * renames it over the target. Streams are released through closeQuietly, so many failures are
 * logged and reported as false or null rather than thrown.
 */
package com.duowan.yytv.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * {@link java.io.File}相关基础操作类
 */
public class FileUtil {
    private static final String LOG_TAG = "FileUtil";

    /**
     * Write positions for writeWithMode: BEGIN seeks to byte 0, END to the current file length,
     * OFFSET to the given offset, and NONE writes wherever the file pointer already is.
     */
    public static final byte MODE_NONE = 0;
    public static final byte MODE_BEGIN = 1;
    public static final byte MODE_END = 2;
    public static final byte MODE_OFFSET = 3;

    /**
     * UTF-16 surrogate code units cover both high and low halves, so a test against this range
     * matches either half of a pair, that is any character beyond the Basic Multilingual Plane,
     * such as most emoji.
     */
    private static final char SURROGATE_MIN = '\ud800';
    private static final char SURROGATE_MAX = '\udfff';

    /**
     * Lowercase digits indexed by a 4-bit nibble in toHexString.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f'};

    public static final String BAK_SUFFIX = ".bak";

    /**
     * Substrings rejected by isValidFileName and stripped by sanitizeFileName; each is one
     * character, so contains and replace act per character.
     */
    private static final String[] ILLEGAL_CHARS = {"/", "\\", "?", "*", ":", "<", ">", "|", "\""};

    /**
     * 解压zip文件到文件所在目录
     * 
     * @param zipFilePath 待解压zip路径
     * @param cancelChecker 未使用
     * @return 解压的文件列表
     * @throws java.io.IOException 解压失败抛出
     */
    public static File[] unzipToParent(String zipFilePath, String cancelChecker) throws IOException {
        File file = new File(zipFilePath);
        // The zip's own folder is the target, so the path must include a directory part; a bare
        // name has no parent file.
        return unzipToDir(file, file.getParentFile().getAbsolutePath(), cancelChecker);
    }

    /**
     * 解压zip文件到指定目录
     * 
     * @param zipFilePath 待解压zip路径
     * @param destDirPath 要解压到的目录路径
     * @param cancelChecker 未使用
     * @return 解压的文件列表
     * @throws java.io.IOException 解压失败抛出
     */
    public static File[] unzipTo(String zipFilePath, String destDirPath, String cancelChecker) throws IOException {
        File destFile = new File(zipFilePath);
        return unzipToDir(destFile, destDirPath, cancelChecker);
    }

    /**
     * 解压zip文件到指定目录
     * 
     * @param zipFile 待解压zip
     * @param destDirPath 要解压到的目录路径
     * @param cancelChecker 未使用
     * @return 解压的文件列表
     * @throws java.io.IOException 解压失败抛出
     */
    public static File[] unzipToDir(File zipFile, String destDirPath, String cancelChecker) throws IOException {
        // A null or empty target is rejected before anything touches the file system.
        if (destDirPath == null || destDirPath.equals("")) {
            throw new IOException();
        }

        destDirPath = destDirPath.endsWith(File.separator) ? destDirPath : destDirPath + File.separator;
        File destDir = new File(destDirPath);
        // Only one level is made here and the result is not checked; missing higher folders get
        // created later by mkdirs on each file entry's parent.
        if (!destDir.isDirectory() || !destDir.exists()) {
            destDir.mkdir();
        }

        // After getNextEntry, zins.read returns -1 at the end of the current entry rather than of
        // the archive, which is what bounds each copy loop below.
        ZipInputStream zins = new ZipInputStream(new FileInputStream(zipFile.getPath()));
        List<File> fileList = new ArrayList<File>();
        ZipEntry ze;
        // Entries are handled in archive order. A file entry's parent folders are made when
        // missing, so archives without directory entries extract too.
        while ((ze = zins.getNextEntry()) != null) {
            String fileName = ze.getName();
            if (ze.isDirectory()) {
                // Directory entry names end in '/', so dropping the last character turns "a/b/"
                // into "a/b" before it is checked and created.
                String tempDirName = fileName.substring(0, fileName.length() - 1);
                entryFileInDir(destDir, tempDirName).mkdirs();

            } else {
                // Every file path passes the containment check before the file is created, so an
                // entry such as "../x" throws IOException and stops extraction; files already
                // written stay on disk.
                File file = entryFileInDir(destDir, fileName);
                file.getParentFile().mkdirs();
                // createNewFile does nothing for an existing file, and the FileOutputStream that
                // follows truncates it, so existing files are overwritten.
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int leng;
                // Copies in 1 KiB chunks, flushing after each write.
                while ((leng = zins.read(buffer)) != -1) {
                    fos.write(buffer, 0, leng);
                    fos.flush();
                }

                fos.close();
                // Only file entries are returned; folders made for directory entries are not
                // listed.
                fileList.add(file);
            }
        }
        zins.close();

        File[] files = new File[fileList.size()];
        fileList.toArray(files);
        return files;
    }

    /**
     * 解压zip文件到指定目录
     * 
     * @param context 上下文
     * @param assetPath 待解压zip asset路径
     * @param destDirPath 要解压到的目录路径
     * @return 解压的文件列表
     * @throws java.io.IOException 解压失败抛出
     */
    public static File[] unzipFromAssets(Context context, String assetPath, String destDirPath) throws IOException {
        // Same flow as unzipToDir, except the archive is opened from the app's assets through
        // AssetManager instead of from a file path.
        if (TextUtils.isEmpty(destDirPath)) {
            throw new IOException();
        }

        destDirPath = destDirPath.endsWith(File.separator) ? destDirPath : destDirPath + File.separator;
        File destDir = new File(destDirPath);
        if (!destDir.isDirectory() || !destDir.exists()) {
            destDir.mkdir();
        }

        InputStream is = context.getAssets().open(assetPath);
        ZipInputStream zins = new ZipInputStream(is);
        List<File> fileList = new ArrayList<File>();
        ZipEntry ze;
        while ((ze = zins.getNextEntry()) != null) {
            String fileName = ze.getName();
            if (ze.isDirectory()) {
                String tempDirName = fileName.substring(0, fileName.length() - 1);
                entryFileInDir(destDir, tempDirName).mkdirs();

            } else {
                File file = entryFileInDir(destDir, fileName);
                file.getParentFile().mkdirs();
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int leng;
                while ((leng = zins.read(buffer)) != -1) {
                    fos.write(buffer, 0, leng);
                    fos.flush();
                }

                fos.close();
                fileList.add(file);
            }
        }
        zins.close();

        File[] files = new File[fileList.size()];
        fileList.toArray(files);
        return files;
    }

    /**
     * Resolves an entry name under destDir and compares canonical paths, which fold "..", "." and
     * symbolic links. The result must equal destDir or start with destDir plus a separator; the
     * separator matters because a plain prefix test would accept "/data/outx" for target
     * "/data/out". For target "/data/out", "a/../b.txt" resolves to "/data/out/b.txt" and passes,
     * while "../b.txt" resolves to "/data/b.txt" and throws.
     */
    private static File entryFileInDir(File destDir, String entryName) throws IOException {
        File file = new File(destDir + File.separator + entryName);
        String dirPath = destDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!filePath.equals(dirPath) && !filePath.startsWith(dirPrefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return file;
    }

    /**
     * 清空目录内容，不包括目录本身
     * 
     * @param path 要清空的目录路径
     */
    public static void clearDirectory(String path) {
        // Recurses depth-first so each subdirectory is emptied before its own delete; delete
        // results are ignored, so anything that cannot be removed stays silently. A path that is
        // not a directory does nothing.
        File fileOrDir = new File(path);
        if (fileOrDir.isDirectory()) {
            File[] files = fileOrDir.listFiles();
            if (files != null && files.length > 0) {
                for (File c : files) {
                    if (c.isDirectory()) {
                        clearDirectory(c.getAbsolutePath());
                    }

                    c.delete();
                }
            }
        }
    }

    /**
     * Two characters per byte, high nibble first; masking before the unsigned shift keeps sign
     * bits out, so byte 0xA7 (-89) gives "a7" and a 16-byte MD5 digest gives 32 characters.
     */
    private static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 获取文件MD5
     * 
     * @param fillPath 文件路径
     * @return md5
     * @throws java.io.IOException 参数传入异常时抛出
     * @throws java.security.NoSuchAlgorithmException 生成MD5，如果不支持也会抛出
     */
    public static String getFileMd5(String fillPath) throws IOException, NoSuchAlgorithmException {
        InputStream is = null;
        if (fillPath == null || fillPath.equals("")) {
            throw new IOException("fillPath empty!");
        }

        try {
            is = new FileInputStream(fillPath);
            // Reads 4 KiB at a time, so large files are hashed without loading them whole.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[4096];
            int read = 0;
            while ((read = is.read(bytes)) != -1) {
                md5.update(bytes, 0, read);
            }
            byte[] digest = md5.digest();
            return toHexString(digest);

        } catch (IOException e) {
            // Rethrown unchanged; the finally still closes the stream, and a failure while closing
            // is only logged.
            throw e;

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Empty Catch on getFileMd5", e);
                }
            }
        }
    }

    /**
     * 判断文件名是否合法
     * 
     * @param fileName 待判断文件名
     * @return 是否合法，null、空串、含非法字符或代理字符时返回false
     */
    public static boolean isValidFileName(String fileName) {
        if (fileName == null) {
            return false;
        }

        // Trimming first means " name " passes and a whitespace-only name fails; the verdict is
        // about the trimmed text, not the original.
        fileName = fileName.trim();
        if (fileName.length() == 0) {
            return false;
        }

        for (String ic : ILLEGAL_CHARS) {
            if (fileName.contains(ic)) {
                return false;
            }
        }

        if (containsSurrogate(fileName)) {
            return false;
        }
        return true;
    }

    /**
     * 过滤文件名中非法字符
     * 
     * @param fileName 待处理文件名
     * @return 合法文件名，如果传入的参数为null则返回null
     */
    public static String sanitizeFileName(String fileName) {
        // Unlike isValidFileName this does not trim, and it can return an empty string, e.g. for
        // "///" or "?*", which isValidFileName would reject.
        if (fileName == null) {
            return null;
        }

        fileName = fileName.toString();
        for (String ic : ILLEGAL_CHARS) {
            fileName = fileName.replace(ic, "");
        }

        if (containsSurrogate(fileName)) {
            fileName = removeSurrogates(fileName);
        }
        return fileName;
    }

    /**
     * Drops every surrogate code unit one at a time, so a full pair such as an emoji vanishes
     * completely and a lone half is dropped too; null and empty input come back as given.
     */
    public static String removeSurrogates(String source) {
        if (source == null || source.equals("")) {
            return source;
        }

        final int len = source.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = source.charAt(i);
            if (c < SURROGATE_MIN || c > SURROGATE_MAX) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static boolean containsSurrogate(String text) {
        // TextUtils.isEmpty covers null, so both null and "" give false.
        if (!TextUtils.isEmpty(text)) {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if (SURROGATE_MIN <= c && c <= SURROGATE_MAX) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Name of the copy writeAtomic keeps of the old target while it retries a rename, e.g.
     * "/d/f.dat" becomes "/d/f.dat.bak".
     */
    public static String backupPath(String path) {
        return path + BAK_SUFFIX;
    }

    /**
     * Null, empty, or a path whose check throws all count as missing.
     */
    public static boolean fileExists(String path) {
        if ((path != null) && (path.length() > 0)) {
            try {
                return new File(path).exists();
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * new File(dir, path) adds a separator only when needed, so both "/d" and "/d/" joined with
     * "f" give "/d/f".
     */
    private static String joinPath(String dir, String path) {
        File file = new File(dir, path);
        return file.getPath();
    }

    public static boolean deletePath(String path) {
        File file = new File(path);
        return deleteRecursively(file);
    }

    public static boolean renameFile(File file, String path) {
        return file.renameTo(new File(path));
    }

    /**
     * 删除目录下的指定文件
     * 
     * @param path 文件目录
     * @param name 文件名
     * @return 是否删除成功, 目录或文件名为空时返回false, 文件不存在或为目录时返回true
     */
    public static boolean deleteFile(String path, String name) {
        // True when the target is absent or is a directory, since nothing is deleted then; false
        // only for an empty argument or a failed delete.
        boolean result = true;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
            File dir = new File(path);
            File file = new File(dir, name);
            if (file.exists() && file.isFile()) {
                result = file.delete();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 用原子的方式写字节数组到文件，无异常抛出
     * 
     * @param dir 待写入文件所在目录
     * @param name 待写入的文件名
     * @param data 待写入数据
     * @return 是否写入成功, data等于null会返回false
     */
    public static boolean writeBytes(String dir, String name, byte[] data) {
        return data != null ? writeBytesQuietly(dir, name, data, 0, data.length) : false;
    }

    /**
     * Truncates localFile, writes the optional header and then data from offset for length bytes,
     * flushes, and with bSync forces the bytes to the device through FileDescriptor.sync. Any
     * IOException propagates after the stream is closed; otherwise the result is true.
     */
    public static boolean writeFileWithHeader(File localFile, byte[] header, byte[] data, int offset, int length, boolean bSync) throws IOException {
        FileOutputStream outs = null;
        try {
            outs = new FileOutputStream(localFile);
            if (header != null) {
                outs.write(header);
            }
            outs.write(data, offset, length);
            outs.flush();
            if (bSync) {
                FileDescriptor fd = outs.getFD();
                if (fd != null) {
                    fd.sync();
                }
            }
        } finally {
            closeQuietly(outs);
        }
        return true;
    }

    /**
     * 将数据追加写入文件(存在则尝试在文件尾添加写入)
     * 
     * @param file 存储文件
     * @param data 数据
     * @param append append模式
     * @param sync 是否强制刷新(耗IO, 但是可以规避os page cache机制, 防止系统崩溃时丢数据)
     * @return 是否写入成功
     * @throws java.io.IOException 写入异常
     */
    public static boolean writeFileAppend(File file, byte[] data, boolean append, boolean sync) throws IOException {
        // False only for null arguments; any other failure surfaces as an IOException, because
        // success is set only after every write finishes and the finally catches nothing.
        if ((data == null) || (file == null)) {
            return false;
        }

        // Create the output file
        if (!file.exists()) {
            // Creation errors are only logged; if the file still cannot be made, opening the
            // stream below throws instead.
            try {
                File parent = file.getParentFile();
                if ((parent != null) && (!parent.exists())) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Empty Catch on createNewFile", e);
            }
        }

        boolean success = false;
        FileOutputStream outs = null;
        try {
            outs = new FileOutputStream(file, append);
            outs.write(data, 0, data.length);
            outs.flush();
            if (sync) {
                FileDescriptor fd = outs.getFD();
                if (fd != null) {
                    fd.sync();
                }
            }
            success = true;
        } finally {
            closeQuietly(outs);
        }

        return success;
    }

    /**
     * With clear false an existing file is deleted and recreated empty; with clear true an
     * existing file is kept as is. Missing parents are created, and creation errors are only
     * logged, so the returned File may not exist. The one-argument overload passes false, so it
     * always starts from an empty file.
     */
    public static File createFile(String filePath, boolean clear) {
        File retFile = new File(filePath);
        if (!clear) {
            if (retFile.exists()) {
                retFile.delete();
            }
        }
        if (!retFile.exists()) {
            try {
                File parent = retFile.getParentFile();
                if ((parent != null) && (!parent.exists())) {
                    parent.mkdirs();
                }
                retFile.createNewFile();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Empty Catch on createNewFile", e);
            }
        }
        return retFile;
    }

    public static File createFile(String filePath) {
        return createFile(filePath, false);
    }

    /**
     * Deletes children first because File.delete refuses non-empty directories. It stops at the
     * first child that fails and returns false, leaving the rest of the tree; a path that does not
     * exist also returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] files = file.list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!deleteRecursively(new File(file, files[i]))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * 关闭closeable资源
     * 
     * @param closeable 待关闭资源
     */
    public static void closeQuietly(Closeable closeable) {
        // Any exception from close, not just IOException, is logged and swallowed, so callers can
        // use this inside finally blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Empty Catch on safeClose", e);
            }
        }
    }

    /**
     * 通过原子写方式向文件写入字节（先写临时文件再重命名）
     * 
     * @param dir 待写入文件所在目录
     * @param path 待写入的文件名
     * @param header 待写入的header内容
     * @param data 待写入数据
     * @param offset 数据偏移量
     * @param length 数据长度
     * @return 是否写入成功, 文件名为空或data等于null会返回false
     * @throws java.io.IOException 写入过程发生io错误
     */
    public static boolean writeAtomic(String dir, String path, byte[] header, byte[] data, int offset, int length, boolean bSync) throws IOException {
        // A missing directory, file name or data returns false without touching the disk.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(path) || (data == null)) {
            return false;
        }
        // The temporary file is in the same directory, named by the current time in milliseconds
        // followed by the target name, e.g. "12345f.dat", so the final rename stays within one
        // file system.
        File tmpFile = createFile(joinPath(dir, String.valueOf(System.currentTimeMillis()) + path));
        if (!writeFileWithHeader(tmpFile, header, data, offset, length, bSync)) {
            return false;
        }

        String finalPath = joinPath(dir, path);
        // If the direct rename fails, the current target is moved aside to its .bak name, after
        // any older backup is deleted, and the rename is retried; the backup is removed on
        // success. On a second failure the result is false and both the backup and the temporary
        // file remain.
        if (!renameFile(tmpFile, finalPath)) {
            String bakPath = backupPath(finalPath);
            deletePath(bakPath);
            renameFile(new File(finalPath), bakPath);
            if (!renameFile(tmpFile, finalPath)) {
                return false;
            } else {
                deletePath(bakPath);
            }
        }
        return true;
    }

    /**
     * 根据当前写入文件的方式写入数据
     * 
     * @param randomIO 写入文件的句柄
     * @param writeMode 写入追加方式
     * @param offset 起始点的字节偏移
     * @param data 待写入的数据
     * @return 是否写入成功
     */
    public static boolean writeWithMode(RandomAccessFile randomIO, byte writeMode, int offset, byte[] data) {
        boolean rc = false;
        // A null handle, null data or empty data returns false without writing.
        if ((randomIO != null) && (data != null) && (data.length != 0)) {
            try {
                switch (writeMode) {
                    case MODE_BEGIN:
                        randomIO.seek(0);
                        break;

                    case MODE_END:
                        randomIO.seek(randomIO.length());
                        break;

                    case MODE_OFFSET:
                        randomIO.seek(offset);
                        break;

                    default:
                        break;
                }

                // Any Throwable from seek or write is swallowed and reported as false; writing
                // past the current end extends the file.
                randomIO.write(data);
                rc = true;
            } catch (Throwable e) {
            }
        }
        return rc;
    }

    /**
     * 用原子的方式写字节流到文件，无异常抛出
     * 
     * @param dir 待写入文件所在目录
     * @param name 待写入的文件名
     * @param data 待写入数据
     * @param offset 数据偏移量
     * @param length 数据长度
     * @return 是否写入成功, 文件名为空或data等于null会返回false
     */
    public static boolean writeBytesQuietly(String dir, String name, byte[] data, int offset, int length) {
        // Both catch branches log and leave the result false; unchecked exceptions still
        // propagate.
        boolean rc = false;
        try {
            rc = writeAtomic(dir, name, null, data, offset, length, false);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "Empty Catch on writeBytes", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Empty Catch on writeBytes", e);
        }
        return rc;
    }

    /**
     * 获取全部文件数据
     * 
     * @param path 文件路径
     * @return 文件内容，null失败
     */
    public static byte[] readBytes(String path) {
        // A null or empty path gives null without touching the disk.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return readBytes(new File(path));
    }

    /**
     * 获取全部文件数据
     * 
     * @param file 文件
     * @return 文件内容，null失败
     */
    public static byte[] readBytes(File file) {
        byte[] content = null;
        FileInputStream in = null;
        try {
            // A missing file gives null, while an existing empty file gives a zero-length array;
            // exceptions, including one from a null file, are logged and also give null.
            if (file.exists()) {
                in = new FileInputStream(file);
                content = readStreamBytes(in);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Empty Catch on readBytes", e);
        } finally {
            closeQuietly(in);
        }
        return content;
    }

    /**
     * Reads 32 KiB at a time into an output buffer that starts at 2 KiB and grows, stopping when
     * read returns 0 or -1. The stream is not closed here; the caller owns it. A null stream or a
     * read error gives null.
     */
    public static byte[] readStreamBytes(InputStream in) {
        byte[] content = null;
        if (in != null) {
            byte[] buf = new byte[0x8000];
            ByteArrayOutputStream bos = new ByteArrayOutputStream(0x800);

            try {
                int read;
                while ((read = in.read(buf, 0, buf.length)) > 0) {
                    bos.write(buf, 0, read);
                }
                content = bos.toByteArray();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Empty Catch on readFullBytes", e);
            } finally {
                closeQuietly(bos);
            }
        }
        return content;
    }

    /**
     * 判断{@code directoryFile}目录下是否有文件名为{@code fileName}的文件
     * 
     * @param directoryFile 待判断目录
     * @param fileName 文件名
     * @return true，存在；false，不存在。或目录不存在
     */
    public static boolean hasChildNamedIn(File directoryFile, String fileName) {
        // Looks only at direct children and compares names exactly, case included; a null or
        // missing directory, or one that cannot be listed, gives false, and any Throwable is
        // logged and treated as false.
        try {
            if ((directoryFile != null) && directoryFile.exists() && directoryFile.isDirectory()) {
                File[] files = directoryFile.listFiles();
                if ((files != null) && (files.length != 0)) {
                    for (File file : files) {
                        if (file.getName().equals(fileName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "[hasDirectChildSuffixFile] throwable=" + e);
        }
        return false;
    }

    /**
     * 判断{@code directoryPath}目录下是否有文件名为{@code fileName}的文件
     * 
     * @param directoryPath 待判断目录
     * @param fileName 文件名
     * @return true，存在；false，不存在。或目录不存在
     */
    public static boolean hasChildNamedIn(String directoryPath, String fileName) {
        // A null path makes the File constructor throw, which the catch turns into false.
        try {
            File file = new File(directoryPath);
            return hasChildNamedIn(file, fileName);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "[hasDirectChildSuffixFile] throwable=" + e);
            return false;
        }
    }
}
