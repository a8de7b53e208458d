/*
 * Read-only bundle of start-up settings that Small.preSetUp reads through its getters. Callers
 * fill a Builder, whose constructor takes the app id and version and whose setters chain. build
 * fills in a SimpleHttpRequester for a missing HTTP client or downloader, then the private
 * constructor copies every builder field.
 */
package com.yy.android.small;

import com.yy.small.pluginmanager.OnForcePluginUpdateFinishListener;
import com.yy.small.pluginmanager.download.Downloader;
import com.yy.small.pluginmanager.http.HttpContracts;
import com.yy.small.pluginmanager.http.SimpleHttpRequester;
import com.yy.small.pluginmanager.logging.Logger;

import java.util.List;

/**
 * 通用插件管理的相关初始化信息
 */
public class SmallInfo {

    private final String appId;//应用Id

    /**
     * Passed to Statistics.init and PluginService.init.
     */
    private final boolean isDebuggable;//是否是debug环境

    private final String channel;//应用的渠道Id信息

    private final String appVer;//应用的版本信息

    /**
     * Passed to the launchers and PluginService, and in Small.preSetUp it also forces a
     * new-host-app start.
     */
    private final boolean isDebugPackage;//是否是debug包

    private final int pluginEnvType;//连接的服务器类型：0表示线上环境，1表示测试环境，2表示本地服务器

    /**
     * Root directory that Small passes to PluginService.init.
     */
    private final String pluginDownloadRootDir;

    /**
     * Handed to PluginService.setBuiltInPluginsDirectory by Small.preSetUp.
     */
    private final String builtinPluginsDir;

    /**
     * Passed to PluginManager.initLaunchers.
     */
    private final String baseSdkBuildVersion;

    /**
     * Installed as the global Logger printer before any other setup step.
     */
    private final Logger.LogPrinter logger;

    private final Downloader downloader;

    /**
     * Held by reference, not copied, so later changes to the caller's list are visible here.
     */
    private final List<String> corePluginList;

    /**
     * Defaults to true in the Builder and is passed to PluginService.init.
     */
    private final boolean shouldUpdatePlugins;

    /**
     * Replaced by a SimpleHttpRequester in build when left null.
     */
    private final HttpContracts.RequestSender httpClient;

    private final OnForcePluginUpdateFinishListener forcePluginUpdateFinishListener;

    /**
     * Forces sIsNewHostApp in Small.preSetUp even when the host version is unchanged. It is false
     * by default.
     */
    private final boolean reInstallBuiltinPlugin;

    /**
     * Small turns only PlUGIN_ENV_TEST into the test-environment flag, so the other two values
     * both mean not test.
     */
    public static final int PlUGIN_ENV_PRODUCT = 0;
    public static final int PlUGIN_ENV_TEST = 1;
    public static final int PlUGIN_ENV_LOCAL = 2;//本地服务器

    public String getAppId() {
        return appId;
    }

