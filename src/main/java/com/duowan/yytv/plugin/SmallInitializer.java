/*
 * Configures and drives the Small plugin framework for the host app. initSmall builds a SmallInfo
 * from the host version, channel, download directory and core plugin list. It then pre-sets-up
 * Small with the application context and installs a first-activity check. setupSmall and
 * activatePlugins run Small's setup and activation, and a failing result from either sets one
 * shared volatile flag. StartActionManager reads that flag through isSetupFailed between steps.
 * requestPluginUpdate queues an update request whose callback only logs.
 */
package com.duowan.yytv.plugin;

import android.app.Application;
import android.util.Log;

import com.duowan.yytv.ProcessRestartActivity;
import com.duowan.yytv.config.BasicConfig;
import com.duowan.yytv.config.StorageDirs;
import com.duowan.yytv.utils.AppInfoUtils;
import com.duowan.yytv.utils.VersionUtils;
import com.yy.android.small.Small;
import com.yy.android.small.SmallInfo;
import com.yy.android.small.launcher.FirstActivityMonitor;
import com.yy.android.small.plugin.PluginManager;
import com.yy.small.pluginmanager.OnForcePluginUpdateFinishListener;
import com.yy.small.pluginmanager.UpdateCallback;
import com.yy.small.pluginmanager.download.Downloader;
import com.yy.small.pluginmanager.logging.Logger;

import java.util.Arrays;
import java.util.List;

public class SmallInitializer {
	private static final String TAG = "SmallInitializer";

	/**
	 * One failure flag serves both setup and activation; no method here clears it, so once set,
	 * every later isSetupFailed call returns true.
	 */
	private volatile static boolean setupFailed = false;

	/**
	 * Its download methods do nothing and never invoke the callback; the three-argument form
	 * forwards with null app data.
	 */
	public static class NoopPluginDownloader implements Downloader {
		@Override
		public void download(String url, String dest, Downloader.DownloadCallback callback) {
			download(url, dest, null, callback);
		}

		@Override
		public void download(String url, String dest, Object appData, Downloader.DownloadCallback callback) {
		}
	}

	public static void initSmall() {
		boolean isUseTestServer = SmallPreference.isUseTestServer();
		String hostVersion;
		// In test-server mode a fixed host version string replaces the installed version name.
		if (isUseTestServer) {
			hostVersion = "1.0.5.channel";// use test channel
		} else {
			// Reads the version name through BasicConfig's context, so setContext must have run
			// before initSmall.
			hostVersion = VersionUtils.getVersionName(BasicConfig.getInstance().getContext());
		}

		// Plugin downloads go under a tvdownloads subdirectory resolved by StorageDirs, which can
		// be external storage or the cache directory; the environment type is 1 for the test
		// server and 0 otherwise.
		SmallInfo.Builder smallBuilder = new SmallInfo.Builder("yym-tv-and", hostVersion)
				.setChannel(AppInfoUtils.getChannel(BasicConfig.getInstance().getContext()))
				.setPluginDownloadRootDir(StorageDirs.getDirectory(BasicConfig.getInstance().getContext(), "tvdownloads").getAbsolutePath())
				.setDebugPackage(false)
				.setDebuggable(false)
				.setBaseSdkBuildVersion("1.0.5")
				.setPluginEnvType(isUseTestServer ? 1 : 0)
				.setForcePluginUpdateFinishListener(new OnForcePluginUpdateFinishListener() {
					@Override
					public void onForcePluginUpdateFinish(List<String> plugins) {
						Log.i(TAG, "[onForceUpdate]");
					}
				})
				.setLogger(new SmallLogger())
				.setCorePluginList(getCorePlugins());

		Log.i(TAG, "isUseSmallTestServer=" + isUseTestServer);
		Log.i(TAG, "hostVersion=" + hostVersion);
		Log.i(TAG, "BuildConfig.TEST_ENV_HOST_VERSION=1.0.5.channel");
		Log.i(TAG, "BuildConfig.IS_DEBUG_PACKAGE=false");
		Log.i(TAG, "BuildConfig.DEBUG=false");
		Log.i(TAG, "BuildConfig.YYTVBASE_VER=1.0.5");
		Log.i(TAG, "SmallInfo.PlUGIN_ENV_TEST=1");
		Log.i(TAG, "PluginManager.sHasSetUp=" + PluginManager.INSTANCE);

		SmallInfo smallInfo = smallBuilder.build();
		// The cast requires BasicConfig's context to be the Application object; any other Context
		// type throws ClassCastException here.
		Small.preSetUp((Application) BasicConfig.getInstance().getContext(), smallInfo);

		Log.i(TAG, "smallInfo, smallInfo.isDebuggable()=" + smallInfo.isDebuggable());
		Log.i(TAG, "smallInfo, smallInfo.isReInstallBuiltinPlugin()=" + smallInfo.isReInstallBuiltinPlugin());
		Log.i(TAG, "smallinfo, Small.isNewHostApp()=" + Small.isNewHostApp());

		// Small passes in the first activity's class name. Only the host main activity counts as a
		// normal launch and returns true; any other class restarts the process and returns false.
		Small.setFirstActivityMonitor(new FirstActivityMonitor() {

			@Override
			public boolean checkIsFirstActivityValid(String firstActivityClass) {
				Log.i(TAG, "first activity class: " + firstActivityClass);
				if ("com.duowan.yytv.HostMainActivity".equals(firstActivityClass)) {
					return true;
				} else {
					Log.i(TAG, "not normal launch, restart directly");
					ProcessRestartActivity.restartProcess(BasicConfig.getInstance().getContext(), null);
				}
				return false;
			}
		});
	}

