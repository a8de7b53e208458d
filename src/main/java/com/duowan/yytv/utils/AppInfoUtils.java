/*
 * Reads two build-time values of the running app: a channel string that falls back to "official"
 * when none is obtained, and an integer from the manifest metadata that falls back to 0. Both
 * methods log and swallow exceptions instead of throwing.
 */
package com.duowan.yytv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.duowan.yytv.config.BasicConfig;

public class AppInfoUtils {

	public static String getChannel(Context base) {
		String channel = null;
		try {
		    if(base != null && !BasicConfig.getInstance().getUseCacheDir()){
		        channel = PackerNg.getChannel(base);
		    }
		} catch (Exception e) {
			Log.e("", e.toString());
		}
		if(channel == null){
			channel = "official";
		}
		return channel;
	}
	
	public static int getBuildVersion(Context base) {
		int ret = 0;
		try {
		    if(base != null){
			    String pkn = base.getPackageName();
			    ApplicationInfo info = base.getPackageManager().getApplicationInfo(pkn, PackageManager.GET_META_DATA);
			    // A missing key gives 0 from Bundle.getInt, and a null metaData throws here and is
			    // caught, so ret stays 0.
			    int build = info.metaData.getInt("SvnBuildVersion");
			    ret = build;
		    }
		} catch (Exception e) {
			Log.e("", e.toString());
		}
		return ret;
	}	
}
