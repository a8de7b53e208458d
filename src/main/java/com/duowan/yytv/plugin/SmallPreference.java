/*
 * Tells the plugin setup whether to use the test server; isUseTestServer logs its answer and
 * returns false on every call.
 */
package com.duowan.yytv.plugin;

import android.util.Log;

public class SmallPreference {
	private static final String TAG = "SmallPreference";
	private static final String KEY_USE_TEST_SERVER = "IS_USE_TEST_SERVER";
	private static Boolean useTestServer;

	public static void setUseTestServer(boolean isTestServer) {
	}

	public static boolean isUseTestServer() {
		boolean isUseSmallTestServer = false;
		Log.i(TAG, "is use small test server: " + isUseSmallTestServer);

		return isUseSmallTestServer;
	}
}