	private static List<String> getCorePlugins() {
		// Arrays.asList over a one-element array gives a fixed-size list.
		return Arrays.asList(new String[] { "30"});
	}

	public static void setupSmall() {
		Small.setUp(new Small.OnSetupListener() {

			@Override
			public void onSetup(Small.SetupResult result) {
				Log.i(TAG, "[setupSmall] :onSetup, plugins load complete, result: " + result);
				// Only PluginSetupFail marks failure; any other result leaves the flag as it was.
				if (result == Small.SetupResult.PluginSetupFail) {
					setupFailed = true;
				}
			}
		}, true);
	}

	public static boolean isSetupFailed() {
		return setupFailed;
	}

	public static void activatePlugins() {
		Small.activePlugin(new Small.OnActivePluginListener() {
			@Override
			public void onActiveComplete(Small.ActivePluginResult result) {
				Log.i(TAG, "[activePlugin] :onActiveComplete, active plugin complete, result: " + result);
				// Activation failure sets the same flag as setup failure, so the flag alone cannot
				// tell the two apart.
				if (result == Small.ActivePluginResult.PluginActiveFailed) {
					setupFailed = true;
				}
			}
		});
	}

	/**
	 * 请求更新插件
	 */
	public static void requestPluginUpdate() {
		Log.i(TAG, "[requestUpdate] request plugin update");
		Small.addUpdatePluginsRequest(-1, new UpdateCallback() {

			@Override
			public void onFinish(boolean success) {
				Log.i(TAG, "[requestUpdate] :onFinish, addUpdatePluginsRequest, allLoadMode: " + 0xFFFFFFFF);
			}
		});
	}

	/**
	 * Every level except info logs under this class's tag, not the caller's. String.format throws
	 * if format and args do not match.
	 */
	public static class SmallLogger implements Logger.LogPrinter {
		@Override
		public void verbose(String tag, String format, Object... args) {
			Log.v(SmallInitializer.TAG, "[verbose] " + String.format(format, args));
		}

		@Override
		public void debug(String tag, String format, Object... args) {
			Log.d(SmallInitializer.TAG, "[debug]" + String.format(format, args));
		}

		@Override
		public void info(String tag, String format, Object... args) {
			Log.i(tag, "[info]" + String.format(format, args));
		}

		@Override
		public void warn(String tag, String format, Object... args) {
			Log.w(SmallInitializer.TAG, "[warn]" + String.format(format, args));
		}

		@Override
		public void error(String tag, String format, Object... args) {
			Log.e(SmallInitializer.TAG, "[error]" + String.format(format, args));
		}

		@Override
		public void errorWithThrowable(String tag, String format, Throwable e, Object... args) {
			Log.e(SmallInitializer.TAG, "[error]" + String.format(format, args), e);
		}
	}
}
