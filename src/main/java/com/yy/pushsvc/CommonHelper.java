/*
 * Gathers the push SDK's process-wide static state together with the shared string and int keys
 * that its other classes exchange through intents, storage, metrics and reports. Mutable settings
 * live in static fields read and written through paired getters and setters, so every caller in
 * the process sees one copy: the test and restart flags, push type, app version, Huawei and Xiaomi
 * switches, and Xiaomi credentials. Action and filter strings are built by appending a decimal app
 * ID or a fixed suffix to a common prefix. The SDK version string can come from setVersion or from
 * manifest meta-data through setPushSdkVer, and getVersion parses whichever was stored last into
 * one int. Small lookup methods translate between push type names, channel numbers, token masks
 * and wake types.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

/**
 * 一些基本的方法
 */
public class CommonHelper {
    /**
     * Failure result codes for each vendor's token request, kept as strings rather than ints; the
     * matching success and timeout codes sit in the per-vendor groups below.
     */
    final public static String VIVO_TOKEN_FAIL = "710";
    final public static String HUAWEI_TOKEN_FAIL = "410";
    final public static String XIAOMI_TOKEN_FAIL = "310";
    final public static String UMENG_TOKEN_FAIL = "210";
    final public static String YY_TOKEN_FAIL = "510";
    final public static String OPPO_TOKEN_FAIL = "810";
    final public static String MEIZU_TOKEN_FAIL = "910";

    //GetTuiMetrics
    public static final String GtMetricsUri = "Gttokenstate";
    /**
     * Each vendor group pairs a request-count key with success, failure and timeout result codes;
     * all of them are plain string constants, so code comparing them must use equals rather than
     * ==.
     */
    public static final String GETUI_TOKEN_REQ = "GetuiTokenReqCnt";
    public static final String GETUI_TOKEN_SUCCESS = "600";
    public static final String GETUI_TOKEN_FAIL = "610";
    public static final String GETUI_TOKEN_TIMEOUT = "620";
    public static final String GeTuiStartActivityUri = "GeTuiStartActivityState";

    //HuaweiPushMetrics
    public static final String HwMetricsUri = "Hwtokenstate";
    public static final String HUAWEI_TOKEN_REQ = "HwTokenReqCnt";
    public static final String HUAWEI_TOKEN_SUCCESS = "400";
    public static final String HUAWEI_TOKEN_TIMEOUT = "420";

    //XiaomiPushMetrics
    public static final String MiMetricsUri = "Mitokenstate";
    public static final String XIAOMI_TOKEN_REQ = "MiTokenReqCnt";
    public static final String XIAOMI_TOKEN_SUCCESS = "300";
    public static final String XIAOMI_TOKEN_TIMEOUT = "320";

    //UPushDataMetrics
    public static final String UpushMetricsUri = "Upushtokenstate";

    //MetricsCommon
    public static final String MetricsUri = "tokenstate";
    /**
     * A long constant with no unit stated here; check how callers use it before changing its value
     * or type.
     */
    public static final long MetricsTimeConsumption = 10;

    //YYPushTokenMetrics
    public static final String YYTokenMetricsUri = "YYTokenState";
    public static final String YY_TOKEN_REQ = "YYTokenReqCnt";
    public static final String YY_TOKEN_SUCCESS = "500";
    public static final String YY_TOKEN_TIMEOUT = "520";

    //VivoPushDataMetrics
    public static final String VivoMetricsUri = "Vivotokenstate";
    public static final String VIVO_TOKEN_REQ = "VivoTokenReqCnt";
    public static final String VIVO_TOKEN_SUCCESS = "700";
    public static final String VIVO_TOKEN_TIMEOUT = "720";

    //UmengPushTokenMetrics
    public static final String UMENG_TOKEN_REQ = "UmengTokenReqCnt";
    public static final String UMENG_TOKEN_SUCCESS = "200";
    public static final String UMENG_TOKEN_TIMEOUT = "220";

    // OppoPushMetrics
    public static final String OppoMetricsUri = "Oppotokenstate";
    public static final String OPPO_TOKEN_REQ = "OppoTokenReqCnt";
    public static final String OPPO_TOKEN_SUCCESS = "800";
    public static final String OPPO_TOKEN_TIMEOUT = "820";

    // meizu token state
    public static final String MeizuMetricsUri = "Meizutokenstate";
    public static final String MEIZU_TOKEN_REQ = "MeizuTokenReqCnt";
    public static final String MEIZU_TOKEN_SUCCESS = "900";
    public static final String MEIZU_TOKEN_TIMEOUT = "920";

