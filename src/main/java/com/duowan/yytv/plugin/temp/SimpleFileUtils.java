/*
 * Saves a response body to a file path. The target is first recreated empty, with any missing
 * parent directories made. Then the body's byte stream is copied into it in 1024-byte chunks. Both
 * methods report the outcome as a boolean and log the exceptions they catch.
 */
package com.duowan.yytv.plugin.temp;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import tv.yy.com.ylog.Logger;

/**
 * 文件操作
 */

public class SimpleFileUtils {

    private static final String TAG = "SimpleFileUtils";
    public static boolean writeToFile(ResponseBody body, String destPath) {
        try {
            File destFilePath = new File(destPath);
            // Returns false without reading the body if the file could not be created.
            if (!prepareFile(destFilePath)) {
                return false;
            }

            Log.i(TAG, "[writeToFile] destFilePath=" + destFilePath);
            InputStream is = body.byteStream();
            FileOutputStream fos = new FileOutputStream(destFilePath);
            BufferedInputStream bis = new BufferedInputStream(is);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();

            fos.close();
            bis.close();
            is.close();
        } catch (IOException e) {
            Logger.error(TAG, "writeToFile failed:" + e.toString());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static boolean prepareFile(File file) throws IOException {
        try {
            if (file.exists()) {
                // The results of delete and mkdirs are not checked. A failure shows up only as
                // createNewFile returning false or throwing, which is logged and turned into
                // false.
                file.delete();
            }
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            return file.createNewFile();
        } catch (Exception e) {
            Logger.error(TAG, "Empty Catch on createNewFile", e);
        }
        return false;
    }
}
