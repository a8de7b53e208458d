/*
 * Plugin download contract with two overloads, one adding an opaque param; both answer through
 * DownloadCallback with either a file path or an error code and message.
 */
package com.yy.small.pluginmanager.download;

/**
 * Fetches a plugin from source and reports the outcome through DownloadCallback.
 */
public interface Downloader {
    void download(String source, String pluginName, DownloadCallback callback);

    void download(String source, String pluginName, Object param, DownloadCallback callback);

    interface DownloadCallback {
        void onSuccess(String filePath);

        void onFailure(int errCode, String errMsg);
    }
}