    // Common
    public static final String RES_FAIL = "401";
    /**
     * Shared result codes not tied to one vendor; keep them different from every vendor-specific
     * code so the two kinds cannot be mixed up when compared.
     */
    public static final String RES_TIMEOUT = "0";

    // LOGIN PUSHSERVICE
    public static final String LoginPushMetricsUri = "LoginPushState";
    /**
     * The login, bind and unbind groups below name counters rather than codes: a request key plus
     * success, failure and timeout keys for each operation.
     */
    public static final String LOGIN_PUSHSERVICE_REQ = "LoginPushReqCnt";
    public static final String LOGIN_PUSHSERVICE_SUCCESS = "LoginPushResSucCnt";
    public static final String LOGIN_PUSHSERVICE_FAIL = "LoginPushResFailCnt";
    public static final String LOGIN_PUSHSERVICE_TIMEOUT = "LoginPushResTimeOutCnt";

    // APPBIND
    public static final String AppBindMetricsUri = "AppBindState";
    public static final String APPBIND_REQ = "appBindReqCnt";
    public static final String APPBIND_RES_SUCCESS = "appBindResSucCnt";
    public static final String APPBIND_RES_FAIL = "appBindsResFailCnt";
    public static final String APPBIND_RES_TIMEOUT = "appBindResTimeoutCnt";

    // APPUNBIND
    public static final String AppUnBindMetricsUri = "AppUnBindState";
    public static final String APPUNBIND_REQ = "appUnBindReqCnt";
    public static final String APPUNBIND_RES_SUCCESS = "appUnBindResSucCnt";
    public static final String APPUNBIND_RES_FAIL = "appUnBindsResFailCnt";
    public static final String APPUNBIND_RES_TIMEOUT = "appUnBindResTimeoutCnt";

    // APPBINDBY_HTTP
    public static final String AppBindByHttpMetricsUri = "AppBindByHttpState";
    /**
     * The ByHttp groups mirror the bind and unbind groups above with separate keys, so counts for
     * the HTTP path are kept apart from the other path.
     */
    public static final String APPBIND_REQ_BY_HTTP = "appBindReqByHttpCnt";
    public static final String APPBIND_RES_BY_HTTP_SUCCESS = "appBindResByHttpSucCnt";
    public static final String APPBIND_RES_BY_HTTP_FAIL = "appBindsResByHttpFailCnt";
    public static final String APPBIND_RES_BY_HTTP_TIMEOUT = "appBindResByHttpTimeoutCnt";

    // APPUNBINDBY_HTTP
    public static final String AppUnBindByHttpMetricsUri = "AppUnBindByHttpState";
    public static final String APPUNBIND_REQ_BY_HTTP = "appUnBindReqByHttpCnt";
    public static final String APPUNBIND_RES_BY_HTTP_SUCCESS = "appUnBindResByHttpSucCnt";
    public static final String APPUNBIND_RES_BY_HTTP_FAIL = "appUnBindsResByHttpFailCnt";
    public static final String APPUNBIND_RES_BY_HTTP_TIMEOUT = "appUnBindResByHttpTimeoutCnt";

    //PushSDKVersion
    private static String mPushVer;
    /**
     * Fallback version parts used by getVersion until a stored version string with at least three
     * parts is parsed; the defaults give 214 * 1000000 + 0 * 1000 + 3 = 214000003.
     */
    private static int mMainVer = 214;
    private static int mSubVer = 0;
    private static int mSubVer2 = 3;

    /**
     * Appends the decimal app ID to pushAppKeyPrefix, for example appID 5 gives
     * "com.yy.pushsrv.5"; the prefix is declared further down, which is fine because a method body
     * runs only after every static initializer has run.
     */
    public static String getAppKeyStringByAppID(int appID) {
        return pushAppKeyPrefix + String.valueOf(appID);
    }

    /**
     * Builds the per-app process name from the process prefix, so appID 5 gives
     * "com.yy.pushsrv.process.5"; a negative ID keeps its minus sign in the name.
     */
    public static String getPushServiceProcessAction(int appID) {
        return pushServiceprocessActionPrefix + String.valueOf(appID);
    }

    /**
     * One filter shared by every app ID, because it appends a fixed suffix to the same prefix that
     * getAppKeyStringByAppID uses.
     */
    public static String getBroadcastFilterStr() {
        return pushAppKeyPrefix + "receiver.PUSH_MSG.BROADCAST_MSG";
    }

