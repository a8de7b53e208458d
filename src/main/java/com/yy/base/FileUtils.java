/*
 * Static helpers that build paths as folder plus File.separator plus name and then check, create,
 * delete or zip files at them. zipFiles chains createFile, which makes the folder and an empty
 * target, with ZipCompressor, which then writes the archive into that target.
 */
package com.yy.base;

import android.util.Log;

import java.io.File;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 判断文件是否存在
     *
     * @param path eg:/data.dat
     * @return
     */
    public static boolean fileExists(String path) {
        // A null or empty path, or any exception while checking, gives false rather than an error.
        try {
            if(path != null && path.length()>0) {
                return new File(path).exists();
            }
        }catch(Exception e) {
        }
        return false;
    }

    /**
     * 查找文件
     * @param path
     * @param fileName
     * @return
     */
    public static File findFile(String path, String fileName) {
        if (fileExists(path+File.separator+fileName)) {
            return new File(path + File.separator + fileName);
        }
        return null;
    }

    /**
     * 创建文件
     *
     * @param path
     * @param fileName
     * @return
     */
    public static File createFile(String path, String fileName) {
        if (null == path || null == fileName) {
            return null;
        }


        File folder = new File(path);
        // Missing folders are created together with their parents; a false from mkdirs is only
        // logged and creation carries on.
        if (!folder.exists()) {
            try {
                Log.i(TAG, "dir " + path + " not exist");
                if (!folder.mkdirs()) {
                    Log.e(TAG, "unalble to create dir " + path);
                }
            } catch (Exception xe) {
                Log.e(TAG, "error while create dir " + path + ": " + xe.getMessage());
                return null;
            }
        }

        File file = new File(path + File.separator + fileName);
        // An existing file is deleted first, so the caller gets a fresh empty file rather than old
        // content.
        if (file.exists()) {
            Log.i(TAG, "delete file " + path + File.separator + fileName);
            file.delete();
        }

        try {
            // A false from createNewFile is only logged and the File is still returned; null comes
            // back only for null arguments or a thrown exception.
            if (!file.createNewFile()) {
                Log.e(TAG, "unalble to create file " + path + File.separator + fileName);
            }
        } catch (Exception xe) {
            Log.e(TAG, "error while create file " + path + File.separator + fileName + ": " + xe.getMessage());
            return null;
        }
        return file;
    }

    /**
     * 删除文件
     *
     * @param path
     */
    public static void deleteFile(String path) {

        File file = new File(path);
        file.delete();
    }

    /**
     * 删除文件夹下的文件
     *
     * @param path
     * @param fileName
     */
    public static void deleteFileInDir(String path, String fileName) {
        File file = new File(path + File.separator + fileName);
        file.delete();
    }

    /**
     * 压缩文件
     *
     * @param sourcePath  压缩文件所在文件夹
     * @param sourceName  压缩文件名
     * @param zipPath     压缩生成Zip所在文件夹
     * @param zipFileName Zip文件名
     */
    public static void zipFiles(String sourcePath, String sourceName, String zipPath, String zipFileName) {
        File targetFile = createFile(zipPath, zipFileName);
        if (null == targetFile) {
            Log.e(TAG, "unable to create zip file " + zipPath + File.separator + zipFileName);
            return;
        }

        // The archive holds one entry named by the text after the last slash of the joined source
        // path, e.g. /data/x plus app.txt gives an entry named app.txt.
        ZipCompressor zipper = new ZipCompressor(sourcePath + File.separator + sourceName, zipPath + File.separator + zipFileName);
        zipper.compress();
    }

}
