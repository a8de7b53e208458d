/*
 * Performs HTTP form POSTs and file downloads with HttpURLConnection on one background worker, so
 * they run one at a time in submission order. send and download only queue work. doPost and
 * downloadFile run on the worker with the shared timeouts and keep-alive off, and always
 * disconnect afterwards. Results reach callers only through callbacks, which run on the worker
 * thread. Downloads go to a ".temp" file that is renamed onto the target only after the whole body
 * was read.
 */
package com.yy.small.pluginmanager.http;

import android.os.Build;

import com.yy.small.pluginmanager.download.Downloader;
import com.yy.small.pluginmanager.logging.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SimpleHttpRequester implements Downloader, HttpContracts.RequestSender {

    private static final String TAG = "SimpleHttpRequester";
    /**
     * One thread with an unbounded queue: tasks are never rejected for capacity, and a slow
     * download delays every later POST.
     */
    private ExecutorService executor;

    /**
     * 60 000 ms, used as both the connect and the read timeout.
     */
    private static final int TIMEOUT_MS = 60 * 1000;

    public SimpleHttpRequester() {
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        if (Build.VERSION.SDK_INT >= 9) {
            // Needs API level 9; the idle worker then exits after 60 seconds and the next task
            // starts a new one.
            poolExecutor.allowCoreThreadTimeOut(true);
        }
        this.executor = poolExecutor;
    }

    @Override
    public void send(final String url, final Map<String, String> params, final HttpContracts.ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doPost(url, params, callback);
            }
        });
    }

    /**
     * Status 400 or above goes to onFailure with the error body, anything lower to onSuccess; with
     * a null callback the response is never read.
     */
    private void doPost(String url, Map<String, String> params, final HttpContracts.ResponseCallback callback) {
        HttpURLConnection httpURLConnection = null;

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection = conn;
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (Build.VERSION.SDK_INT > 13) {
                // 关闭keepalive
                conn.setRequestProperty("Connection", "close");
            }

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, so values must already be ASCII, as
            // URL-encoded text is.
            dos.writeBytes(encodeParams(params));
            dos.flush();
            dos.close();

            if (callback != null) {
                int responseCode = conn.getResponseCode();
                if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    callback.onFailure(responseCode, readResponse(conn));
                } else {
                    callback.onSuccess(readResponse(conn));
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Connected Error! Exception:", e);
            if (callback != null) {
                try {
                    // With no connection, readResponse fails on null and returns "", giving
                    // onFailure(0, ""); if getResponseCode throws again, the inner catch also
                    // reports 0.
                    int earlyResponseCode = 0;
                    if (httpURLConnection != null) {
                        earlyResponseCode = httpURLConnection.getResponseCode();
                    }
                    callback.onFailure(earlyResponseCode, readResponse(httpURLConnection));
                } catch (Exception ex) {
                    // getResponseCode may throw exception
                    callback.onFailure(0, readResponse(httpURLConnection));
                }
            }

        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Joins key=value pairs with & in map iteration order, encoding neither side; {appId=a,
     * data=b} may give "appId=a&data=b", and a null or empty map gives "".
     */
    private String encodeParams(Map<String, String> params) {
        String value = "";
        if (params != null && !params.isEmpty()) {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(entry.getKey());
                result.append("=");
                result.append(entry.getValue());
            }
            value = result.toString();
        }
        return value;
    }

    /**
     * Reads the body in the default charset; readLine drops line breaks, and any error, even a
     * null connection, yields "".
     */
    private String readResponse(HttpURLConnection conn) {
        String response = "";
        InputStream is = null;
        try {
            // An error status has its body on the error stream.
            is = conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            response = sb.toString();
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "get http response error", ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.errorWithThrowable(TAG, "close stream error", ex);
                }
            }
        }

        return response;
    }

    @Override
    public void download(final String url, final String filePath, final DownloadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, filePath, callback);
            }
        });
    }

    @Override
    public void download(String url, String filePath, Object callerContext, DownloadCallback callback) {
        download(url, filePath, callback);
    }

    /**
     * Reports after disconnecting: onSuccess with the target path, or onFailure(0, "") for every
     * kind of failure.
     */
    private void downloadFile(final String url, String filePath, final DownloadCallback callback) {
        HttpURLConnection httpURLConnection = null;
        boolean isSuccess = false;

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection = conn;
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (Build.VERSION.SDK_INT > 13) {
                // 关闭keepalive
                conn.setRequestProperty("Connection", "close");
            }

            // The status is not checked here, but for 400 and above getInputStream throws inside
            // saveToFile, which then returns false.
            conn.getResponseCode();
            isSuccess = saveToFile(conn, filePath);

        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Connected Error! Exception:", e);

        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        if (callback != null) {
            if (isSuccess) {
                callback.onSuccess(filePath);
            } else {
                callback.onFailure(0, "");
            }
        }
    }

    /**
     * 写入文件
     *
     * @return 是否保存成功
     */
    private boolean saveToFile(HttpURLConnection urlConnection, String updateFilePath) {
        boolean result = true;

        int contentLength = urlConnection.getContentLength();
        String tmpPath = "";
        OutputStream os = null;
        try {
            createFolder(updateFilePath);

            // A failed or partial download never replaces the target file; on error the temp file
            // is left behind.
            File file = new File(updateFilePath + ".temp");
            tmpPath = file.getPath();
            if (!file.exists()) {
                file.createNewFile();
            }

            os = new FileOutputStream(file, false);
            // The stream was opened without append and has truncated the file, so this is 0 and
            // factLength equals the Content-Length.
            long currLength = file.length();
            byte[] buf = new byte[4096];
            int bytesRead;
            InputStream is = urlConnection.getInputStream();
            // For example, a length of 10000 with full reads reports 4096, 8192 and 10000; an
            // unknown length of -1 reports nothing.
            int factLength = (int) (contentLength + currLength);

            while ((bytesRead = is.read(buf)) != -1) {
                currLength += bytesRead;

                os.write(buf, 0, bytesRead);

                if (factLength > 0) {
                    reportProgress(factLength, currLength);
                }
            }
        } catch (Exception e) {
            result = false;
            Logger.errorWithThrowable(TAG, "download error, updateFilePath=%s, exception", e, updateFilePath);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable(TAG, "close file error", e);
                }
            }
        }

        if (result) {
            result = renameFile(tmpPath, updateFilePath);
        }

        return result;
    }

    /**
     * Deletes any file at the target so the rename can replace it; if renameTo fails, it returns
     * false and the temp file stays.
     */
    private boolean renameFile(String oldName, String newName) {
        boolean res = false;

        File old = new File(oldName);
        File newFile = new File(newName);
        if (newFile.exists()) {
            newFile.delete();
        }

        if (!old.renameTo(newFile)) {
            Logger.error(TAG, "rename file error, oldName=%s, newName=%s", oldName, newName);
            res = false;
        } else {
            res = true;
        }

        return res;
    }

    /**
     * Progress is only logged, at verbose level; no callback receives it.
     */
    private void reportProgress(int total, long progress) {
        Logger.verbose(TAG, "on download progress: %d, %d", total, progress);
    }

    private void createFolder(String filePath) {
        File outFile = new File(filePath);
        if (!outFile.exists()) {
            if (!outFile.mkdirs()) {
                Logger.error(TAG, "create folder failed, file path: %s", filePath);
            } else {
                Logger.info(TAG, "folder created, file path: %s", filePath);
            }
        }
    }
}