    /**
     * Expects a PUSH_TOKENMASK value, not a PUSH_CHANNEL value; the returned names equal the
     * matching *_CHANNEL_SWITCH strings, while the Xiaomi, Huawei and UPUSH_JUHE masks and any
     * other input give null, so callers must handle null.
     */
    public static String channle2PushChannelName(int channel) {
        switch (channel) {
            case PUSH_TOKENMASK_YY:
                return "yy";
            case PUSH_TOKENMASK_UPUSH:
                return "umeng";
            case PUSH_TOKENMASK_GETUI:
                return "getui";
            case PUSH_TOKENMASK_MEIZU:
                return "meizu";
            case PUSH_TOKENMASK_OPPO:
                return "oppo";
            case PUSH_TOKENMASK_VIVO:
                return "vivo";
            case PUSH_TOKENMASK_JIGUANG:
                return "jiguang";
            default:
                return null;
        }
    }

    /**
     * Fixed action that, unlike the builders around it, uses neither the prefix nor an app ID.
     */
    public static String getWakeUpBroadcastAction() {
        return "com.yy.pushsvc.WakeUpBroadcast";
    }

    /**
     * Alarm filter made from the shared prefix, so it changes together with the broadcast filter
     * if the prefix changes.
     */
    public static String getAlarmFilterStr() {
        return pushAppKeyPrefix + "PUSH_ALARM";
    }

    /**
     * The service action prefix is final, so appID 5 always gives
     * "com.yy.pushsrv.services.PushService.5".
     */
    public static String getPushServiceAction(int appID) {
        return pushServiceActionPrefix + String.valueOf(appID);
    }

    /**
     * Volatile, so a write on one thread is seen by reads on other threads; mRestartFlag next to
     * it is not volatile and has no such guarantee.
     */
    private static volatile boolean mTestFlag = false;
    private static boolean mRestartFlag = true;
    /**
     * Default push type; thirdPartyPushType2Channel maps this exact string to PUSH_CHANNEL_YYPUSH.
     */
    private static String mPushType = "yypush";

    /**
     * 用于标记是否使用第三方push
     */
    private static boolean mUseThirdPartyPush = true;

    /**
     * Starts as an empty string, not null, so getAppVer returns "" until setAppVer runs, unless a
     * caller sets it to null.
     */
    private static String mAppVer = "";
    /**
     * Both vendor switches default to on and are volatile, so a setter call on one thread is seen
     * by getter calls on other threads.
     */
    private static volatile boolean mUseHuaweiPush = true;

    private static volatile boolean mUseXiaomiPush = true;

    /**
     * Not final, unlike the two prefixes below it; every app-key, broadcast and alarm string built
     * above reads its current value.
     */
    private static String pushAppKeyPrefix = "com.yy.pushsrv.";                              // 每个项目唯一appkey的前缀
    private static final String pushServiceActionPrefix = "com.yy.pushsrv.services.PushService."; // PushService前缀定义
    private static final String pushServiceprocessActionPrefix = "com.yy.pushsrv.process."; // PushService进程名前缀定义

    /**
     * The standard Android connectivity change broadcast action, kept here as a string constant.
     */
    public static final String NETWORK_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Keys for values carried in intent extras or bundles; sender and receiver must use the same
     * constant for a value to be found.
     */
    public static final String YY_PUSH_KEY_APPID = "AppID";
    public static final String YY_PUSH_KEY_APPKEY = "AppKey";
    public static final String YY_PUSH_KEY_TICKET = "AppTicket";

    public static final String YY_PUSH_KEY_ACCOUNT = "account";
    public static final String YY_PUSH_KEY_UID = "uid";
    public static final String YY_PUSH_KEY_PAYLOAD = "payload";
    public static final String YY_PUSH_KEY_NEWTOKEN = "newtoken";
    public static final String YY_PUSH_KEY_MSGID = "MsgID";
    public static final String YY_PUSH_KEY_PUSHID = "PushID";
    public static final String YY_PUSH_KEY_MSGTYPE = "MsgType";

    public static final String YY_PUSH_KEY_TOKEN_TYPE = "TokenType";

    public static final String YY_PUSH_TEST_FLAG = "TestFlag";
    public static final String YY_PUSH_TEST_NOTIFICATION_PAYLOAD = "NotificationPayload";
    public static final String YY_PUSH_UMENG_TOKEN_NOT_FROM_DB = "UmengTokenNotFromDb";
    public static final String YY_PUSH_TYPE = "PushType";
    public static final String YY_PUSH_UMENG_TOKEN_FROM_DB = "UmengTokenFromDb";

    public static final String YY_PUSH_UNREGISTER_THIRD_PARTY_PUSH = "UnregThirdPartyPush";

