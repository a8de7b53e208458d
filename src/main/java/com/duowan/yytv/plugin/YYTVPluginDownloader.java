package com.duowan.yytv.plugin;

import android.util.Log;

import com.yy.small.pluginmanager.download.cc;

/**
 * yytv插件下载器
 * 目前只是一个空实现, 只打印日志
 */
public class YYTVPluginDownloader implements cc {

	private final static String TAG = "YYTVPluginDownloader";

	/**
	 * Forwards with null appData.
	 */
	@Override
	public void zb(String remoteurl, String toPath, cc.cd cb) {
		zc(remoteurl, toPath, null, cb);
	}

	@Override
	public void zc(String remoteurl, String toPath, Object appData, cc.cd cb) {
		// Only logs. cb is never called, so no completion is reported to the caller.
		Log.d(TAG, "plugin download [url:" + remoteurl + "] [dest:" + toPath + "]");
		
	}
}
