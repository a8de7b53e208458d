/*
 * Drives push registration for the app process. init records settings, opens a PushDBHelper and
 * hands off to initAllPush, which registers Umeng, GeTui and JiGuang, schedules a daily job and
 * then picks one vendor channel in registerThirdPartyPush. Timer tasks wait for the vendor or
 * Umeng token and then call initYYPush, which loads the tickets and starts and binds PushService.
 * The resulting IPushSvc binder backs appBind, the tag calls and the other remote calls. Tokens,
 * mInit, mPushType and mDBHelper are shared between the caller's thread, worker threads and timer
 * threads, so init must run before any of the remote calls can work.
 */
package com.yy.pushsvc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import anet.channel.util.AppLifecycle;

import cn.jiguang.wakesdk.api.ec;
import cn.jpush.android.service.DownloadProvider;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.meizu.cloud.pushsdk.PushManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.vivo.push.qh;
import com.vivo.push.ql;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.impl.KeepAliveActivity;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.receiver.PushJiGuangWakedResultReceiver;
import com.yy.pushsvc.receiver.ThirdpartyPushTokenReceiver;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenState;
import com.yy.pushsvc.report.ReportToServerByHttp;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.services.GeTuiService;
import com.yy.pushsvc.services.PushGTIntentService;
import com.yy.pushsvc.services.PushJGDaemonService;
import com.yy.pushsvc.thirdparty.PushOppoRegisterCallBack;
import com.yy.pushsvc.thirdparty.PushUmengNotificationHandler;
import com.yy.pushsvc.thirdparty.PushUmengPushReceiver;
import com.yy.pushsvc.thirdparty.PushUmengRegisterCallBack;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class PushMgr {
    private static String TAG = "PushMgr";
    /**
     * Lazily created singleton returned by getInstace; the timer and worker threads below read its
     * fields directly.
     */
    private static PushMgr mIntance = null;
    /**
     * Huawei API client built in registerThirdPartyPush; getTokenSync reuses it to connect again
     * or to fetch the token.
     */
    private volatile HuaweiApiClient client;

    /**
     * Binder proxy set in onServiceConnected and cleared on disconnect; every remote call checks
     * it for null and becomes a logged no-op while it is unset.
     */
    private volatile IPushSvc mRemoteService;
    /**
     * App key read in init and passed to appRegister, appDeregister, appBind and appUnbind;
     * doStartService leaves out the AppID extra while it is still 0.
     */
    private volatile int mAppKey = 0;
    /**
     * Register ticket filled by initYYPush; after that it is never null, because an absent ticket
     * becomes an empty array.
     */
    private byte[] mTicket = null;
    /**
     * Account ticket filled the same way by initYYPush and sent with appBind, appUnbind and the
     * tag calls.
     */
    private byte[] mAccountTicket = null;
    private static final String HAS_NO_YY_TOKEN = "db has no yyToken";
    private static final String DB_HELPER_IS_NULL = "mDBHelper is null";

    /**
     * Channel in use. It stays "yypush" unless registerThirdPartyPush picks a vendor, and
     * doStartService forwards token extras only when it differs from "yypush".
     */
    public String mPushType = "yypush";
    /**
     * Delay in ms for the token checks. Values below 5000 are raised to 5000 when a check is
     * scheduled, and each vendor branch sets it to 18000.
     */
    private long mThirdPartyPushRegisterTimeout = 5 * 1000;
    /**
     * Set by registerGetuiSdk on the init worker thread before registerThirdPartyPush reads it on
     * the same thread to list the GeTui channel.
     */
    private boolean isRegisterGetuiPush = false;
    /**
     * Umeng token, stored through setUmengToken; while it is null the timer tasks register Umeng
     * again.
     */
    private volatile byte[] mThirdTokenForNonSys = null;
    /**
     * Vendor token from setThirdPartyToken, the vivo branch or getTokenSync; the delayed check
     * tests it to choose between broadcasting and calling initYYPush.
     */
    private volatile byte[] mThirdPartyToken = null;
    /**
     * Receivers added by addAppReceiver and passed to PushService as the AppReceiverList extra
     * when the list is non-empty.
     */
    private ArrayList<ComponentName> mAppReceiverList = new ArrayList<ComponentName>();
    public boolean mRegisterUmeng = false;

    /**
     * Updated by the activity lifecycle callbacks registered in onAppCreate.
     */
    public boolean isForground = false;
    /**
     * Time of day for the scheduled job. The fields are static: setJobSchedulerTime overwrites
     * them, and each calculateSchedulerDelay call writes back a later time.
     */
    private static int schedulerHour = 20;
    private static int schedulerMinute = 10;
    /**
     * Job id, incremented after each schedule, so successive jobs from this instance get ids 0, 1,
     * 2 and so on.
     */
    private int mJobId = 0;

    /**
     * Created in init; every DB wrapper below logs and returns a default while it is still null.
     */
    private volatile PushDBHelper mDBHelper = null;
    private volatile boolean isAppCreate = false;
    /**
     * Cleared by setJobSchedulerTime when it gets an out-of-range time, which makes schedulerJob
     * skip scheduling.
     */
    private volatile boolean mIsUseJobSchedulerFlag = true;

    /**
     * Set by initYYPush once the tickets are loaded; init and the timer tasks stop early once it
     * is true.
     */
    public volatile boolean mInit = false;
    /**
     * Set near the end of initAllPush's worker thread, so a second init call returns early only
     * after that point.
     */
    public volatile boolean mPushMgrInit = false;
    
    /**
     * init sets this to false, so after init, initYYPush always starts the service before binding
     * it.
     */
    private boolean mDestroyOnExit = true;
    private String mPushLogDir = null;

    /**
     * Connection shared by every bindService call; it is what supplies mRemoteService.
     */
    private ServiceConnection mRemoteConnection = (new ServiceConnection() {
        public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
            // A null binder leaves mRemoteService as it was, so remote calls keep returning early
            // until a later connection.
            if (ibinder == null) {
                PushLog.inst().log("PushMgr ServiceConnection.onServiceConnected unable to conn to svc");
                return;
            }

            // asInterface wraps the binder as the IPushSvc proxy that the remote calls below use.
            mRemoteService = IPushSvc.Stub.asInterface(ibinder);
            PushLog.inst().log("PushMgr ServiceConnection.onServiceConnected");
        }

        public void onServiceDisconnected(ComponentName componentname) {
            // On disconnect the proxy is dropped, then the service is started and bound again with
            // the same app key, so the binder comes back without another init call.
            mRemoteService = null;
            doStartService(mAppKey);
            doBindService();
            PushLog.inst().log("PushMgr ServiceConnection.onServiceDisconnected");
        }
    });

    volatile public Context mContext = null;
    volatile public Context ucontext = null;

    /**
     * Creates the instance on the first call and starts the PushLog runnable on its own named
     * thread, once for each instance created.
     */
    public static PushMgr getInstace() {
        if (mIntance == null) {
            mIntance = new PushMgr();
            Thread thread = new Thread(PushLog.inst());
            thread.setName("YY_PushSdk_MainLog");
            thread.start();
        }

        return mIntance;
    }
    
    /**
     * Returns true only when the current pid appears in the running process list under the package
     * name, i.e. this is the main process. Any exception, including one caused by a null process
     * list, is logged and gives false.
     */
    private boolean shouldInit(final Context app) {
        try {
            ActivityManager am = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = null;
            if (null != am) {
                processInfos = am.getRunningAppProcesses();
            }
            String mainProcessName = app.getPackageName();
            int myPid = android.os.Process.myPid();

            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            PushLog.inst().log("PushMgr.shouldInit error: " + StringUtil.exception2String(e));
        }

        return false;
    }
    
    /**
     * A null directory is ignored and the previous one is kept; the stored path is also sent to
     * PushService by doBindService and doStartService.
     */
    public void setPushLogDir(String pushLogDir) {
        if (pushLogDir == null) {
            return;
        }
        
        mPushLogDir = pushLogDir;
        PushLog.inst().setupLogDir(mPushLogDir);
    }
    
    /**
     * Schedules a one-shot check after the register timeout (at least 5 s) that decides how to
     * continue once a vendor channel was registered; it returns at once if initYYPush already ran.
     */
    private void checkThirdPartyPushInitFinishedLater() {
        if (mInit) {
            PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater already init");
            return;
        }
        
        TimerTask initTask = new TimerTask() {
            
            @Override
            public void run() {
                Thread.currentThread().setName("YY_Push_ChkPush");
                
                // initYYPush may already have run through another path while this task waited;
                // then it only logs.
                if (mInit) {
                    if (mThirdTokenForNonSys == null) {
                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get umeng token timeout!");
                    }
                    PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run already init");
                } else {
                    try {
                        // Without network the same check is scheduled again after another timeout,
                        // so the wait repeats until the network is up or init happens.
                        if (!NetUtil.isNetworkAvailable(mContext)) {
                            PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, net is disable, check later");
                            checkThirdPartyPushInitFinishedLater();
                        } else {
                            PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get thirdparty token timeout!");
                            // No vendor token yet: Umeng is retried if needed, then a broadcast
                            // lets ThirdpartyPushTokenReceiver, registered in
                            // registerBroadcastReceiver, carry on; initYYPush is not called from
                            // this path.
                            if (mThirdPartyToken == null) {
                                PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get thirdparty token timeout!");
                                if (null == mThirdTokenForNonSys) {
                                    // Umeng is retried only when its token is missing, unless OPPO
                                    // is supported and the umeng channel switch is "off".
                                    if (AppPackageUtil.isSupportOpush(mContext) && 
                                            AppPackageUtil.getChannelSwitch("umeng", mDBHelper).equals("off")) {
                                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, channelSwitch is off, dont register umeng!");
                                    } else {
                                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get umeng token timeout, call the registerUmengSdk again!");
                                        PushAgent mPushAgent = PushAgent.getInstance(mContext);
                                        mPushAgent.register(new PushUmengRegisterCallBack());
                                    }
                                }
                                //send the broadcast
                                Intent intent = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
                                // Restricted to this package, so only the app's own receiver gets
                                // the action.
                                intent.setPackage(mContext.getPackageName());
                                mContext.sendBroadcast(intent);
                            } else {
                                // Vendor token present: after the same Umeng retry rule, init goes
                                // ahead at once.
                                if (null == mThirdTokenForNonSys) {
                                    if (AppPackageUtil.isSupportOpush(mContext) && 
                                            AppPackageUtil.getChannelSwitch("umeng", mDBHelper).equals("off")) {
                                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, channelSwitch is off, dont register umeng!");
                                    } else {
                                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get umeng token timeout, call the registerUmengSdk again!");
                                        PushAgent mPushAgent = PushAgent.getInstance(mContext);
                                        mPushAgent.register(new PushUmengRegisterCallBack());
                                    }
                                }
                                PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get thirdparty and umeng token success, begin initYYPush!");
                                initYYPush();
                            }
                        }
                    } catch (Exception e) {
                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, error: "
                                + StringUtil.exception2String(e));
                    }
                }
            }
        };

        // A new Timer is made for each call, and the task runs once on that timer's thread.
        Timer timer = new Timer();
        long timeOut = 5*1000;
        if (mThirdPartyPushRegisterTimeout > 5*1000) {
            timeOut = mThirdPartyPushRegisterTimeout;
        }
        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater register timeout=" + timeOut);
        timer.schedule(initTask, timeOut);
    }
    
    /**
     * Fallback variant for devices with no vendor channel. After the timeout, with network up, it
     * retries Umeng if its token is missing and then calls initYYPush even without that token.
     * With no network the task ends without rescheduling.
     */
    private void checkUmengPushInitFinishedLater() {
        if (mInit) {
            PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater already init");
            return;
        }
        
        TimerTask initTask = new TimerTask() {
            
            @Override
            public void run() {
                Thread.currentThread().setName("YY_Push_ChkuPush");
                
                if (mInit) {
                    PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater in run already init");
                } else {
                    try {
                        if (NetUtil.isNetworkAvailable(mContext)) {
                            PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater in run, mThirdTokenForNonSys = " + new String(mThirdTokenForNonSys == null ? "null".getBytes() : mThirdTokenForNonSys));
                            if (null == mThirdTokenForNonSys) {
                                PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater in run, get umeng token timeout, begin to registerUmengSdk again!");
                                PushAgent mPushAgent = PushAgent.getInstance(mContext);
                                mPushAgent.register(new PushUmengRegisterCallBack());
                                // Queues one more retry in case this register also fails to
                                // deliver a token in time.
                                checkUmengToken();
                            }
                            initYYPush();
                        }
                    } catch (Exception e) {
                        PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater in run, error: "
                                + StringUtil.exception2String(e));
                    }
                }
            }
        };

        Timer timer = new Timer();
        long timeOut = 5*1000;
        if (mThirdPartyPushRegisterTimeout > 5*1000) {
            timeOut = mThirdPartyPushRegisterTimeout;
        }
        PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater register timeout=" + timeOut);
        timer.schedule(initTask, timeOut);
    }
    
    /**
     * Single delayed Umeng retry, skipped if the token arrived in the meantime.
     */
    private void checkUmengToken() {
        TimerTask checkTask = new TimerTask() {

            @Override
            public void run() {
                Thread.currentThread().setName("YY_Push_UToken");
                
                if (mThirdTokenForNonSys == null) {
                    PushAgent mPushAgent = PushAgent.getInstance(mContext);
                    mPushAgent.register(new PushUmengRegisterCallBack());
                } else {
                    PushLog.inst().log("PushMgr.checkUmengToken, umengtoken is not null");
                }
            }
            
        };
        
        Timer timer = new Timer();
        long timeOut = 5*1000;
        if (mThirdPartyPushRegisterTimeout > timeOut) {
            timeOut = mThirdPartyPushRegisterTimeout;
        }
        
        timer.schedule(checkTask, timeOut);
    }
    
    /**
     * No bounds check here. The schedulers raise anything below 5000 ms to 5000 ms, and a vendor
     * branch in registerThirdPartyPush overwrites the value with 18000.
     */
    public void setThirdPartyPushRegisterTimeout(long timeout) {
        mThirdPartyPushRegisterTimeout = timeout;
    }
    
    /**
     * Picks the first matching channel in this order: Xiaomi, Huawei, OPPO, Meizu, vivo, then the
     * Umeng/GeTui fallback. Each vendor branch records mPushType, sets an 18 s timeout and
     * schedules checkThirdPartyPushInitFinishedLater; the fallback schedules
     * checkUmengPushInitFinishedLater instead. It returns false only for a null context or
     * manufacturer, which makes initAllPush call initYYPush directly.
     */
    private boolean registerThirdPartyPush() {
        
        if (mContext == null) {
            PushLog.inst().log("PushMgr.registerThirdPartyPush context is null");
            return false;
        }
        
        if(Build.MANUFACTURER == null) {
            PushLog.inst().log("PushMgr.registerThirdPartyPush not use third party push, manufacturer is null");
            return false;
        }

        // 记录已注册的推送通道
        Set<String> useChannels = new HashSet<String>();
        boolean isMiUi = false;
		try {
			// A failure while reading the MIUI check leaves isMiUi false, which rules out the
			// Xiaomi branch.
			isMiUi = AppPackageUtil.isMiUi();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Needs the exact manufacturer string "Xiaomi", both app credentials, the MIUI check and
        // the use flag, which doNotUseXiaomiPush clears.
        if (Build.MANUFACTURER.equals("Xiaomi") &&
                CommonHelper.getXiaomiAppid() != null &&
                CommonHelper.getXiaomiAppkey() != null &&
                isMiUi && 
                CommonHelper.getUseXiaomiPush()) {

            PushLog.inst().log("PushMgr.registerThirdPartyPush, register xiaomi push, manufacturer=" + Build.MANUFACTURER);
            mPushType = "Xiaomi";
            CommonHelper.setPushType(mPushType);
            MiPushClient.registerPush(mContext, CommonHelper.getXiaomiAppid(), CommonHelper.getXiaomiAppkey());
            PushReporter.getInstance().reportReturnCodeToMetrics("Mitokenstate", "MiTokenReqCnt");
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterXiaomiPush", null);
            // Vendor registration is asynchronous; the delayed check decides what to do if no
            // token arrives within 18 s.
            mThirdPartyPushRegisterTimeout = 18*1000;
            checkThirdPartyPushInitFinishedLater();
            useChannels.add("Xiaomi");
            useChannels.add("Umeng");
        } else if (Build.MANUFACTURER.equals("HUAWEI") && CommonHelper.getUseHuaweiPush()
                    && AppPackageUtil.isSupportHms(mContext)) {
            PushLog.inst().log("PushMgr.registerThirdPartyPush register huawei push, manufacturer=" + Build.MANUFACTURER);
            mPushType = "HUAWEI";
            CommonHelper.setPushType(mPushType);
            // onConnected fetches the token through getTokenSync. A suspension is reported with
            // its status, and a failure with code "401" plus the connection error code.
            client = new HuaweiApiClient.Builder(mContext).addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected() {
                    PushLog.inst().log(TAG + ".registerThirdPartyPush HuaweiApiClient 连接成功");
                    try {
                        getTokenSync();
                    } catch (Exception e) {
                        PushLog.inst().log(TAG + ".registerThirdPartyPush exception:" + e);
                    }
                }

                @Override
                public void onConnectionSuspended(int status) {
                    PushLog.inst().log(TAG + ".registerThirdPartyPush HuaweiApiClient 连接断开");
                    PushReporter.getInstance().newReportFailEvtToHiido(getAccount(), "HuaweiTokenResEventId",
                            String.valueOf(status), "HuaweiApiClient 连接断开", getToken());
                }

            }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    PushLog.inst().log(TAG + ".registerThirdPartyPush HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
                    PushReporter.getInstance().newReportFailEvtToHiido(getAccount(), "HuaweiTokenResEventId",
                            "401",
                            "HuaweiApiClient连接失败，错误码:" + connectionResult.getErrorCode(),
                            getToken());
                }
            }).build();
            // connect returns before the callbacks fire, so the reporting and the timeout below go
            // ahead without waiting for it.
            client.connect();
            // 上报注册事件
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterHuaweiPush", null);
            PushReporter.getInstance().reportReturnCodeToMetrics("Hwtokenstate", "HwTokenReqCnt");
            mThirdPartyPushRegisterTimeout = 18 * 1000;
            checkThirdPartyPushInitFinishedLater();
            useChannels.add("HUAWEI");
            useChannels.add("Umeng");
        } else if (AppPackageUtil.isSupportOpush(mContext) && !AppPackageUtil.getChannelSwitch("oppo", mDBHelper).equals("off")) {
            PushLog.inst().log("PushMgr.registerThirdPartyPush register oppo push, manufacturer=" + Build.MANUFACTURER);
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterOppoPush", null);
            PushReporter.getInstance().reportReturnCodeToMetrics("Oppotokenstate", "OppoTokenReqCnt");
            registerOPushSdk(mContext);
            mPushType = "OPPO";
            CommonHelper.setPushType(mPushType);
            mThirdPartyPushRegisterTimeout = 18*1000;
            checkThirdPartyPushInitFinishedLater();
            // 友盟通道开关未关闭时才记录友盟通道
            if (!AppPackageUtil.getChannelSwitch("umeng", mDBHelper).equals("off")) {
                useChannels.add("Umeng");
            }
            useChannels.add("OPPO");
        } else if (AppPackageUtil.isSupportMeizuPush(mContext)) {
            PushLog.inst().log("PushMgr.registerThirdPartyPush register meizu push, manufacture=" + Build.MANUFACTURER);
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterMeizuPush", null);
            PushReporter.getInstance().reportReturnCodeToMetrics("Meizutokenstate", "MeizuTokenReqCnt");
            PushManager.enableCacheRequest(mContext, false);
            PushManager.register(mContext, AppPackageUtil.getMeizuPushAppId(mContext), AppPackageUtil.getMeizuPushAppKey(mContext));
            mPushType = "Meizu";
            CommonHelper.setPushType(mPushType);
            mThirdPartyPushRegisterTimeout = 18*1000;
            checkThirdPartyPushInitFinishedLater();
            useChannels.add("Meizu");
            useChannels.add("Umeng");
        } else if (AppPackageUtil.isSupportVivoPush(mContext)) {
            try {
                PushLog.inst().log("PushMgr.registerThirdPartyPush register vivo push, manufacture=" + Build.MANUFACTURER);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterVivoPush", null);
                PushReporter.getInstance().reportReturnCodeToMetrics("Vivotokenstate", "VivoTokenReqCnt");
                ql.ckm(mContext).ckn();
                ql.ckm(mContext).ckr(new qh() {
                    @Override
                    public void onStateChanged(int state) {
                        PushLog.inst().log(TAG + ".registerThirdPartyPush register vivo push, onStateChanged:" + state);
                    }
                });

                mPushType = "vivo";
                CommonHelper.setPushType(mPushType);
                mThirdPartyPushRegisterTimeout = 18 * 1000;
                checkThirdPartyPushInitFinishedLater();

                useChannels.add("vivo");
                useChannels.add("Umeng");

                // When a non-empty token is available at once, it is recorded, dispatched and
                // stored as mThirdPartyToken. The callback gets it prefixed with the channel, e.g.
                // token abc becomes "vivo:abc".
                String token = ql.ckm(mContext).cku();
                if (! TextUtils.isEmpty(token)) {
                    TokenRegisterState.getInstance().addRegisterTokenState(
                            "vivo", true, null, null, "700");
                    // 上报Vivo的Token
                    NotificationDispatcher.getInstance().dispatcherToken(mContext, 
                            "vivo", token);
                    mThirdPartyToken = token.getBytes();

                    // Call the callback if getting the token
                    String pushToken =  "vivo" + ":" + token;
                    // Without a registered callback a failure event is reported instead, and the
                    // token is kept only in mThirdPartyToken.
                    if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(pushToken);
                        // 上报给Hiido
                        PushReporter.getInstance().newReportSucEvtToHiido(0, "VivoCallbackEvt", null);
                        PushLog.inst().log("PushMgr.registerThirdPartyPush getRegId, call IYYPushTokenCallback.onSuccess, token = " + pushToken);

                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(0, "VivoCallbackEvt", "", "", "");
                        PushLog.inst().log("PushMgr.registerThirdPartyPush getRegId, call IYYPushTokenCallback.onSuccess, callback is null");
                    }
                }

            } catch (Exception e) {
                PushLog.inst().log(TAG + ".registerThirdPartyPush register vivo push exception:" + e);
            }
        } else {
            // Fallback with no vendor channel, so readiness depends on the Umeng token. GeTui is
            // listed only if registerGetuiSdk registered it earlier on this thread.
            PushLog.inst().log("PushMgr.registerThirdPartyPush not use third party push, manufacturer=" + Build.MANUFACTURER + ", before checkUmengPushInitFinishedLater, mThirdTokenForNonSys = " + new String(mThirdTokenForNonSys == null ? "null".getBytes() : mThirdTokenForNonSys));
            checkUmengPushInitFinishedLater();
            if (isRegisterGetuiPush) {
                useChannels.add("GeTui");
            }
            useChannels.add("Umeng");
        }

        // Hands the set of channels actually registered to TokenRegisterState for its check.
        TokenRegisterState.getInstance().doStateCheck(useChannels);
        return true;
    }

    /**
     * Entry point; it must run before the remote calls below can work. A second call returns early
     * once either flag is set. In a channel service process only Umeng is registered and nothing
     * else is set up, so mContext and mDBHelper stay null in that process.
     */
    public void init(Context app, YYPushToken.IYYPushTokenCallback callback, String xiaomiAppid, String xiaomiAppkey, String appVer) {
        if (mPushMgrInit) {
            PushLog.inst().log("PushMgr.init already Init");
            return;
        }
        
        if (mInit) {
            PushLog.inst().log("PushMgr.init mInit=" + mInit);
            return;
        }

        if (AppPackageUtil.isChannelServiceProcess(app)) {
            Log.e(TAG, "init: channel process register umengsdk.");
            registerUmengSdk(app);
            return;
        }

        CommonHelper.setPushSdkVer(app);
        //init log file
        PushFileHelper.instance().initPushLog(app, mPushLogDir);
        
        PushLog.inst().log("PushMgr.init, begin register push.");
        CommonHelper.setXiaomiAppid(xiaomiAppid);
        CommonHelper.setXiaomiAppkey(xiaomiAppkey);
        AppPackageUtil.getThirdPartyParam(app);
        CommonHelper.setAppVer(appVer);
        // mContext and mDBHelper are assigned before initAllPush because its Umeng step and its
        // worker thread read them.
        mContext = app.getApplicationContext();
        mDBHelper = new PushDBHelper(app);

        YYPushToken pushToken = YYPushToken.getInstance();
        pushToken.register(callback);
        // Registers the foreground tracker only if app is an Application instance.
        this.onAppCreate(app);
        mDestroyOnExit = false;
        mAppKey = AppPackageUtil.getAppKey(app);
        this.initAllPush(app);
    }
    
    /**
     * In a GeTui service process only Umeng is registered. Otherwise Umeng is registered on the
     * caller's thread and the rest runs on one worker thread in a fixed order: reporter, GeTui
     * (which sets isRegisterGetuiPush before registerThirdPartyPush reads it), JiGuang, HMS
     * version, token report, job, receivers, then channel selection.
     */
    private void initAllPush(final Context app){
        PushLog.inst().log("PushMgr.initAllPush, android version = " + Build.VERSION.SDK_INT);
        if (AppPackageUtil.isGtServiceProcess(app)) {
            registerUmengSdk(app);
            return;
        }

        registerUmengSdk(app);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PushReporter.getInstance().init(app);
                    registerGetuiSdk(app, mDBHelper);

                    // init jiguang push sdk only when it is not limited, has an appkey and its channel is not switched off
                    if (!AppPackageUtil.isLimitRegisterJiGuangPush(app) && AppPackageUtil.getJiGuangAppKey(app) != null
                            && !AppPackageUtil.getChannelSwitch("jiguang", mDBHelper).equals("off")) {
                        PushLog.inst().log(TAG + ".initAllPush init JiGuang push sdk");
                        // The components may have been disabled by disableJiGuangComponent on an
                        // earlier run, so they are restored before the SDK starts.
                        checkJiGuangComponentIsDisable(app);
                        ec.qd(app);
                    } else {
                        PushLog.inst().log(TAG + ".initAllPush do not init JiGuang push sdk");
                        disableJiGuangComponent(app);
                    }
                    //如果注册是华为的话，上传自带Hmsversion到统计后台。
                    if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals("HUAWEI")) {
                        // The HMS version is uploaded for every HUAWEI device, whether or not the
                        // Huawei channel is chosen later.
                        uploadHmsVersion(app);
                    }

                    // Token state reporting uses mDBHelper, which init set before this thread
                    // started.
                    PushTokenState.getInstance().doReportTask(app, mDBHelper);
                    // 延迟执行任务
                    schedulerJob(app);
                    // Set only if every earlier step returned normally; an exception before this
                    // point leaves it false, so a later init call would run again.
                    mPushMgrInit = true;
                    registerBroadcastReceiver(app);
                    PushLog.inst().log("PushMgr.initAllPush manufacturer=" + Build.MANUFACTURER);
                    // false means no channel could be chosen, so the service is started at once
                    // instead of waiting for a token.
                    if (!registerThirdPartyPush()) {
                        initYYPush();
                    }
                } catch (Exception e) {
                    PushLog.inst().log("PushMgr.initAllPush exception:" + e);
                }
            }
        }).start();
    }

    /**
     * Sets each of the four JiGuang-related components back to its manifest default, but only if
     * it is currently disabled; DONT_KILL_APP keeps the process running through the change.
     */
    private void checkJiGuangComponentIsDisable(Context app){
        ComponentName puspCm = new ComponentName(app, cn.jpush.android.service.PushService.class);
        PackageManager puspPm = app.getPackageManager();
        if (app.getPackageManager().getComponentEnabledSetting(puspCm) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            puspPm.setComponentEnabledSetting(puspCm, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
        ComponentName downloadProviderCm = new ComponentName(app, DownloadProvider.class);
        if (app.getPackageManager().getComponentEnabledSetting(downloadProviderCm) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            puspPm.setComponentEnabledSetting(downloadProviderCm, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
        ComponentName daemonServiceCm =  new ComponentName(app, PushJGDaemonService.class);
        if (app.getPackageManager().getComponentEnabledSetting(daemonServiceCm) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            puspPm.setComponentEnabledSetting(daemonServiceCm, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
        ComponentName wakedReceiverCm = new ComponentName(app, PushJiGuangWakedResultReceiver.class);
        if (app.getPackageManager().getComponentEnabledSetting(wakedReceiverCm) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            puspPm.setComponentEnabledSetting(wakedReceiverCm, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Disables the same four components without checking their state, so those manifest entries
     * stay inactive while JiGuang is not used.
     */
    private void disableJiGuangComponent(Context context) {
        ComponentName componentName = new ComponentName(context, cn.jpush.android.service.PushService.class);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        ComponentName downloadProviderCm = new ComponentName(context, DownloadProvider.class);
        packageManager.setComponentEnabledSetting(downloadProviderCm, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        ComponentName daemonServiceCm = new ComponentName(context, PushJGDaemonService.class);
        packageManager.setComponentEnabledSetting(daemonServiceCm, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        ComponentName wakedReceiverCm = new ComponentName(context, PushJiGuangWakedResultReceiver.class);
        packageManager.setComponentEnabledSetting(wakedReceiverCm, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
    
    /**
     * The lock covers only creating the thread; the mInit check and all the work run on the new
     * thread.
     */
    synchronized public void initYYPush() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                if (mInit) {
                    PushLog.inst().log("PushMgr.initYYPush already init");
                    return;
                }

                PushLog.inst().log("PushMgr.initYYPush");
                // Register ticket rule: null becomes an empty array, up to 40 bytes are kept as
                // they are, and longer ones go through StringUtil.hexStringConvert. For example, a
                // 41-byte ticket is converted and a 40-byte one is not.
                byte[] tickey = AppPackageUtil.getRegisterTicket(mContext);
                // 较长的票据转换为16进制形式
                if (tickey != null && tickey.length > 40) {
                    mTicket = StringUtil.hexStringConvert(tickey); 
                } else {
                    mTicket = tickey == null? "".getBytes(): tickey;
                }
                
                // The account ticket follows the same rule.
                byte[] accountKey = AppPackageUtil.getAccountTicket(mContext);
                if (accountKey != null && accountKey.length > 40) { 
                    mAccountTicket = StringUtil.hexStringConvert(accountKey);
                } else {
                    mAccountTicket = accountKey == null? "".getBytes(): accountKey;
                }
                
                // Set before binding, so later timer checks and init calls see it even if the bind
                // fails.
                mInit = true;

                // Binds only in the main process while mDestroyOnExit is still true; otherwise the
                // service is started with the app key and tickets before binding.
                if (shouldInit(mContext) && mDestroyOnExit) {
                    PushLog.inst().log("PushMgr.init bind service");
                    doBindService();
                } else {
                    PushLog.inst().log("PushMgr.init start and bindservice");
                    doStartService(mAppKey);
                    doBindService();
                }
            }

        }).start();
    }
    
    /**
     * Binds PushService with the action from CommonHelper, falling back to the IPushSvc name. The
     * result arrives in mRemoteConnection, not here.
     */
    private void doBindService() {
        try {
            PushLog.inst().log("PushMgr.doBindService");

            String action = CommonHelper.getPushAction(mContext);
            if (action == null) {
                action = "com.yy.pushsvc.IPushSvc";
            }

            Intent intent = new Intent(mContext, PushService.class);
            intent.setAction(action);
            if (mPushLogDir != null) {
                intent.putExtra("PushLogDir", mPushLogDir);
            }
            mContext.bindService(intent, mRemoteConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            PushLog.inst().log("PushMgr.doBindService error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Starts PushService with the state it needs in extras. Optional extras are left out while
     * unset, and tokens are sent only once a channel other than "yypush" is in use.
     */
    private void doStartService(int appID) {

        try {
            PushLog.inst().log("PushMgr.doStartService");

            Intent intent = new Intent(mContext, PushService.class);
            
            if (appID != 0) {
                intent.putExtra("AppID", appID);
            }
            
            if (mTicket != null) {
                intent.putExtra("AppTicket", mTicket);
            }
            
            if (mPushLogDir != null) {
                intent.putExtra("PushLogDir", mPushLogDir);
            }
            
            if (mAppReceiverList != null && mAppReceiverList.size() > 0) {
                intent.putExtra("AppReceiverList", mAppReceiverList);
            }
            
            intent.putExtra("TestFlag", CommonHelper.getTestFlag());
            
            if (mThirdPartyToken != null && !mPushType.equals("yypush")) {
                intent.putExtra("ThirdPartyToken", mThirdPartyToken);
            }

            if (mThirdTokenForNonSys != null && !mPushType.equals("yypush")) {
                intent.putExtra("UmengToken", mThirdTokenForNonSys);
            }
            
            intent.putExtra("PushType", mPushType);

            // A null component means no service was started, which is reported over HTTP.
            ComponentName componentName = mContext.startService(intent);
            if (componentName == null) {
                reportInfoToServerByHttp("doStartService-failed");
            } else {
                // Otherwise a 5 s one-shot timer checks that the service is actually running, and
                // reports "SvcNotRunningAfter5Sec" when isSvcRunning returns 0.
                final Context context = mContext;
                TimerTask timeout = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            Thread.currentThread().setName("YY_Push_StartSvc");

                            if (context == null) {
                                PushLog.inst().log("PushMgr.doStartService start service, context is null");
                                return;
                            }
                            
                            // Determine whether the service is running
                            String packageName = context.getPackageName();
                            if ((packageName != null) && (AppPackageUtil.isSvcRunning(context, packageName, PushService.class.getName()) == 0)) {
                                PushLog.inst().log("PushMgr.doStartService start service failed");
                                reportInfoToServerByHttp("SvcNotRunningAfter5Sec");
                            } else {
                                PushLog.inst().log("PushMgr.doStartService start service success");
                            }
                        } catch (Exception e) {
                            PushLog.inst().log("PushMgr.doStartService start service failed: " + StringUtil.exception2String(e));
                        }
                    }
                };

                Timer timer = new Timer();
                timer.schedule(timeout, 5000);
            }
        } catch (Exception e) {
            PushLog.inst().log("PushMgr.doStartService start service error: " + StringUtil.exception2String(e));
        }
    }
    
    /**
     * No-op until the service is connected; remote exceptions are only printed.
     */
    public void appRegister() {
        PushLog.inst().log("PushMgr.appRegister app register check service:" + (mRemoteService != null));
        if (mRemoteService != null) {
            try {
                PushLog.inst().log("PushMgr.appRegister pushmgr app registed");
                mRemoteService.appRegister(mAppKey, mTicket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void appDeregister() {
        if (mRemoteService != null) {
            try {
                mRemoteService.appDeregister(mAppKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Before the remote bind, when no vendor token exists, a new non-empty account other than "0"
     * replaces the stored one. The old entry is removed; the new one is saved always for vendor
     * push types, and for other types only while the Umeng token is still null. Returns true only
     * if the remote call is made without throwing.
     */
    public boolean appBind(String acc) {
        PushLog.inst().log("PushMgr.appBind, acc=" + acc);
        if (mRemoteService != null) {
            try {
                PushLog.inst().log("PushMgr.appBind ticket.length=" + ((mAccountTicket ==null)?0:mAccountTicket.length) + ", before PushService.appBind mThirdTokenForNonSys = " + new String(mThirdTokenForNonSys == null ? "null".getBytes() : mThirdTokenForNonSys) + ", mThirdPartyToken = " + new String(mThirdPartyToken == null ? "null".getBytes() : mThirdPartyToken));
                if (mThirdPartyToken == null) {
                    String oldAcc = getAccountFromPersistence();
                    if (acc != null && !acc.equals("") && !acc.equals("0")) {
                        if (!acc.equals(oldAcc)) {
                            if (oldAcc != null) {
                                removeAccountFromDB(oldAcc);
                            }
                            switch (mPushType) {
                                case "Xiaomi":
                                    savePushAccountToPersistence(acc);
                                    break;
                                case "HUAWEI":
                                    savePushAccountToPersistence(acc);
                                    break;
                                case "OPPO":
                                    savePushAccountToPersistence(acc);
                                    break;
                                case "Meizu":
                                    savePushAccountToPersistence(acc);
                                    break;
                                case "vivo":
                                    savePushAccountToPersistence(acc);
                                    break;
                                default:
                                    if (mThirdTokenForNonSys == null) {
                                        savePushAccountToPersistence(acc);
                                    }
                            }
                        }
                    }
                }
                // The remote bind runs whatever the persistence step did, and it passes the Umeng
                // token, which may be null.
                mRemoteService.appBind(mAppKey, acc, mAccountTicket, false, CommonHelper.getAppVer(), mThirdTokenForNonSys);
                return true;
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.appBind error: " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.appBind mRemoteService == null");
        }

        return false;
    }

    /**
     * Returns false when the service is not connected or the remote call throws.
     */
    public boolean appUnbind(String acc) {
        PushLog.inst().log("PushMgr.appUnbind, acc=" + acc);
        if (mRemoteService != null) {
            try {
                PushLog.inst().log("PushMgr.appUnbind ticket.length=" + ((mAccountTicket ==null)?0:mAccountTicket.length));
                mRemoteService.appUnbind(mAppKey, acc, mAccountTicket, false);
                return true;
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.appUnbind error: " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.appUnbind mRemoteService == null");
        }

        return false;
    }
    
    /**
     * Records state value 2 for the message in the local DB; failures are only logged.
     */
    public void onMsgReceived(long msgid) {
        PushLog.inst().log("PushMgr.onMsgReceived msgID=" + msgid);

        if (mDBHelper != null) {
            try {
                PushLog.inst().log("PushMgr.onMsgReceived, msgid=" + msgid);

                mDBHelper.addMsgState(msgid, 2L);
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.onMsgReceived: " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.onMsgReceived mDBHelper == null");
        }
    }
    
    /**
     * Same as onMsgReceived but records state value 4.
     */
    public void onMsgOpened(long msgid) {
        if (mDBHelper != null) {
            try {
                PushLog.inst().log("PushMgr.onMsgOpened, msgid=" + msgid);
                
                mDBHelper.addMsgState(msgid, 4L);
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.onMsgOpened error: " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.onMsgOpened mDBHelper == null");
        }
    }

    /**
     * The log shows only ticket and list sizes. The remote call sends mAccountTicket plus the app
     * version, and nothing happens while the service is unbound.
     */
    public void setTag(List<String> tags, boolean isRelatedToApp) {
        PushLog.inst().log(
                "PushMgr.setTag PushDelTagReq , ticket="
                        + (mTicket == null ? "0" : mTicket.length) + ", tags.size="
                        + (tags == null ? "0" : tags.size()) + ", append=" + isRelatedToApp);

        if (mRemoteService != null) {
            try {
                mRemoteService.setTag(tags, mAccountTicket, CommonHelper.getAppVer(), isRelatedToApp);
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.setTag " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.delTag mRemoteService == null");
        }
    }

    /**
     * Mirrors setTag without the app version or flag; it also does nothing while unbound.
     */
    public void delTag(List<String> tags) {
        PushLog.inst().log(
                "PushMgr.delTag PushDelTagReq , ticket="
                        + (mTicket == null ? "0" : mTicket.length) + ", tags.size="
                        + (tags == null ? "0" : tags.size()));

        if (mRemoteService != null) {
            try {
                mRemoteService.delTag(tags, mAccountTicket);
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.delTag " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.delTag mRemoteService == null");
        }
    }
    
    /**
     * Returns false only when the DB says the id is not valid. A missing DB or an exception gives
     * true, so the message is treated as valid.
     */
    synchronized public boolean checkValidMsgId(long msgid) {
        if (mDBHelper != null) {
            try {
                if (!mDBHelper.checkMsgValidity(msgid)) {
                    PushLog.inst().log("PushMgr.checkValidMsgId " + msgid + " is not valid");
                    return false;
                } else {
                    PushLog.inst().log("PushMgr.checkValidMsgId " + msgid + " is valid");
                }
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.checkValidMsgId " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.checkValidMsgId mDBHelper == null");
        }
        
        return true;
    }
    
    /**
     * Wraps the id and body in a PushMessage for the DB; nothing is stored while mDBHelper is
     * null.
     */
    public void recordMsg(byte[] msgBody, long msgID, boolean isTest) {
        if (mDBHelper != null) {
            try {
                PushMessage pushMsg = new PushMessage();
                pushMsg.msgID = msgID;
                pushMsg.msgBody = msgBody;
                
                mDBHelper.recordMsg(pushMsg, isTest);
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.recordMsg " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.recordMsg recordMsg == null");
        }
    }
    
    public void savePushAccountToPersistence(String acc) {
        if (mDBHelper != null) {
            try {
                mDBHelper.savePushAccountToPersistence(acc);
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.savePushAccountToPersistence " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.savePushAccountToPersistence mDBHelper == null");
        }
    }
    
    /**
     * Returns null when there is no DB or the read fails.
     */
    public String getAccountFromPersistence() {
        if (mDBHelper != null) {
            try {
                return mDBHelper.getAccountFromPersistence();
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.getAccountFromPersistence " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.getAccountFromPersistence mDBHelper == null");
        }
        
        return null;
    }
    
    public void removeAccountFromDB(String acc) {
        if (mDBHelper != null) {
            try {
                mDBHelper.removeAccountFromDB(acc);
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.removeAccountFromDB " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.removeAccountFromDB mDBHelper == null");
        }
    }
    
    /**
     * Never returns null: a missing DB or a missing token gives the DB_HELPER_IS_NULL or
     * HAS_NO_YY_TOKEN string, and registerOPushSdk passes that value on as the token in its
     * reports.
     */
    synchronized public String getYYTokenFromDbInMainProc() {
        if (mDBHelper != null) {
            PushDBHelper.PushDeviceInfo pushDeviceInfo = mDBHelper.getPushDeviceInfo();
            if (pushDeviceInfo != null && pushDeviceInfo.mToken != null)
                return pushDeviceInfo.mToken;
            else {
                PushLog.inst().log("PushMgr.getYYTokenFromDbInMainProc, get token failed");
                return HAS_NO_YY_TOKEN;
            }
        } else {
            PushLog.inst().log("PushMgr.getYYTokenFromDbInMainProc mDBHelper == null");
            return DB_HELPER_IS_NULL;
        }
    }
    
    /**
     * The stored account is parsed as a long. A missing account, a missing DB or a non-numeric
     * value (its NumberFormatException is caught) all give 0.
     */
    synchronized public long getAccount() {
        if (mDBHelper != null) {
            try {
                PushDBHelper.PushAccountInfo pushAccount = mDBHelper.getPushAccountInfoFromDB();
                if (pushAccount != null && pushAccount.mAccount != null)
                    return Long.parseLong(pushAccount.mAccount);
                else {
                    PushLog.inst().log("PushMgr.getAccount, get Account failed");
                    return 0L;
                }
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.getAccount " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.getAccount mDBHelper == null");
        }
        
        return 0L;
    }
    
    /**
     * Forwards the stat event to the service; it is dropped with a log line while unbound.
     */
    synchronized public void reportPushMsgStatInfosToPsr(String eventId, long msgId, long pushClass, long value,
            String reserv) {
        if (mRemoteService != null) {
            try {
                mRemoteService.reportPushMsgStatInfosToPsr(eventId, msgId, pushClass, value, reserv);
            } catch (Exception e) {
                PushLog.inst().log("PushMgr.reportPushMsgStatInfosToPsr " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.inst().log("PushMgr.reportPushMsgStatInfosToPsr mRemoteService == null");
        }
    }
    
    public void setTestFlag() {
        CommonHelper.setTestFlag(true);
    }
    
    /**
     * Returns null when unbound or when the remote call fails.
     */
    public String getToken() {
        PushLog.inst().log("PushService.getToken");

        String token = null;

        if (mRemoteService != null) {
            try {
                token = mRemoteService.getToken();
            } catch (Exception e) {
                e.printStackTrace();
                PushLog.inst().log("PushService.getToken " + e.toString());
            }
        } else {
            PushLog.inst().log("PushService.getToken return null");
        }

        return token;
    }
    
    /**
     * Only doStartService reads the list, so receivers added after the service started reach it
     * only on a later start, such as the restart after a disconnect.
     */
    public void addAppReceiver(ComponentName appReceiver) {
        PushLog.inst().log("PushService.addAppReceiver enter");
        if (mAppReceiverList != null && appReceiver != null) {
            PushLog.inst().log("PushService.addAppReceiver add " + appReceiver.toString());
            mAppReceiverList.add(appReceiver);
        }
    }
    
    /**
     * Sends a failure report with device and app details on its own thread, so the caller does not
     * block.
     */
    private void reportInfoToServerByHttp(String uploadReason) {
        final String uploadReasonInFunc = uploadReason;

        Thread reportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("YY_Push_SrvFail");

                    PushLog.inst().log("PushMgr.reportInfoToServerByHttp in thread to upload info");
                    // TreeMap keeps the parameters sorted by key.
                    TreeMap<String, String> parameters = new TreeMap<String, String>();

                    parameters.put("UploadReason", uploadReasonInFunc);
                    parameters.put("mac",
                            AppPackageUtil.getMac(mContext.getApplicationContext()));
                    parameters.put("imei",
                            AppPackageUtil.getDeviceIDFromMobile(mContext.getApplicationContext()));
                    parameters.put("push_sdk_ver", String.valueOf(CommonHelper.getVersion()));
                    parameters.put("brand", Build.BRAND); // 厂商品牌
                    parameters.put("model", Build.MODEL); // 产品名称
                    parameters.put("SDKVer", Build.VERSION.SDK);
                    parameters.put("SysVer", Build.VERSION.RELEASE);
                    parameters.put("PushSDKType", String.valueOf(0));
                    parameters.put("AppPkgName", mContext.getApplicationContext().getPackageName());
                    parameters.put("AppID", String.valueOf(AppPackageUtil.getAppKey(mContext)));

                    int appRunningState = AppPackageUtil.getAppRunningStatus(mContext);
                    parameters.put("AppRunningState", String.valueOf(appRunningState));
                    
                    PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null) {
                        parameters.put("IsScreenOn", String.valueOf(powerManager.isScreenOn()));
                    }

                    // At most three attempts in total: the first one plus retries while retryTime
                    // is 1 and 2.
                    boolean isReportSuc = ReportToServerByHttp.report(parameters);
                    int retryTime = 1;
                    while (!isReportSuc && retryTime < 3) {
                        isReportSuc = ReportToServerByHttp.report(parameters);
                        retryTime++;
                    }
                } catch (Exception e) {
                    PushLog.inst().log("PushMgr.reportInfoToServerByHttp in thread to upload info, upload failed: "
                            + StringUtil.exception2String(e));
                }
            }
        });

        reportThread.start();
    }
    
    /**
     * Only affects registerThirdPartyPush if called before that runs on the init worker thread.
     */
    public void doNotUseXiaomiPush() {
        CommonHelper.setUseXiaomiPush(false);
    }

    public void doNotUseHuaweiPush() {
        CommonHelper.setUseHuaweiPush(false);
    }

    /** set third party token */
    public void setThirdPartyToken(byte[] token) {
        mThirdPartyToken = token;
    }
    
    public byte[] getThirdPartyToken() {
        return mThirdPartyToken;
    }
    
    public void setUmengToken(byte[] token) {
        mThirdTokenForNonSys = token;
    }
    
    public byte[] getUmengToken() {
        return mThirdTokenForNonSys;
    }

    /**
     * Accepts 0-23 hours and 0-59 minutes. Anything else leaves the time unchanged and turns off
     * job scheduling, and within this class nothing turns it back on. It only takes effect if
     * called before schedulerJob runs in initAllPush.
     */
    public void setJobSchedulerTime(int hour, int minute) {
        if (hour <= 23 && hour >= 0 && minute <= 59 && minute >= 0) {
            schedulerHour = hour;
            schedulerMinute = minute;
        } else {
            mIsUseJobSchedulerFlag = false;
        }
    }

    /**
     * 注册oppo推送sdk
     */
    private void registerOPushSdk(Context context) {
        // The registration result goes to PushOppoRegisterCallBack; the success event here only
        // means the register call did not throw.
        try {
            com.coloros.mcssdk.PushManager.getInstance().register(context, AppPackageUtil.getOpushAppkey(context),
                    AppPackageUtil.getOpushAppSecret(context), new PushOppoRegisterCallBack());
            PushReporter.getInstance().newReportSucEvtToHiido(getAccount(), "RegisterOPushException", getYYTokenFromDbInMainProc());
        } catch (Exception e) {
            PushReporter.getInstance().newReportFailEvtToHiido(
                    getAccount(),
                    "RegisterOPushException",
                    e.getMessage(),
                    Build.MODEL,
                    getYYTokenFromDbInMainProc());
            PushLog.inst().log(TAG + ".registerOPushSdk, exception:" + e.toString());
        }
    }

    /**
     * 通过Activity生命周期判断当前是前台还是后台
     */
    public void onAppCreate(Context ctx) {
        // Registers at most once per instance. isAppCreate is set even when ctx is not an
        // Application, so an Application passed in later is not registered.
        if (!isAppCreate) {
            if (ctx instanceof Application) {
                ((Application)ctx).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    private int appCount = 0;

                    @Override
                    public void onActivityDestroyed(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityResumed(Activity a) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle o) {
                    }

                    @Override
                    public void onActivityCreated(Activity a, Bundle b) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                        // Counts started minus stopped activities. For example, moving from
                        // activity A to B gives A start 1, B start 2, A stop 1, so the app stays
                        // in the foreground.
                        appCount++;
                        if (!isForground) {
                            isForground = true;
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                        appCount--;
                        // The app counts as background only when the count drops to 0.
                        if (!isForgroundAppValue()) {
                            isForground = false;
                        }

                    }

                    private boolean isForgroundAppValue() {
                        if (appCount > 0) {
                            return true;
                        }
                        return false;

                    }

                });
            }
            isAppCreate = true;
        }
    }

    /**
     * 随机推后调度时间，并计算距离下次调度时间的延时（分钟）。
     * @return
     */
    private long calculateSchedulerDelay() {
        // Time.setToNow uses the local time zone.
        Time time = new Time();
        time.setToNow();

        int currentHour = time.hour;
        int currentMinute = time.minute;

        // Shifts the job time by a random amount. With schedulerMinute 10, nextInt(40) gives 0..39
        // and modulo 31 gives 0..30, so the new minute is 10..40. With minute 50 the range is
        // 50..80; e.g. 65 becomes 21:05 when the hour was 20.
        int newSchedulerMinute = schedulerMinute + 30;
        newSchedulerMinute = new Random().nextInt(newSchedulerMinute) % (newSchedulerMinute - schedulerMinute + 1) + schedulerMinute;
        int newSchedulerHour = schedulerHour;
        if (newSchedulerMinute >= 60) {
            newSchedulerHour = schedulerHour + 1;
            newSchedulerHour %= 24;
        }
        // Written back into the static fields, so the next call starts from this shifted time.
        schedulerHour = newSchedulerHour;
        schedulerMinute = newSchedulerMinute % 60;
        PushLog.inst().log("currentHour = " + currentHour + ", currentMinute = " + currentMinute + ", schedulerHour = " + schedulerHour + ", schedulerMinute = " + schedulerMinute);

        // Delay in minutes until the next occurrence: at 18:30 with the job at 20:25 it is
        // 2*60-30+25 = 115.
        if (currentHour >=0  && currentHour < schedulerHour) {
            return (schedulerHour - currentHour) * 60 - currentMinute + schedulerMinute;
        }else if (currentHour == schedulerHour) {
            // Same hour: 20:05 against 20:25 gives 20. At or after the job minute it rolls over to
            // the next day.
            if (currentMinute < schedulerMinute) {
                return schedulerMinute - currentMinute;
            } else {
                return (24 - currentHour) * 60 - currentMinute + schedulerHour * 60 + schedulerMinute;
            }
        } else {
            // Later hour: at 21:00 against 20:25 it is 3*60-0+20*60+25 = 1405 minutes, i.e. 20:25
            // the next day.
            return (24 - currentHour) * 60 - currentMinute + schedulerHour * 60 + schedulerMinute;
        }
    }

    public PushDBHelper getDB(){
        return mDBHelper;
    }

    /**
     * 注册个推推送sdk
     */
    private void registerGetuiSdk(Context context, PushDBHelper dbHelper) {
        // Registers only when AppPackageUtil.isRegGetui allows it and a GeTui app id exists.
        if (AppPackageUtil.isRegGetui(context, dbHelper) && AppPackageUtil.getGetuiAppId(context) != null) {
            PushLog.inst().log("PushMgr.registerGetuiSdk: register getui push sdk");
            isRegisterGetuiPush = true;
            try {
                // registerPushActivity is reached by reflection; any Throwable is printed and
                // registration continues.
                Method md = com.igexin.sdk.PushManager.class.getDeclaredMethod("registerPushActivity", new Class[]{Context.class, Class.class});
                md.setAccessible(true);
                md.invoke(com.igexin.sdk.PushManager.getInstance(), context.getApplicationContext(), KeepAliveActivity.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }


            PushReporter.getInstance().reportReturnCodeToMetrics("Gttokenstate", "GetuiTokenReqCnt");
            //个推sdk初始化
            com.igexin.sdk.PushManager.getInstance().initialize(context.getApplicationContext(), GeTuiService.class);
            //个推sdk注册推送服务
            com.igexin.sdk.PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), PushGTIntentService.class);
        } else {
            PushLog.inst().log("PushMgr.registerGetuiSdk: dont register getui push sdk");
        }
    }

    /**
     * Needs API 21 for JobScheduler and the flag left on by setJobSchedulerTime.
     */
    private void schedulerJob(Context context){
        try {
            PushLog.inst().log(TAG + ".schedulerJob mIsUseJobSchedulerFlag = " + mIsUseJobSchedulerFlag + ", schedulerHour = " + schedulerHour + ", schedulerMinute = " + schedulerMinute);
            if (mIsUseJobSchedulerFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ComponentName serviceComponent = new ComponentName(context, JobSchedulerService.class);
                JobInfo.Builder builder = new JobInfo.Builder(mJobId++, serviceComponent);
                long delayTime = calculateSchedulerDelay();
                // Minutes become seconds, then ms: a 115-minute delay gives a minimum latency of
                // 6,900,000 ms.
                delayTime = delayTime * 60;
                builder.setMinimumLatency(1000 * delayTime);

                // The deadline is 150 s after the earliest start, which is 7,050,000 ms in that
                // example.
                delayTime += 150;
                long deadLineTime = 1000 * delayTime;
                builder.setOverrideDeadline(deadLineTime);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setRequiresDeviceIdle(false);
                builder.setRequiresCharging(false);
                // The job runs JobSchedulerService; an exception from any step is logged and no
                // job is scheduled.
                JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            }
        } catch (Exception e) {
            PushLog.inst().log("PushMgr.schedulerJob exception:" + e);
        }
    }

    /**
     * Reports the installed versionCode of com.huawei.hwid together with the EMUI version. A
     * missing package makes getPackageInfo throw, which is logged, and nothing is reported.
     */
    private void uploadHmsVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.hwid", 16);
            Property property = new Property();
            if (packageInfo == null) {
                property.putString("hmsversion", "0");
                PushLog.inst().log(TAG + ".uploadHmsVersion has no install hms");
            } else {
                property.putString("hmsversion", String.valueOf(packageInfo.versionCode));
                PushLog.inst().log(TAG + ".uploadHmsVersion version:" + packageInfo.versionCode);
            }
            PushReporter.getInstance().reportHmsVersionEventToHiido(
                    0,
                    "HuaweiHmsVersion",
                    AppPackageUtil.getEmuiVersion(),
                    property);
        } catch (Exception e) {
            PushLog.inst().log(TAG + ".uploadHmsVersion exception:" + e);
        }
    }

    /**
     * Called from onConnected. If the client is not connected it only connects again and relies on
     * onConnected to call back here. Otherwise a thread blocks on await for the token and stores a
     * non-empty one as mThirdPartyToken.
     */
    private void getTokenSync() {
        if (!getInstace().client.isConnected()) {
            PushLog.inst().log(TAG + " 获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // await blocks this new thread rather than the connection callback's
                        // thread.
                        TokenResult tokenResult = HuaweiPush.HuaweiPushApi.getToken(client).await();
                        if (tokenResult.getTokenRes() != null) {
                            PushLog.inst().log(TAG + " 同步接口获取push token retCode:" + tokenResult.getTokenRes().getRetCode() + ", huaweitoken:" + tokenResult.getTokenRes().getToken());
                            if (tokenResult.getTokenRes().getToken() != null && !tokenResult.getTokenRes().getToken().equals("")) {
                                mThirdPartyToken = tokenResult.getTokenRes().getToken().getBytes();
                            }
                        }
                    } catch (Exception e) {
                        PushLog.inst().log(TAG + " 同步接口获取push token exception " + e);
                    }
                }
            }.start();
        }
    }

    /**
     * Skipped only when OPPO is supported with its switch on, this is not the channel service
     * process, and the umeng switch is off. Otherwise Umeng is configured on the caller's thread
     * and registered on a new thread.
     */
    private void registerUmengSdk(Context context) {
        if (AppPackageUtil.isSupportOpush(context) && !AppPackageUtil.getChannelSwitch("oppo", mDBHelper).equals("off") && !AppPackageUtil.isChannelServiceProcess(context)) {
            if (AppPackageUtil.getChannelSwitch("umeng", mDBHelper).equals("off")) {
                PushLog.inst().log("PushMgr::registerUmengSdk, channelSwitch is off, dont register umeng push!");
                return;
            }
        }

        PushLog.inst().log("PushMgr::registerUmengSdk, begin to register umeng push!");
        ucontext = context;
        UMConfigure.init(context, 1, null);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);
        mPushAgent.setMessageHandler(new PushUmengPushReceiver());
        mPushAgent.setNotificationClickHandler(new PushUmengNotificationHandler());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLifecycle.onForeground();
                PushAgent mPushAgent = PushAgent.getInstance(context);
                mPushAgent.register(new PushUmengRegisterCallBack());
                // Reporting runs only outside the channel and GeTui service processes.
                if (!AppPackageUtil.isChannelServiceProcess(context) && !AppPackageUtil.isGtServiceProcess(context)) {
                    PushReporter.getInstance().init(context);
                    // 发送事件
                    PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterUmengPush", null);
                    PushReporter.getInstance().reportReturnCodeToMetrics("Upushtokenstate", "UmengTokenReqCnt");
                }
            }
        }).start();
    }

    /**
     * Registers a network-change receiver and the token receiver for the action broadcast by
     * checkThirdPartyPushInitFinishedLater; both are registered on the given context.
     */
    private void registerBroadcastReceiver(Context context) {
        PushLog.inst().log(TAG + ".registerBroadcastReceiver");
        NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, intentFilter);
        ThirdpartyPushTokenReceiver thirdpartyPushTokenReceiver = new ThirdpartyPushTokenReceiver();
        IntentFilter thirdpartyPushTokenFilter = new IntentFilter(CommonHelper.getPushMgrTokenReceiverAction());
        context.registerReceiver(thirdpartyPushTokenReceiver, thirdpartyPushTokenFilter);
    }
}