    public static final String YY_PUSH_THIRD_PARTY_TOKEN_FROM_DB = "ThirdPartyTokenFromDb";
    public static final String YY_REAL_TOKEN_TYPE = "RealTokenType";
    public static final String YY_PUSH_INTENT_TYPE = "IntentType";
    public static final String YY_PUSH_CHANNEL_TYPE = "ChannelType";

    public static final String YY_AUTO_APPBIND_ACCOUNT = "AutoAppBindAccount";

    /**
     * The only key here with a version suffix in its value; changing the suffix makes values
     * stored under the old key unreachable.
     */
    public static final String YY_PUSH_KEY_TOKEN = "token_key_v1";

    public static final String YY_PUSH_DEVICE_INFO_RES = "PushDeviceInfoRes";
    public static final String YY_PUSH_KEY_REG_PUSH_APP_RES = "RegPushAppRes";
    public static final String YY_PUSH_APP_RECEIVER_LIST = "AppReceiverList";

    public static final String YY_PUSH_KEY_UNREG_PUSH_APP_RES = "UnregPushAppRes";

    public static final String YY_PUSH_KEY_UMENG_TOKEN = "UmengToken";
    public static final String YY_PUSH_KEY_SET_TAG_RES = "SetTagRes";
    public static final String YY_PUSH_KEY_DEL_TAG_RES = "DelTagRes";

    public static final String YY_PUSH_KEY_THIRD_PARTY_TOKEN = "ThirdPartyToken";

    /**
     * Channel numbers returned by thirdPartyPushType2Channel; they are not in declaration order,
     * and they differ from the token masks below except that both YY values are 0.
     */
    public static final int PUSH_CHANNEL_YYPUSH = 0;
    public static final int PUSH_CHANNEL_HUAWEI = 2;
    public static final int PUSH_CHANNEL_XIAOMI = 1;
    public static final int PUSH_CHANNEL_OPPO = 11;
    public static final int PUSH_CHANNEL_UMENG = 3;
    public static final int PUSH_CHANNEL_VIVO = 12;

    public static final int PUSH_CHANNEL_MEIZU = 13;

    /**
     * Channel number for the "Mix" push type; it is far outside the single-vendor range.
     */
    public static final int PUSH_CHANNEL_MIX = 100;


    /**
     * Token masks are the input to channle2PushChannelName; 1, 2, 4, 8, 16, 32 and 64 are single
     * bits, but 7 has the same bits as XIAOMI|HUAWEI|UPUSH and 67 the same as VIVO|HUAWEI|XIAOMI,
     * so compare those two by equality, not by bit tests.
     */
    public static final int PUSH_TOKENMASK_YY = 0;
    public static final int PUSH_TOKENMASK_XIAOMI = 1;
    public static final int PUSH_TOKENMASK_HUAWEI = 2;
    public static final int PUSH_TOKENMASK_UPUSH = 4;
    public static final int PUSH_TOKENMASK_UPUSH_JUHE = 7;
    public static final int PUSH_TOKENMASK_VIVO = 64;
    public static final int PUSH_TOKENMASK_OPPO = 32;
    public static final int PUSH_TOKENMASK_MEIZU = 16;
    public static final int PUSH_TOKENMASK_GETUI = 8;
    public static final int PUSH_TOKENMASK_JIGUANG = 67;
    /**
     * These switch names equal the strings channle2PushChannelName returns, so a mask can be
     * turned into a name and compared with them by equals.
     */
    public static final String PUSH_MEIZU_CHANNEL_SWITCH = "meizu";
    public static final String PUSH_UMENG_CHANNEL_SWITCH = "umeng";
    public static final String PUSH_GETUI_CHANNEL_SWITCH = "getui";
    public static final String PUSH_JIGUANG_CHANNEL_SWITCH = "jiguang";
    public static final String PUSH_VIVO_CHANNEL_SWITCH = "vivo";
    public static final String PUSH_OPPO_CHANNEL_SWITCH = "oppo";
    /**
     * Not volatile, so a change made on one thread is not guaranteed to be seen by other threads.
     */
    private static boolean mYYCallBackFlag = false;
    /**
     * System property names for the MIUI version code, version name and internal storage.
     */
    public static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    public static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    public static final String PUSH_YY_CHANNEL_SWITCH = "yy";

    public static final String PUSH_BROADCAST_NOTIFICATION_ARRIVED = "NotificationArrived";
    public static final String PUSH_BROADCAST_ON_APP_MSG_RECEIVED = "AppMsgReceived";

    /**
     * Xiaomi credentials stay null until their setters run; both are volatile so later reads on
     * any thread see the last write.
     */
    private static volatile String mXiaomiAppID;
    private static volatile String mXiaomiAppKey;

