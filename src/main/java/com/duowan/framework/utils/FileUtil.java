/*
 * Provides static helpers for the local file system: extracting zip archives from a path or from
 * app assets, building zip archives, hashing, deleting, reading and writing files. Zip extraction
 * in unzipToDir and unzipAsset sends every entry name through zipEntryFile, which rejects names
 * that resolve outside the destination. Byte-array writes go through writeFileAtomic:
 * writeBytesToFile calls writeBytesRange, which writes a time-prefixed temporary file via
 * createFile and writeFileChunks, then renames it over the target, moving the old file aside when
 * the first rename fails. The filename helpers share ILLEGAL_FILE_CHARS and the surrogate range
 * constants, and closeQuietly releases streams for several methods.
 */
package com.duowan.framework.utils;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import com.duowan.framework.config.BasicConfig;

import java.io.BufferedInputStream;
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
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

import tv.yy.com.ylog.YLog;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Extracts next to the archive: the destination directory is the zip file's parent directory.
     */
    public static File[] unzipToParent(String zipFile, String unzipDirName) throws IOException {
        File _zipFile = new File(zipFile);
        return unzipToDir(_zipFile, _zipFile.getParentFile().getAbsolutePath(), unzipDirName);
    }

    public static File[] unzipFile(String zipFile, String path,String unzipDirName) throws IOException {
        File _zipFile = new File(zipFile);
        return unzipToDir(_zipFile, path, unzipDirName);
    }

    /**
     * Extracts every entry of zipFile under path and returns the regular files written, in archive
     * order; directory entries are created but not returned. An empty path throws IOException
     * before anything is opened.
     */
    public static File[] unzipToDir(File zipFile, String path, String unzipDirName) throws IOException {
        if (CommonUtil.isEmpty(path)) {
            throw new IOException();
        }
        // The trailing separator is added so that path and entry names join correctly, e.g.
        // "/data/x" becomes "/data/x/".
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        final File dirFile = new File(path);
        // mkdir creates only the last path level; missing directories are also created per entry
        // by the mkdirs calls below.
        if(!dirFile.isDirectory() || !dirFile.exists()) {
            dirFile.mkdir();
        }

        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile.getPath()));
        ZipEntry zipEntry;
        String szName = "";
        List<File> fileList = new ArrayList<File>();
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            // Zip directory entry names end with '/', so the last character is cut before
            // resolving, e.g. "img/" becomes "img".
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = zipEntryFile(dirFile, szName);
                folder.mkdirs();
            } else {
                File _file = zipEntryFile(dirFile, szName);
                // Parents are created per file because an archive may list a file before its
                // directory entry, or without one.
                _file.getParentFile().mkdirs();
                _file.createNewFile();
                //获取文件的输出流
                FileOutputStream out = new FileOutputStream(_file);
                // The inner loop ends when the current entry ends, since ZipInputStream.read
                // returns -1 at each entry boundary, not only at the end of the archive;
                // getNextEntry then moves on.
                int len;
                byte[] buffer = new byte[1024];
                //读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    //从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
                fileList.add(_file);
            }
        }
        // Closing the ZipInputStream also closes the FileInputStream it wraps.
        inZip.close();

        // Copying into an exactly sized array returns just the extracted files; an archive holding
        // only directories yields an empty array.
        File[] files = new File[fileList.size()];
        fileList.toArray(files);
        return files;
    }

    /**
     * Follows the same steps as unzipToDir, except the archive is opened by name from the app's
     * packaged assets through the Context.
     */
    public static File[] unzipAsset(Context c, String zipFileName, String dir) throws IOException {
        if (CommonUtil.isEmpty(dir)) {
            throw new IOException();
        }
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        final File dirFile = new File(dir);
        if(!dirFile.isDirectory() || !dirFile.exists()) {
            dirFile.mkdir();
        }

        InputStream is = c.getAssets().open(zipFileName);
        ZipInputStream inZip = new ZipInputStream(is);
        ZipEntry zipEntry;
        String szName = "";
        List<File> fileList = new ArrayList<File>();
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = zipEntryFile(dirFile, szName);
                folder.mkdirs();
            } else {
                File _file = zipEntryFile(dirFile, szName);
                _file.getParentFile().mkdirs();
                _file.createNewFile();
                //获取文件的输出流
                FileOutputStream out = new FileOutputStream(_file);
                int len;
                byte[] buffer = new byte[1024];
                //读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    //从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
                fileList.add(_file);
            }
        }
        // Closing the zip stream also closes the asset stream beneath it.
        inZip.close();

        File[] files = new File[fileList.size()];
        fileList.toArray(files);
        return files;
    }

    /**
     * Resolves an entry name against dirFile and throws if the canonical result is neither dirFile
     * itself nor inside it. Canonicalizing resolves ".." segments, so "../x" under "/d" becomes
     * "/x" and fails the prefix test.
     */
    private static File zipEntryFile(File dirFile, String entryName) throws IOException {
        File file = new File(dirFile + File.separator + entryName);
        String base = dirFile.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is appended before the prefix test so that a sibling such as "/data/out2"
        // does not count as inside "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("zip entry outside target dir: " + entryName);
        }
        return file;
    }

    /**
     * Empties a directory without removing the directory itself: each subdirectory is emptied
     * recursively first, because File.delete fails on a non-empty directory. A path that is not a
     * directory is left untouched, and delete results are ignored.
     */
    public static void deleteDirContents(String dirPath) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteDirContents(f.getAbsolutePath());
                    }

                    f.delete();
                }
            }
        }
    }

    /**
     * Lookup table mapping a 4-bit value 0 to 15 to its lowercase hex digit.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Encodes each byte as two lowercase hex digits, high nibble first; e.g. byte 0x3A gives "3a",
     * and masking before the shift keeps negative bytes within 0 to 15.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return ret.toString();
    }

    /**
     * Streams the file through MD5 in 4 KB chunks and returns the 32-character lowercase hex
     * digest. An empty path throws IOException, and the stream is closed in finally whether
     * hashing succeeds or throws.
     */
    public static String getFileMd5(String fillPath) throws Exception {
        if (StringUtil.isEmpty(fillPath)) {
            throw new IOException("fillPath empty!");
        }

        InputStream is = null;
        try {
            is = new FileInputStream(fillPath);
            byte[] buf = new byte[4096];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int read = 0;
            while ((read = is.read(buf)) != -1) {
                md5.update(buf, 0, read);
            }

            return toHex(md5.digest());
        } catch (IOException e) {
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "Empty Catch on getFileMd5", e);
                }
            }
        }
    }
    
    /**
     * Characters that isValidFileName rejects and sanitizeFileName strips.
     */
    private static final String[] ILLEGAL_FILE_CHARS = new String[] { "/", "\\", "?", "*", ":", "<", ">", "|", "\"" };

    /**
     * Both high and low UTF-16 surrogates fall in 0xD800 to 0xDFFF, so any char in this range
     * belongs to a character outside the Basic Multilingual Plane (or is an unpaired half).
     */
    private final static char SURROGATE_MIN = 0xd800;
    private final static char SURROGATE_MAX = 0xdfff;

    /**
     * Valid means non-null, not blank after trimming, and free of every entry in
     * ILLEGAL_FILE_CHARS and of surrogate chars. Trimming only affects the check, so " a.txt "
     * passes.
     */
    public static boolean isValidFileName(String fileName) {
        if (fileName == null) {
            return false;
        }

        fileName = fileName.trim();
        if (fileName.length() == 0) {
            return false;
        }

        for (String illegal : ILLEGAL_FILE_CHARS) {
            if (fileName.contains(illegal)) {
                return false;
            }
        }

        // 还要检查下是否包含代理对
        if (containsSurrogate(fileName)) {
            return false;
        }

        return true;
    }

    /**
     * Unlike isValidFileName this does not trim or reject blanks, so the result can be empty; e.g.
     * "a/b?.txt" becomes "ab.txt", and null gives null.
     */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return null;
        }

        String fileName = name.toString();
        for (String illegal : ILLEGAL_FILE_CHARS) {
            fileName = fileName.replace(illegal, "");
        }

        // 包含代理对时将其移除
        if (containsSurrogate(fileName)) {
            fileName = removeSurrogates(fileName);
        }

        return fileName;
    }

    // 移除字符串中的代理对字符
    public static String removeSurrogates(String src) {
        // Each surrogate char is dropped on its own, so a character outside the BMP loses both
        // halves while all other chars keep their order.
        if (StringUtil.isEmpty(src)) {
            return src;
        }

        int srcLen = src.length();
        StringBuilder builder = new StringBuilder(srcLen);
        for (int i = 0; i < srcLen; ++i) {
            char charOne = src.charAt(i);
            if (charOne < SURROGATE_MIN || SURROGATE_MAX < charOne) {
                builder.append(charOne);
            }
        }

        return builder.toString();
    }

    // 判断字符串是否包含代理对
    public static boolean containsSurrogate(String src) {
        // Returns true at the first char in the surrogate range; null or empty input gives false.
        if (StringUtil.isEmpty(src)) {
            return false;
        }

		boolean isContain = false;
        int srcLen = src.length();
        for (int i = 0; i < srcLen; ++i) {
            char charOne = src.charAt(i);
            // 如果值属于SURROGATE则需要过滤
            if (SURROGATE_MIN <= charOne && charOne <= SURROGATE_MAX) {
				isContain = true;
				break;
            }
        }

		return isContain;
    }

	// 删除文件
	public static boolean deleteFile(String dirPath, String fileName) {
		// False only for empty arguments or a failed delete; when the name is missing or names a
		// directory nothing is deleted and true is returned.
		if (StringUtil.isEmpty(dirPath) || StringUtil.isEmpty(fileName)) {
			return false;
		}

		File dir = new File(dirPath);
		File file = new File(dir, fileName);

		if (file.exists() && file.isFile()) {
			return file.delete();
		}

		return true;
	}

	/**
	 * Writes the whole array through writeBytesRange and so through writeFileAtomic; null data
	 * gives false before any file is touched.
	 */
	public static boolean writeBytesToFile(String dir, String name, byte[] data) {
		if (data == null) {
			return false;
		}

		return writeBytesRange(dir, name, data, 0, data.length);
	}

	/**
	 * Not-append mode: an existing file at path is deleted and recreated empty.
	 */
	public static File createFile(String path) {
		return createFile(path, false);
	}

    /**
     * Gives e.g. "/d/a.json.bak" for "/d/a.json"; writeFileAtomic uses it for the copy of the old
     * target.
     */
    public static String backupName(String fullName) {
        return fullName + BACKUP_SUFFIX;
    }

	public static final String BACKUP_SUFFIX = ".bak";

	/**
	 * Truncates the file, then writes ext when non-null followed by data from offset for length
	 * bytes. With sync, FileDescriptor.sync forces the bytes to the storage device before
	 * returning. It returns true or throws; it never returns false.
	 */
	public static boolean writeFileChunks(File file, byte[] ext, byte[] data, int offset, int length, boolean sync) throws FileNotFoundException,
			IOException {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// 写入ext
			if (ext != null) {
				os.write(ext);
			}

			// 写入data
			os.write(data, offset, length);
			os.flush();

			// 同步到磁盘，确保方法返回时数据已写入
			if (sync) {
				FileDescriptor fd = os.getFD();
				if (fd != null) {
					fd.sync();
				}
			}
		} finally {
            // Closing in finally releases the descriptor even when a write throws, and
            // closeQuietly logs close errors instead of replacing that exception.
            closeQuietly(os);
		}

		return true;
	}

	/**
	 * Streams a Retrofit response body into filePath/fileName, replacing any existing file or
	 * directory of that name. IOExceptions are logged and swallowed, so the same File is returned
	 * whether or not the write completed.
	 */
	public static File writeResponseToFile(Response<ResponseBody> response, String fileName, String filePath) {
		File updateName = new File(filePath, fileName);
        try {
            if (updateName.exists()) {
                // deleteRecursively removes either a leftover file or a directory of that name.
                boolean delete = deleteRecursively(updateName);
                YLog.debug(TAG, "删除原来的apk文件成功？:" + delete);
            }
            updateName = new File(filePath, fileName);

            boolean isDownLoad = ensureFileExists(updateName);
            YLog.debug(TAG, "下载目录检测合格?:" + isDownLoad);
            // The body is read as a stream in 1 KB chunks that go straight to disk, so the whole
            // download is never held in memory.
            InputStream is = response.body().byteStream();
            FileOutputStream fos = new FileOutputStream(updateName);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] data = new byte[1024];
            int len;
            while ((len = bis.read(data)) != -1) {
                fos.write(data, 0, len);
            }
            fos.flush();
            fos.close();
            bis.close();
            is.close();
            YLog.info(TAG, "apk write address:" + updateName.getPath());
        }
        catch (IOException e) {
            YLog.warn(TAG, "write apk to file failed:" + e.toString());
            e.printStackTrace();
        }
        return updateName;
    }

    /**
     * When the file is absent, creates missing parents and returns createNewFile's result; returns
     * true when the file already exists or when creation threw, the error being only logged.
     */
    private static boolean ensureFileExists(File file) throws IOException{
			if (!file.exists()) {
			try {
			    File parent = file.getParentFile();
                if (null != parent && !parent.exists()) {
                    parent.mkdirs();
                }
                return file.createNewFile();
            } catch (Exception e) {
                YLog.error(TAG, " [checkDirExist] error : ", e);
            }

			}
        return true;
    }

	// 写入字节到文件，sync为true时同步到磁盘
	public static boolean writeFileBytes(File file, byte[] data, boolean append, boolean sync) throws IOException {
		// Null file or data gives false; otherwise it returns true or throws. With append false an
		// existing file is truncated, with append true the data goes after the current content.
		if (data == null || file == null) {
			return false;
		}

		// Parents are created first because FileOutputStream does not create missing directories;
		// creation errors are only logged, and opening the stream below then throws if the file
		// still cannot be made.
		if (!file.exists()) {
			try {
				// 确保文件的目录存在
				File rootDir = file.getParentFile();
				if (rootDir != null && !rootDir.exists()) {
					rootDir.mkdirs();
				}
				file.createNewFile();
			} catch (Exception e) {
				Log.e(TAG, "Empty Catch on createNewFile", e);
			}
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, append);
			fos.write(data, 0, data.length);
			fos.flush();

			// 同步到磁盘，确保方法返回时数据已写入
			if (sync) {
				FileDescriptor fd = fos.getFD();
				if (fd != null) {
					fd.sync();
				}
			}

		} finally {
            closeQuietly(fos);
		}

		return true;
	}

    /**
     * Null is ignored and any exception from close is logged instead of thrown, so it can run in
     * finally blocks without replacing an exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.e(TAG, "Empty Catch on safeClose", e);
            }
        }
    }

	/**
	 * With isAppend false an existing file is deleted first, so the result names a new empty file;
	 * with true its content is kept. Creation errors are logged and the File is returned anyway,
	 * so exists() tells whether it was made.
	 */
	public static File createFile(String path, boolean isAppend) {
		File file = new File(path);
		if (!isAppend) {
			// 忽略删除结果
			if (file.exists()) {
				file.delete();
			}
		}

		if (!file.exists()) {
			try {
				// 确保文件的目录存在
                File rootDir = file.getParentFile();
                if (rootDir != null && !rootDir.exists()) {
                    rootDir.mkdirs();
                }
				file.createNewFile();
			} catch (Exception e) {
				Log.e(TAG, "Empty Catch on createNewFile", e);
			}
		}

		return file;
	}

	// 移除文件目录
	public static boolean deleteRecursivelyByPath(String path) {
		return deleteRecursively(new File(path));
	}

	/**
	 * Depth-first: children go before their directory, since File.delete refuses non-empty
	 * directories. It stops at the first child that fails and returns false, leaving the rest in
	 * place; a plain file is simply deleted, and a missing path gives false.
	 */
	public static boolean deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					boolean ret = deleteRecursively(new File(dir, children[i]));
					if (!ret) {
						return false;
					}
				}
			}
		}

		return dir.delete();
	}

	// 是否存在path指定的文件、文件夹
	public static boolean fileExists(String path) {
		// Null or empty path gives false, as does an exception while checking.
		boolean ret = false;
		if (path != null && path.length() > 0) {
			try {
				File file = new File(path);
				ret = file.exists();
			} catch (Exception ex) {
				ret = false;
			}
		}

		return ret;
	}

    /**
     * File inserts the separator only when needed: ("/d", "a.txt") and ("/d/", "a.txt") both give
     * "/d/a.txt".
     */
    private static String joinPath(String fileDir, String fileName) {
        File file = new File(fileDir, fileName);
        return file.getPath();
    }

	// 先写入临时文件，再重命名为目标文件；重命名失败时先备份原文件再重试
	// alphaBuf 不为空时先写在内容之前
	public static boolean writeFileAtomic(String fullDir, String fileName, byte[] alphaBuf, byte[] contentBuf, int offset, int length, boolean needSync) throws FileNotFoundException,
			IOException {
		boolean ret = true;
		if (StringUtil.isEmpty(fullDir) || StringUtil.isEmpty(fileName) || contentBuf == null) {
			return false;
		}

		// 新文件路径
		String newFileName = joinPath(fullDir, System.currentTimeMillis() + fileName);
		// 先写到新的文件
		File newFile = createFile(newFileName);
		// The temporary name puts the current milliseconds before fileName in the same directory,
		// e.g. time 123 and "cfg" give "123cfg", so the later rename stays inside one directory.
		ret = writeFileChunks(newFile, alphaBuf, contentBuf, offset, length, needSync);
		if (!ret) {
			return false;
		}

        String oldFileName = joinPath(fullDir, fileName);

		File oldFile = new File(oldFileName);

		// 把新的文件重命名为指定的文件名
		ret = renameFile(newFile, oldFileName);
		// If the first rename fails, e.g. because renameTo did not replace the existing target,
		// any stale .bak is removed, the target is moved to its .bak name, and the rename is
		// retried.
		if (!ret) {
            String backOldFileName = backupName(oldFileName);
            deleteRecursivelyByPath(backOldFileName);
            // 备份原文件，备份结果不影响后续操作
            renameFile(oldFile, backOldFileName);

			// 备份后重试重命名，成功则删除备份
			ret = renameFile(newFile, oldFileName);
			// On success the backup is deleted; on failure the .bak and the temporary file stay on
			// disk and false is returned.
			if (ret) {
				deleteRecursivelyByPath(backOldFileName);
			} else {
				return false;
			}
		}

		return true;
	}

	// 重命名文件
	public static boolean renameFile(File file, String newFileName) {
		// Returns File.renameTo's result and does not throw when the rename fails.
		return file.renameTo(new File(newFileName));
	}

	/**
	 * Positions raf by mode, then writes all of buf: MODE_START overwrites from offset 0, MODE_END
	 * appends after the current length, MODE_POSITION seeks to pos; MODE_NONE or any other value
	 * writes at the current file pointer. Null or empty input, or any Throwable, gives false.
	 */
	public static boolean writeRandomAccess(RandomAccessFile raf, byte start, int pos, byte[] buf) {
		boolean ret = false;

		if (raf == null || buf == null || buf.length == 0) {
			return ret;
		}

		try {
			switch (start) {
			case MODE_START:
				raf.seek(0);
				break;

			case MODE_END:
				raf.seek(raf.length());
				break;

			case MODE_POSITION:
				raf.seek(pos);
				break;
			}

			raf.write(buf);

			ret = true;
		} catch (Throwable tr) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Values for the start argument of writeRandomAccess.
	 */
	public static final byte MODE_NONE = 0;
	public static final byte MODE_START = 1;
	public static final byte MODE_END = 2;
	public static final byte MODE_POSITION = 3;

	/**
	 * 写入字节数组的指定范围到文件
	 */
	public static boolean writeBytesRange(String dir, String name, byte[] data, int off, int len) {
		// Calls writeFileAtomic with no prefix buffer and no sync, turning its IO exceptions into
		// a logged false.
		try {
			return FileUtil.writeFileAtomic(dir, name, null, data, off, len, false);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Empty Catch on writeBytes", e);
		} catch (IOException e) {
			Log.e(TAG, "Empty Catch on writeBytes", e);
		}

		return false;
	}


	/**
	 * A null or empty path gives null without touching the file system.
	 */
	public static byte[] readFileBytesByPath(String s) {
		if (StringUtil.isEmpty(s)) {
			return null;
		}

		return readFileBytes(new File(s));
	}

    /**
     * Returns the full contents, or null for a missing file or on any read error; the stream is
     * closed in finally.
     */
    public static byte[] readFileBytes(File file) {
        byte[] ret = null;
        FileInputStream is = null;
        try {
            if (!file.exists()) {
                return null;
            }
            is = new FileInputStream(file);
            ret = readStreamBytes(is);
        } catch (Exception e) {
            Log.e(TAG, "Empty Catch on readBytes", e);
        } finally {
            closeQuietly(is);
        }
        return ret;
    }


    /**
     * Reads in 32 KB chunks until read returns 0 or -1 and returns everything read. Null input or
     * a read error gives null. The input stream is not closed here, so the caller keeps ownership
     * of it.
     */
    public static byte[] readStreamBytes(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        final byte[] buffer = new byte[32768];
        ByteArrayOutputStream byteout = new ByteArrayOutputStream(2048);
        int count = 0;
        try {
            while ((count = inputStream.read(buffer, 0, buffer.length)) > 0) {
                byteout.write(buffer, 0, count);
            }

            return byteout.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "Empty Catch on readFullBytes", e);
        } finally {
			closeQuietly(byteout);
        }

        return null;
    }

	// 判断路径下目录是否包含指定的文件
	public static boolean hasChildFileByPath(String dir, String name) {
		// Compares only direct children by exact, case-sensitive name; a missing path, a
		// non-directory or any Throwable gives false.
		try {
			File root = new File(dir);
			if (!root.exists() || !root.isDirectory()) {
				return false;
			}

			File[] files = root.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.getName().equals(name)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
			YLog.warn(TAG, "[hasDirectChildSuffixFile] throwable=" + e);
		}
		return false;
	}

	public static boolean hasChildFile(File dir, String name) {
		try {
			// Same check as hasChildFileByPath for a File; null dir gives false.
			if (dir == null || !dir.exists() || !dir.isDirectory()) {
				return false;
			}

			File[] files = dir.listFiles();

			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.getName().equals(name)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
			YLog.warn(TAG, "[hasDirectChildSuffixFile] throwable=" + e);
		}
		return false;
	}

    /**
     * Sums the lengths of all regular files under f recursively, and a plain file gives its own
     * length; e.g. files of 10 and 20 bytes plus a subdirectory holding 5 bytes give 35. Null
     * gives 0.
     */
    public static long getFileSize(File f) {
        if (f == null) {
            return 0;
        }
        long size = 0;
        if (f.isDirectory()) {
            final File[] files = f.listFiles();
            for (File file : files) {
                size += getFileSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * @param files 要压缩的文件列表，存在的文件会被压缩，不存在的不处理
     * @param zipPath zip文件路径名称，包括路径和名称
     * @return 压缩是否成功，true为成功，false为失败
     */
	public static boolean zipFiles(List<File> files, String zipPath) {
		// Each existing file becomes a top-level entry named by its file name only, so same-named
		// files from different folders make putNextEntry throw, which ends in false. A count of
		// zero or less returns false before any file is created.
		final int filesCount = CommonUtil.size(files);
        YLog.infoFormat(TAG, "zipFile: filesCount: %d, save path: %s", filesCount, zipPath);
		if (filesCount <= 0) {
			return false;
		}

		byte[] buffer = new byte[1024];
		try {
			YLog.debug(TAG, "[compressFile] zipPath = " + zipPath);
			File f1 = new File(zipPath);
			// Any old archive at zipPath is replaced.
			if (f1.exists()) {
				f1.delete();
			}
			f1.createNewFile();

			FileOutputStream fos = new FileOutputStream(zipPath);
			ZipOutputStream zos = new ZipOutputStream(fos);

			for (File file : files) {
				if (file != null && file.exists()) {
					ZipEntry ze = new ZipEntry(file.getName());
					zos.putNextEntry(ze);
					FileInputStream in = new FileInputStream(file);
					int len;
					while ((len = in.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}
					in.close();
				}
			}

			zos.closeEntry();
			// close finishes the archive by writing its central directory; without it the zip
			// cannot be read.
			zos.close();
            return true;
		} catch (Exception ex) {
			YLog.warn(TAG, "compress logs file error = " + ex.getMessage());
		}

		return false;
	}

    public static String formatFileSize(long compressFileSize) {
        // Formats a byte count as readable text with a unit suffix through Android's Formatter,
        // using the app Context held by BasicConfig.
        return Formatter.formatFileSize(BasicConfig.getInstance().getContext(), compressFileSize);
    }
}