    public boolean isDebuggable() {
        return isDebuggable;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppVer() {
        return appVer;
    }

    public boolean isDebugPackage() {
        return isDebugPackage;
    }

    public int getPluginEnvType() {
        return pluginEnvType;
    }

    public String getPluginDownloadRootDir() {
        return pluginDownloadRootDir;
    }

    public String getBuiltinPluginsDir() {
        return builtinPluginsDir;
    }

    public String getBaseSdkBuildVersion() {
        return baseSdkBuildVersion;
    }

    public boolean isShouldUpdatePlugins() {
        return shouldUpdatePlugins;
    }

    public Logger.LogPrinter getLogger() {
        return logger;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public HttpContracts.RequestSender getHttpClient() {
        return httpClient;
    }

    public List<String> getCorePluginList() {
        return corePluginList;
    }

    public OnForcePluginUpdateFinishListener getForcePluginUpdateFinishListener() {
        return forcePluginUpdateFinishListener;
    }

    public boolean isReInstallBuiltinPlugin() {
        return reInstallBuiltinPlugin;
    }

    /**
     * Copies field by field, so a built SmallInfo no longer follows later setter calls on the
     * builder, except through shared references such as the core plugin list.
     */
    private SmallInfo(Builder builder) {
        this.appId = builder.appId;
        this.appVer = builder.appVer;
        this.channel = builder.channel;
        this.isDebuggable = builder.isDebuggable;
        this.isDebugPackage = builder.isDebugPackage;
        this.pluginEnvType = builder.pluginEnvType;
        this.pluginDownloadRootDir = builder.pluginDownloadRootDir;
        this.builtinPluginsDir = builder.builtinPluginsDir;
        this.baseSdkBuildVersion = builder.baseSdkBuildVersion;
        this.logger = builder.logger;
        this.downloader = builder.downloader;
        this.corePluginList = builder.corePluginList;
        this.shouldUpdatePlugins = builder.shouldUpdatePlugins;
        this.httpClient = builder.httpClient;
        this.forcePluginUpdateFinishListener = builder.forcePluginUpdateFinishListener;
        this.reInstallBuiltinPlugin = builder.reInstallBuiltinPlugin;
    }

    /**
     * Mutable and not synchronised. Each setter returns the same builder so that calls chain.
     */
    public static final class Builder {

        private String appId;
        private String appVer;
        private String channel;
        private boolean isDebuggable = false;
        private boolean isDebugPackage = false;
        /**
         * 0 is PlUGIN_ENV_PRODUCT, the default server type.
         */
        private int pluginEnvType = 0;
        private String pluginDownloadRootDir;
        private String builtinPluginsDir;
        private String baseSdkBuildVersion;
        private boolean shouldUpdatePlugins = true;
        private Logger.LogPrinter logger;
        private Downloader downloader;
        private HttpContracts.RequestSender httpClient;
        private List<String> corePluginList;
        private OnForcePluginUpdateFinishListener forcePluginUpdateFinishListener;
        private boolean reInstallBuiltinPlugin;

        /**
         * The channel, paths, logger and listeners stay null unless set. setAppId and setAppVer
         * can overwrite these two values.
         */
        public Builder(String appid, String appVer) {
            this.appId = appid;
            this.appVer = appVer;

        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.isDebuggable = debuggable;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAppVer(String appVer) {
            this.appVer = appVer;
            return this;
        }

        public Builder setDebugPackage(boolean debugPackage) {
            this.isDebugPackage = debugPackage;
            return this;
        }

        public Builder setPluginEnvType(int pluginEnvType) {
            this.pluginEnvType = pluginEnvType;
            return this;
        }

        public Builder setPluginDownloadRootDir(String pluginDownloadRootDir) {
            this.pluginDownloadRootDir = pluginDownloadRootDir;
            return this;
        }

        public Builder setBuiltinPluginsDir(String builtinPluginsDir) {
            this.builtinPluginsDir = builtinPluginsDir;
            return this;
        }

        public Builder setBaseSdkBuildVersion(String baseSdkBuildVersion) {
            this.baseSdkBuildVersion = baseSdkBuildVersion;
            return this;
        }

        public Builder setShouldUpdatePlugins(boolean shouldUpdatePlugins) {
            this.shouldUpdatePlugins = shouldUpdatePlugins;
            return this;
        }

        public Builder setDownloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setHttpClient(HttpContracts.RequestSender httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder setLogger(Logger.LogPrinter logger) {
            this.logger = logger;
            return this;
        }

        public Builder setCorePluginList(List<String> corePluginList) {
            this.corePluginList = corePluginList;
            return this;
        }

        public Builder setForcePluginUpdateFinishListener(OnForcePluginUpdateFinishListener listener) {
            this.forcePluginUpdateFinishListener = listener;
            return this;
        }

        public Builder setReinstallBuiltinPlugin(boolean reinstallBuiltinPlugin) {
            this.reInstallBuiltinPlugin = reinstallBuiltinPlugin;
            return this;
        }

        /**
         * Fills in the missing HTTP client and downloader in place, so the builder keeps them for
         * any later build. When both are missing, one SimpleHttpRequester instance serves as both.
         * For example, if only httpClient is set, a new requester becomes the downloader alone.
         */
        public SmallInfo build() {

            SimpleHttpRequester requestSender = null;
            if (null == httpClient) {
                // requestSender is still null here, so this always creates the requester that the
                // downloader branch may reuse.
                requestSender = null != requestSender ? requestSender : new SimpleHttpRequester();
                httpClient = requestSender;
            }

            if (null == downloader) {
                requestSender = null != requestSender ? requestSender : new SimpleHttpRequester();
                downloader = requestSender;
            }

            return new SmallInfo(this);
        }
    }
}