    /**
     * Keys for notification and message extras, read and written by whatever code builds and
     * parses push notification intents.
     */
    public static final String PUSH_MSG_TYPE = "PushMessageType";
    public static final String PUSH_NOTIFICAION_ARG_TEXT = "PushNotificationArgText";
    public static final String PUSH_NOTIFICAION_ARG_TITLE = "PushNotificationArgTitle";
    public static final String PUSH_NOTIFICAION_ARG_ACTIVITY = "PushNotificationArgActivity";
    public static final String PUSH_NOTIFICAION_ARG_URL = "PushNotificationArgURL";
    public static final String PUSH_NOTIFICAION_CMD_TYPE = "PushNotificationCmdType";
    public static final String PUSH_NOTIFICAION_CMD_ONLY = "PushNotificationCmdOnly";
    public static final String PUSH_NOTIFICAION_CMD_OPEN_URL = "PushNotificationCmdOpenURL";
    public static final String PUSH_NOTIFICAION_ARG_PAYLOAD = "PushNotificationArgPayload";
    public static final String PUSH_NOTIFICAION_MSG_ID = "PushNotificationMsgID";
    public static final String PUSH_NOTIFICAION_CMD_START_APP = "PushNotificationCmdStartApp";
    public static final String PUSH_NOTIFICAION_CMD_START_ACTIVITY = "PushNotificationCmdStartActivity";
    public static final String PUSH_NOTIFICAION_ARG_PKGNAME = "PushNotificationArgPkgName";
    public static final String PUSH_NOTIFICAION_ARG_TICKER = "PushNotificationArgTicker";
    public static final String PUSH_NOTIFICAION_EXTRA_INTENT = "PushNotificationExtraIntent";
    public static final String PUSH_NOTIFICAION_REAL_INTENT = "PushNotificationRealIntent";
    public static final String PUSH_CUSTOM_MSG = "PushCustomMessage";

    public static final String PUSH_NOTIFICAION_PUSH_SVC_PKG_NAME = "PushNotificationPushSvcPkgName";

    public static final String PUSH_CMD_UPLOAD_LOG = "PushCmdUploadLog";
    public static final String PUSH_CMD_UPLOAD_COLLECTION_INFO = "PushCmdUploadCollectionInfo";

    public static final String YY_PUSH_MAP_INFO = "PushMapInfo";
    public static final String YY_PUSH_STARTER_IDENTIFICATION = "StarterIdenfication";
    public static final String YY_PUSH_KEY_LOG_DIR = "PushLogDir";

    /**
     * Defaults to true until setRestartFlag is called.
     */
    public static boolean getRestartFlag() {
        return mRestartFlag;
    }

    public static void setRestartFlag(boolean flag) {
        mRestartFlag = flag;
    }

    /**
     * Stores into the volatile test flag, so the new value is seen by getTestFlag on other
     * threads.
     */
    public static void setTestFlag(boolean testFlag) {
        mTestFlag = testFlag;
    }

    public static boolean getTestFlag() {
        return mTestFlag;
    }

    /**
     * Stores the raw string only; parsing waits until getVersion, and setPushSdkVer writes the
     * same field, so whichever call runs last wins.
     */
    public static void setVersion(String version) {
        mPushVer = version;
    }

    /**
     * Splits the stored string on '.', '-' or '_' and packs the first three parts as main *
     * 1000000 + sub * 1000 + sub2, so "2.1.3-beta" gives 2000000 + 1000 + 3 = 2001003 and extra
     * parts are ignored; sub parts above 999 spill into the next field, and the int stays in range
     * only while the main part is at most 2147.
     */
    public static int getVersion() {
        if (mPushVer != null) {
            // With mPushVer null this block is skipped and the fallback or last parsed parts are
            // used.
            String[] strArray = mPushVer.split("\\.|-|_");
            // A string with fewer than three parts, such as "2.1", leaves the cached parts
            // unchanged and returns them.
            if (strArray.length < 3) return mMainVer * 1000 * 1000 + mSubVer * 1000 + mSubVer2;

            // Writes the cache part by part; a non-numeric part makes Integer.valueOf throw
            // NumberFormatException out of the method, after any earlier parts have already been
            // overwritten.
            mMainVer = Integer.valueOf(strArray[0]);
            mSubVer = Integer.valueOf(strArray[1]);
            mSubVer2 = Integer.valueOf(strArray[2]);
        }
        return mMainVer * 1000 * 1000 + mSubVer * 1000 + mSubVer2;
    }

    /**
     * Returns the raw stored string, which may be null, unlike getVersion, which always yields a
     * number.
     */
    public static String getSdkVersion() {
        return mPushVer;
    }

