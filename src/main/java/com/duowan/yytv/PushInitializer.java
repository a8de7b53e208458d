/*
 * A lazily created singleton that sets up the push service when the app calls initPush from a
 * process. In debuggable builds it first points the push log directory at the SDK log folder; any
 * error there is only logged, so setup goes on. Only the main process and the package's ":channel"
 * process register with the push manager. Only the main process passes a token callback, which
 * stores each token it receives in common preferences. setContext and getContext just hold a
 * context for other callers, and initPush uses its own application argument instead.
 */
package com.duowan.yytv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.framework.config.BasicConfig;
import com.duowan.framework.utils.ChannelUtils;
import com.duowan.framework.utils.CommonPrefs;
import com.push.duowan.mobile.utils.PushUtils;
import com.umeng.message.PushAgent;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushKitErrorCodes;
import com.yy.pushsvc.YYPushToken.IYYPushTokenCallback;

import tv.yy.com.ylog.YLog;

/**
 * 负责推送模块的初始化
 */
public class PushInitializer {

    private static final String TAG = "PushConfig";
    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    public static final String PUSH_TOKEN_KEY = "YY_PUSH_NEW_TOKEN_TAG";
    public static final int PUSH_VERSION = 2;

    private static PushInitializer instance;
    private Context appContext;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static PushInitializer getInstance() {
        if (instance == null) {
            instance = new PushInitializer();
        }
        return instance;
    }

    private PushInitializer() {
    }

    public void setContext(Context appContext) {
        this.appContext = appContext;
    }

    public void initPush(boolean isMainProcess, String processName, Context application, boolean isDebuggable) {
        // Catching Throwable also covers errors such as missing classes, so a failure in log setup
        // does not stop registration below.
        try {
            if (isDebuggable) {
                String pushLogDir = BasicConfig.getInstance().getSdkLogDir();
                Log.i(TAG, " initPush pushLogDir = " + pushLogDir);
                PushMgr.getInstace().setPushLogDir(pushLogDir);
            }
        } catch (Throwable e) {
            YLog.error(TAG, e);
        }

        // For example, with package com.duowan.yytv, the process name com.duowan.yytv:channel
        // passes even when isMainProcess is false; any other secondary process skips registration.
        if (isMainProcess || TextUtils.equals(processName, application.getApplicationContext().getPackageName() + ":channel")) {
            PushAgent.getInstance(application).setResourcePackageName(AppConfig.PACKAGE_NAME);
            // The channel process passes null, so only the main process receives token results.
            IYYPushTokenCallback pushTokenCallback = isMainProcess ? createTokenCallback() : null;
            PushMgr.getInstace().init(application, pushTokenCallback, XIAOMI_APP_ID, XIAOMI_APP_KEY, ChannelUtils.getInstance(application).getChannel());
        }
    }

    private IYYPushTokenCallback createTokenCallback() {
        IYYPushTokenCallback pushTokenCallback = new IYYPushTokenCallback() {
            @Override
            public void onSuccess(String s) {
                YLog.infoFormat("reportNewTokenToHiidoSdk", "onSuccess deviceToken：%s", s);
                // The token is saved before the emptiness check, so an empty token still replaces
                // the previously stored value.
                CommonPrefs.getInstance().putString(PUSH_TOKEN_KEY, s);
                if (PushUtils.isEmpty(s)) {
                    YLog.info("reportNewTokenToHiidoSdk", "deviceToken is empty");
                    return;
                }
                YLog.infoFormat("reportNewTokenToHiidoSdk", "reportPushToken: %s", s);
            }

            @Override
            public void onFailed(YYPushKitErrorCodes yyPushKitErrorCodes) {
                YLog.info(TAG, "reportNewTokenToHiidoSdk onFailed error_code : " + yyPushKitErrorCodes);
            }
        };
        YLog.info(TAG, "reportNewTokenToHiidoSdk done..");
        return pushTokenCallback;
    }

    public Context getContext() {
        return appContext;
    }
}
