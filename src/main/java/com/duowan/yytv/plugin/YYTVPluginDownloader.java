/*
 * Implements the plugin framework's Downloader interface. Neither overload transfers data or
 * invokes the callback, so a caller waiting on the callback gets no completion signal.
 */
package com.duowan.yytv.plugin;

import android.util.Log;

import com.yy.small.pluginmanager.download.Downloader;

/**
 * yytv插件下载器
 * 目前只是一个空实现, 只打印日志
 */
public class YYTVPluginDownloader implements Downloader {

	private final static String TAG = "YYTVPluginDownloader";

	@Override
	public void download(String remoteurl, String toPath, Downloader.DownloadCallback cb) {
		// Forwards with null app data so both overloads share one logging path.
		download(remoteurl, toPath, null, cb);
	}

	@Override
	public void download(String remoteurl, String toPath, Object appData, Downloader.DownloadCallback cb) {
		Log.d(TAG, "plugin download [url:" + remoteurl + "] [dest:" + toPath + "]");
		
	}
}