    public static void setPushType(String pushType) {
        mPushType = pushType;
    }

    public static String getPushType() {
        return mPushType;
    }

    /**
     * Defaults to true until this is called.
     */
    public static void setThirdPartyPush(boolean thirdPartyPush) {
        mUseThirdPartyPush = thirdPartyPush;
    }

    public static boolean getThirdPartyPush() {
        return mUseThirdPartyPush;
    }

    public static boolean getYYTokenCallBackFlag() {
        return mYYCallBackFlag;
    }


    public static void setYYTokenCallBackFlag(boolean flag) {
        mYYCallBackFlag = flag;
    }

    /**
     * Matching is exact and case sensitive, so "xiaomi" or "Huawei" give -1, as do null and any
     * unlisted name; results are PUSH_CHANNEL values, not token masks.
     */
    public static int thirdPartyPushType2Channel(String pushType) {
        if (pushType == null) return -1;

        if (pushType.equals("Xiaomi")) return PUSH_CHANNEL_XIAOMI;

        if (pushType.equals("yypush")) return PUSH_CHANNEL_YYPUSH;
        if (pushType.equals("HUAWEI")) return PUSH_CHANNEL_HUAWEI;
        if (pushType.equals("Umeng")) return PUSH_CHANNEL_UMENG;
        if (pushType.equals("OPPO")) return PUSH_CHANNEL_OPPO;
        if (pushType.equals("Meizu")) return PUSH_CHANNEL_MEIZU;
        if (pushType.equals("Mix")) return PUSH_CHANNEL_MIX;

        if (pushType.equals("vivo")) return PUSH_CHANNEL_VIVO;
        return -1;
    }

    /**
     * Accepts any value, null included, which getAppVer then returns as is.
     */
    public static void setAppVer(String appVer) {
        mAppVer = appVer;
    }

    public static String getAppVer() {
        return mAppVer;
    }

    /**
     * Reads the "pushsdkversion" meta-data entry from this app's manifest into the same field
     * setVersion writes, so whichever runs last decides what getVersion parses.
     */
    public static void setPushSdkVer(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            // Without the key the stored version is left as it was and a log line is written
            // instead.
            if (appInfo.metaData.containsKey("pushsdkversion")) {
                mPushVer = appInfo.metaData.getString("pushsdkversion");
            } else {
                PushLog.inst().log("AppPackageUtil.getPushSdkVersion metaData has no pushsdkversion");
            }
        } catch (Exception e) {
            PushLog.inst().log("AppPackageUtil.getPushSdkVersion error: "
                    + StringUtil.exception2String(e));
        }
    }

    /**
     * Stores into a volatile field, so getUseHuaweiPush on another thread sees the new value.
     */
    public static void setUseHuaweiPush(boolean use) {
        mUseHuaweiPush = use;
    }

    public static boolean getUseHuaweiPush() {
        return mUseHuaweiPush;
    }


    /**
     * Same volatile pattern as the Huawei switch above.
     */
    public static void setUseXiaomiPush(boolean use) {
        mUseXiaomiPush = use;
    }

    public static boolean getUseXiaomiPush() {
        return mUseXiaomiPush;
    }


    /**
     * Accepts null, which clears the stored Xiaomi app ID.
     */
    public static void setXiaomiAppid(String appId) {
        mXiaomiAppID = appId;
    }

    public static String getXiaomiAppid() {
        return mXiaomiAppID;
    }

    /**
     * Accepts null, which clears the stored Xiaomi app key.
     */
    public static void setXiaomiAppkey(String appKey) {
        mXiaomiAppKey = appKey;
    }

    public static String getXiaomiAppkey() {
        return mXiaomiAppKey;
    }

    /**
     * Returns the "PushServiceAction" meta-data string from this app's manifest; there is no
     * containsKey check, so a missing key gives null from the bundle, and any exception is logged
     * and also gives null.
     */
    public static String getPushAction(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("PushServiceAction");

        } catch (Exception e) {
            PushLog.inst().log("PushMgr.getPushAction error: " + StringUtil.exception2String(e));
        }
        return null;
    }


    /**
     * Fixed identification string with no per-app part.
     */
    public static String getPushIdentification() {
        return "YYPushService";
    }


    public static String getCrashAppid() {
        return "YOUR_CRASH_APP_ID";
    }

    /**
     * Fixed name, independent of app ID or prefix.
     */
    public static String getJNILogName() {
        return "push_jni_log";
    }

    /**
     * Name returned by getJNIWatcherName; changing it changes what every caller receives.
     */
    private static final String JNIWatcherProcName = "JNIWatcher";
    public static String getJNIWatcherName() {
        return JNIWatcherProcName;
    }

    /**
     * Fixed action names without the app prefix, so every app using this code shares them.
     */
    public static String getPushMgrTokenReceiverAction() {
        return "PushMgrTokenReceiverAction";
    }

    public static String getMsgFromSvcReceiverAction() {
        return "PushMgrGetMsgFromSvcReceiverAction";
    }

    // jiguang wake type names
    public static final String BIND_SERVICE = "BIND_SERVICE";
    public static final String START_SERVICE = "START_SERVICE";
    public static final String CONTENTPROVIDER = "CONTENTPROVIDER";

    /**
     * Maps only the exact values 1, 2 and 4; any other value, including a combined one such as 3,
     * returns the empty string rather than null, unlike channle2PushChannelName.
     */
    public static String jiGuangWakeType2WakeName(int wakeType) {
        String wakeName = "";

        switch (wakeType) {
            case 1:
                wakeName = CommonHelper.START_SERVICE;
                break;
            case 2:
                wakeName = CommonHelper.BIND_SERVICE;
                break;
            case 4:
                wakeName = CommonHelper.CONTENTPROVIDER;
                break;
            default:
                break;
        }

        return wakeName;
    }

    /**
     * Storage keys; changing one makes values saved under the old key unreachable.
     */
    public static final String DB_KEY_THIRD_PARTY_PUSH_TOKEN = "DBKeyThirdPartyPushToken";
    public static final String DB_KEY_THIRD_PARTY_TYPE = "DBKeyThirdPartyPushType";
    public static final String DB_KEY_THIRD_PARTY_UMENG_TOKEN = "DBKeyThirdPartyUmengToken";
    public static final String DB_KEY_USE_THIRD_PARTY_PUSH_FROM_SRV_CONFIG = "DBKeyUseThirdPartyPushFromSrvConfig";
    public static final String DB_KEY_USE_THIRD_PARTY_PUSH_FROM_APP_CONFIG = "DBKeyUseThirdPartyPushFromAPPConfig";

    /**
     * Unlike the event names below it, this field is neither final nor private, so any code can
     * replace it at run time and every later reader sees the new value.
     */
    public static String HIIDO_APP_KEY = "YOUR_HIIDO_APP_KEY";
    /**
     * Event IDs for reports; each must stay distinct so that results for different vendors and
     * operations stay apart.
     */
    public static final String HIIDO_REPORT_THIRDPARTY_TOKEN_EVENT = "reportThirdPartyTokenEvent";
    public static final String HIIDO_LOGIN_PUSH_RES__EVENT_ID = "LoginPushResEventId";
    public static final String HIIDO_XIAOMI_TOKEN_RES_EVENT_ID = "XiaomiTokenResEventId";
    public static final String HIIDO_HUAWEI_TOKEN_RES_EVENT_ID = "HuaweiTokenResEventId";
    public static final String HIIDO_UMENG_TOKEN_RES_EVENT_ID = "UmengTokenResEventId";
    public static final String HIIDO_GETUI_TOKEN_RES_EVENT_ID = "GeTuiTokenResEventId";
    public static final String HIIDO_YY_TOKEN_RES_EVENT_ID = "YyTokenResEventId";
    public static final String HIIDO_APPBIND_RES_EVENT_ID = "AppBindResEventId";
    public static final String HIIDO_APPBIND_RES_BY_HTTP_EVENT_ID = "AppBindResByHttpEventId";
    public static final String HIIDO_APPUNBIND_RES_EVENT_ID = "AppUnBindResEventId";
    public static final String HIIDO_APPUNBIND_RES_BY_HTTP_EVENT_ID = "AppUnBindResByHttpEventId";
    public static final String HIIDO_VIVO_TOKEN_RES_EVENT_ID = "VivoTokenResEventId";
    public static final String HIIDO_OPPO_TOKEN_RES_EVENT_ID = "OppoTokenResEventId";

    //Statistic MEIZU push
    public static final String HIIDO_MEIZU_TOKEN_RES_EVENT_ID = "MeizuTokenResEventId";
    public static final String HIIDO_START_ACTIVITY_EVENT_ID = "StartActivityEventId";


    public static final String HIIDO_PUSH_NOTIFICATION_ARRIVED = "PushNotificationArrived";
    public static final String HIIDO_PUSH_NOTIFICATION_CLICKED = "PushNotificationClicked";
    public static final String HIIDO_PUSH_MESSAGE_ARRIVED = "PushMessageArrived";

    public static final String PUSH_BROADCAST_CLICKED_NOTIFICATION_MSG_ID = "ClickedNotificationMsgID";

    public static final String PUSH_BROADCAST_TYPE = "PushBroadcastType";
    public static final String HIIDO_PUSH_DEVICEINFO_RES_BY_HTTP_EVENT_ID = "PushDeviceinfoResByHttpEventId";

    public static final String HIIDO_GETUI_CALLBACK_EVENT = "GeTuiCallbackEvt";
    public static final String GETUI_MSG_TYPE = "msgtype";


    public static final String HIIDO_JIGUANG_EFFECTIVE_AWAKE_EVENT = "JiGuangEffectiveAwakeEvt";
    public static final String HIIDO_XIAOMI_CALLBACK_EVENT = "XiaomiCallbackEvt";
    public static final String HIIDO_UMENG_CALLBACK_EVENT = "UmengCallbackEvt";
    public static final String HIIDO_YY_CALLBACK_EVENT = "YYCallbackEvt";

    public static final String HIIDO_HUAWEI_CALLBACK_EVENT = "HuaweiCallbackEvt";
    public static final String HIIDO_VIVO_CALLBACK_EVENT = "VivoCallbackEvt";
    public static final String HIIDO_MEIZU_CALLBACK_EVENT = "MeizuCallbackEvt";
    public static final String HIIDO_OPPO_CALLBACK_EVENT = "OppoCallbackEvt";

    public static final String HIIDO_REGISTER_XIAOMI_PUSH = "RegisterXiaomiPush";
    public static final String HIIDO_REGISTER_HUAWEI_PUSH = "RegisterHuaweiPush";
    public static final String HIIDO_REGISTER_UMENG_PUSH = "RegisterUmengPush";
    public static final String HIIDO_REGISTER_OPPO_PUSH = "RegisterOppoPush";
    public static final String HIIDO_REGISTER_VIVO_PUSH = "RegisterVivoPush";
    public static final String HIIDO_REGISTER_MEIZU_PUSH = "RegisterMeizuPush";

    public static final String Start_Activity_Success = "StartActivitySuccess";

    public static final String HIIDO_HUAWEI_HMS_VERSION = "HuaweiHmsVersion";
    public static final String HIIDO_EXECUTE_JOBSCHEDULER_EVENT = "ExecuteJobScheduler";


    /**
     * Token report keys in success and failure pairs for each vendor, all written in lower case
     * with underscores.
     */
    public static final String REPORT_XIAOMI_TOKEN = "report_xiaomi_token";
    public static final String REPORT_XIAOMI_TOKEN_SUCCESS = "report_xiaomi_token_success";
    public static final String REPORT_XIAOMI_TOKEN_FAILURE = "report_xiaomi_token_failure";
    public static final String REPORT_HUAWEI_TOKEN = "report_huawei_token";
    public static final String REPORT_HUAWEI_TOKEN_SUCCESS = "report_huawei_token_success";
    public static final String REPORT_HUAWEI_TOKEN_FAILURE = "report_huawei_token_failure";
    public static final String REPORT_UPUSH_TOKEN = "report_upush_token";
    public static final String REPORT_UPUSH_TOKEN_SUCCESS = "report_upush_token_success";
    public static final String REPORT_UPUSH_TOKEN_FAILURE = "report_upush_token_failure";
    public static final String REPORT_GETUI_TOKEN = "report_getui_token";
    public static final String REPORT_GETUI_TOKEN_SUCCESS = "report_getui_token_success";
    public static final String REPORT_GETUI_TOKEN_FAILURE = "report_getui_token_failure";
    public static final String REPORT_VIVO_TOKEN = "report_vivo_token";
    public static final String REPORT_VIVO_TOKEN_SUCCESS = "report_vivo_token_success";
    public static final String REPORT_VIVO_TOKEN_FAILURE = "report_vivo_token_failure";
    public static final String REPORT_OPPO_TOKEN = "report_oppo_token";
    public static final String REPORT_OPPO_TOKEN_SUCCESS = "report_oppo_token_success";
    public static final String REPORT_OPPO_TOKEN_FAILURE = "report_oppo_token_failure";
    public static final String REPORT_MEIZU_TOKEN = "report_meizu_token";
    public static final String REPORT_MEIZU_TOKEN_SUCCESS = "report_meizu_token_success";
    public static final String REPORT_MEIZU_TOKEN_FAILURE = "report_meizu_token_failure";


    /**
     * Permission string declared for registering with the OPPO push channel.
     */
    public static final String OPUSH_REGISTER_PERMISSION = "com.coloros.mcs.permission.RECIEVE_MCS_MESSAGE";

    public static final String HIIDO_REGISTER_OPUSH_EXCEPTION_EVENT = "RegisterOPushException";
}
