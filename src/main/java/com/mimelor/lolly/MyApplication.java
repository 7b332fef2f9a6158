/*
 * Sets up the application. Crash reporting and an IP region check run in every process. The
 * package-named main process also wires the RongCloud message listeners and the signaling channel
 * into CallManager, the SDKs, the database, HTTP, the account, and the language. initNavigation
 * fetches remote config first, and only on success initializes RongCloud, the login listener, the
 * account URLs and the media engine. A successful login then fetches a RongCloud token, uploads
 * data, broadcasts the result and starts the keep-alive services. Incoming calls arrive through
 * onDialing, which opens VideoActivity in answer mode.
 */
package com.mimelor.lolly;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.chat.service.ChatService;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.keepalive.KeepAliveJobService;
import com.mimelor.lolly.keepalive.KeepAliveService;
import com.mimelor.lolly.monitor.AnswerTransaction;
import com.mimelor.lolly.monitor.RegisterMonitor;
import com.mimelor.lolly.proflie.FrontEndProcessor;
import com.mimelor.lolly.proflie.database.DatabaseManager;
import com.mimelor.lolly.proflie.entity.MediaConfig;
import com.mimelor.lolly.proflie.manager.MediaConfigManager;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.user.service.UserService;
import com.mimelor.lolly.util.ActivityLifeUtils;
import com.mimelor.lolly.util.IpUtil;
import com.mimelor.lolly.util.LanguageUtil;
import com.mimelor.lolly.util.LocationUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.Utils;
import com.mimelor.lolly.video.CallRecordManager;
import com.mimelor.lolly.video.VideoActivity;
import com.mimelor.recordupload.BaseEvent;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rongcloud.custommessage.PurchaseMessage;
import com.mimelor.rongcloud.custommessage.SystemMessage;
import com.mimelor.rongcloud.custommessage.im.PhotoMessage;
import com.mimelor.rongcloud.listener.MessageReceiveAdapter;
import com.mimelor.rtcsdk.CallManager;
import com.mimelor.rtcsdk.PI.PIiRoomMediaEngine;
import com.mimelor.rtcsdk.SignalingChannel;
import com.mimelor.rtcsdk.bean.AccountChangeItem;
import com.mimelor.rtcsdk.logs.MessageLog;
import com.mimelor.sdk.PieSDK;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.InvalidCallback;
import com.greendao.gen.DaoSession;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.Locale;

public class MyApplication extends MultiDexApplication implements CallManager.CallListener<UserBean> {
    /**
     * Created in onCreate and registered both with RongCloud, as a message listener, and with
     * CallManager; onTerminate undoes both registrations.
     */
    SignalingChannel signalingChannel;
    /**
     * Set only inside the main-process branch of onCreate, so getInstance returns null before then
     * and in every other process.
     */
    public static MyApplication myApplication;
    private static final String TAG = MyApplication.class.getSimpleName();

    public static MyApplication getInstance() {
        return myApplication;
    }

    DaoSession daoSession;
    /**
     * One-shot flag: set by setIsRegisterUser and cleared by the login success handler after
     * RegisterMonitor.register runs.
     */
    public boolean isRegister;
    /**
     * Written by checkIp's callback; it keeps its default false until the IP check answers.
     */
    public static boolean isChinaUser;

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = Utils.getProcessName(this, android.os.Process.myPid());
        String packageName = getApplicationContext().getPackageName();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // Crash reports are uploaded only from the main process, or when the process name could
        // not be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        // This condition is always true, so checkIp runs in every process, before the process-name
        // test.
        if ("product".endsWith("product")) {
            checkIp();
        }
        LogUtils.d("tag_rong_cloud", "this process name:" + processName);
        // Everything below runs only in the process named after the package; other processes get
        // crash reporting and the IP check only.
        if ("com.mimelor.lolly".equals(processName)) {
            ChatService.initialize(this);
            MessageLog.init();
            signalingChannel = new SignalingChannel(UrlManager.getUrlMap(), UserBean.class);
            // The channel is registered for RongCloud messages before CallManager attaches it, so
            // signaling messages have a route as soon as calls are managed.
            RongCloudService.getRongCloudService().registerMessageReceiveListener(signalingChannel);
            RongCloudService.getRongCloudService().registerMessageReceiveListener(iMessageReceiveListener);
            CallManager.getInstance().attachSignalingChannel(signalingChannel);
            CallManager.getInstance().addListener(this);
            // The assignment inside the argument is what sets myApplication; code that runs
            // earlier in this method and calls getInstance sees null.
            PieSDK.init(myApplication = this, false);
            // The new instance is discarded; the static getDaoSession is read on the next line.
            new DatabaseManager(this);
            daoSession = DatabaseManager.getDaoSession();
            LollyHttpManager.initAppHttpParams();
            AccountSdk.getInstance().init(this, UserBean.class);

            // A null callback means the startup config fetch reports to nobody; callers that need
            // the result call initNavigation again with their own callback.
            initNavigation(null);

            HttpManager.getInstance().setInvalidCallback(new InvalidCallback() {
                @Override
                public void invalidCallback(int errorCode) {
                    // Only error code 99 clears the login and opens the login screen; every other
                    // code is ignored.
                    if (errorCode == 99) {
                        LogUtils.e(TAG, "------code_99");
                        AccountSdk.getInstance().logout();
                        StartActivityUtil.startLoginActivity(getInstance());
                    }
                }
            });
            LocationUtil.initUserLocation(this);
            // The prefs must be loaded before switchLanguage, because getAppLanguage reads them;
            // outside the main process they stay unset.
            appSharedPreferences = getSharedPreferences("app_status", Context.MODE_PRIVATE);
            LanguageUtil.setCurrentLan(MyApplication.this);
            LanguageUtil.switchLanguage(this, getAppLanguage());
            ActivityLifeUtils.getInstance().init(this);
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        RongCloudService.getRongCloudService().disconnect();
        RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(signalingChannel);
        RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(iMessageReceiveListener);
        CallManager.getInstance().detachSignalingChannel();
        ChatService.release();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_UI_HIDDEN marks the app as backgrounded, and iMessageReceiveListener
        // then posts notifications instead of staying silent.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ActivityLifeUtils.getInstance().setBackground(true);
            LogUtils.i(TAG, "APP进入后台");
        }

    }

    private SharedPreferences appSharedPreferences;

    public SharedPreferences getAppSharedPreferences() {
        return appSharedPreferences;
    }

    public String getAppLanguage() {
        // Falls back to "en" when no language has been saved.
        return appSharedPreferences.getString("language", "en");
    }

    /**
     * Maps "tr" to LANGUAGE_TR and "ar" to LANGUAGE_AR; any other value, for example "fr", gives
     * LANGUAGE_EN.
     */
    public int getAppLanguageId() {
        int languageId = LanguageUtil.LANGUAGE_EN;
        String language = getAppLanguage();
        if ("tr".equals(language)) {
            languageId = LanguageUtil.LANGUAGE_TR;
        } else if ("ar".equals(language)) {
            languageId = LanguageUtil.LANGUAGE_AR;
        }
        return languageId;
    }

    public UserBean getCurrentUser() {
        return (UserBean) AccountSdk.getInstance().getLoginUser();
    }


    public interface GetNavigationCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Fetches front-end config. The RongCloud, account and media setup in success() all depend on
     * URLs and config that UrlManager and MediaConfigManager supply after the fetch. failed() only
     * forwards to the callback, so nothing is initialized.
     */
    public void initNavigation(final GetNavigationCallback callback) {
        LogUtils.v("MyApplication", "initNavigation");
        FrontEndProcessor frontEndProcessor = new FrontEndProcessor();
        frontEndProcessor.getConfig(new FrontEndProcessor.FrontEndProcessorCallback() {
            @Override
            public void success() {
                // RongCloud is initialized only after the config succeeds, because its endpoints
                // come from UrlManager; a failed fetch leaves it uninitialized.
                RongCloudService.getRongCloudService().initRongCloudSDK(MyApplication.this, "YOUR_RONG_CLOUD_APP_KEY", UrlManager.getUrl("rong_url"), UrlManager.getUrl("rong_file"), UrlManager.getUrl("rong_statistic"), UserService.getUserService().socketConnectStatusListener);
                AccountSdk.getInstance().setLoginListener(new AccountSdk.UserInfoCallback() {
                    @Override
                    public void onSuccess(final User user) {

                        // Exchanges the login key for a RongCloud connection; mConnectRongListener
                        // is notified only on success, while failures and a bad token are just
                        // logged.
                        UserService.getUserService().getTokenByLoginKey(user.getLoginKey(), new RongCloudService.RongConnectListener() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e(TAG, "getTokenByLoginKey application onSuccess" + s);

                                if (mConnectRongListener != null) {
                                    mConnectRongListener.success();
                                }
                            }

                            @Override
                            public void onFail(RongIMClient.ErrorCode errorCode) {
                                Log.e(TAG, "getTokenByLoginKey application onFail" + errorCode);
                            }

                            @Override
                            public void onTokenIncorrect() {
                                Log.e(TAG, "getTokenByLoginKey application onTokenIncorrect");
                            }
                        });
                        UserService.getUserService().uploadAppLanguage();
                        UserService.getUserService().uploadVideoLog();
                        Intent intent = new Intent("action_login_success");
                        MyApplication.getInstance().sendBroadcast(intent);
                        // The country is taken from the stored login user cast to UserBean, not
                        // from the User passed to this callback.
                        String country = ((UserBean) AccountSdk.getInstance().getLoginUser()).getCountry();
                        BaseEvent.init(UrlManager.getUrl("app_batch_record"), Build.DEVICE, country, Locale.getDefault().getLanguage(), android.os.Build.VERSION.RELEASE, user.getUserId());

                        // Clearing the flag first means a later login in the same session does not
                        // report the registration again.
                        if (isRegister) {
                            isRegister = false;
                            RegisterMonitor.register(user.getUserId());
                        }

                        // start bg-job
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From API 26 onward a service started while the app may be in the
                            // background has to go through startForegroundService.
                            MyApplication.this.startForegroundService(new Intent(MyApplication.this, KeepAliveService.class));
                        } else {
                            MyApplication.this.startService(new Intent(MyApplication.this, KeepAliveService.class));
                        }
                        // The job service is started with plain startService on every API level.
                        MyApplication.this.startService(new Intent(MyApplication.this, KeepAliveJobService.class));
                    }

                    @Override
                    public void onError(int i) {
                        // Failure is reported only by broadcast, carrying the SDK's error code
                        // under "key_login_failed_code".
                        Intent intent = new Intent("action_login_failed");
                        intent.putExtra("key_login_failed_code", i);
                        MyApplication.getInstance().sendBroadcast(intent);
                    }
                });
                AccountSdk.getInstance().getAccountUrl().setLoginThirdUrl(UrlManager.getUrl("login_third"));
                AccountSdk.getInstance().getAccountUrl().setUserInitUrl(UrlManager.getUrl("user_init"));
                AccountSdk.getInstance().getAccountUrl().setUserSelfUrl(UrlManager.getUrl("user_self"));
                AccountSdk.getInstance().getAccountUrl().setUserUpdateUrl(UrlManager.getUrl("user_update"));

                // Runs after the login listener and the four account URLs have been set.
                AccountSdk.getInstance().checkLoginUser();

                // The caller's onSuccess runs before the media engine is initialized below.
                if (callback != null) {
                    callback.onSuccess();
                }

                //收集音视频配置参数
                MediaConfig mediaConfig = MediaConfigManager.getInstance().currentConfig();
                LogUtils.i("Lolly",Convert.toJson(mediaConfig));
                // Uses the config held before loadConfig on the following line, so a reload
                // affects only later reads, not this initialization.
                PIiRoomMediaEngine.initialize(MyApplication.this, mediaConfig.data.PIConfig.groupId,
                        mediaConfig.data.PIConfig.ndSelect, mediaConfig.data.PIConfig.rsPort,
                        mediaConfig.data.PIConfig.pisPort, mediaConfig.data.PIConfig.applog,
                        mediaConfig.data.video.width, mediaConfig.data.video.height,
                        mediaConfig.data.video.bitrate, mediaConfig.data.video.fps,
                        mediaConfig.data.video.minBrPercent, mediaConfig.data.video.maxBrPercent,
                        mediaConfig.data.video.minFps, mediaConfig.data.video.maxDelayThreshold,
                        mediaConfig.data.video.timeout,
                        UrlManager.getUrl("con_client_cmd"));
                //音视频媒体数据的重新读取
                MediaConfigManager.getInstance().loadConfig();
            }

            @Override
            public void failed() {
                // On failure nothing is set up; only the caller's callback is told.
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });

    }

    /**
     * Callers set true before a new account logs in, so the next login success reports a
     * registration.
     */
    public void setIsRegisterUser(boolean isRegisterUser) {
        isRegister = isRegisterUser;
    }


    /**
     * Notifies only while the app is in the background. Text and system messages show new_message,
     * purchase messages show picture_unlock, and photo messages show new_photo_message, all
     * opening the same IM intent. Other types, null content and foreground messages produce
     * nothing.
     */
    public MessageReceiveAdapter iMessageReceiveListener = new MessageReceiveAdapter() {
        @Override
        public void notify(Message message) {
            if (ActivityLifeUtils.getInstance().isBackground()) {
                if (message != null && message.getContent() != null) {
                    if (message.getContent() instanceof TextMessage || message.getContent() instanceof SystemMessage) {
                        Utils.sendNotification(MyApplication.getInstance(), "", MyApplication.getInstance().getString(R.string.new_message), Utils.getNotifyIMIntent(MyApplication.getInstance()));
                    } else if (message.getContent() instanceof PurchaseMessage) {
                        Utils.sendNotification(MyApplication.getInstance(), "", MyApplication.getInstance().getString(R.string.picture_unlock), Utils.getNotifyIMIntent(MyApplication.getInstance()));
                    } else if (message.getContent() instanceof PhotoMessage) {
                        Utils.sendNotification(MyApplication.getInstance(), "", MyApplication.getInstance().getString(R.string.new_photo_message), Utils.getNotifyIMIntent(MyApplication.getInstance()));
                    }
                }
            }
        }
    };

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected(int type, int code) {

    }

    @Override
    public void onTimeoutRemind() {

    }

    @Override
    public void onDialing(UserBean user, int commId, String sdkType) {
        // A null user is ignored. Otherwise the call record is created and the answer transaction
        // is installed on CallManager before VideoActivity opens in TYPE_ANSWER mode.
        if (user != null) {
            CallRecordManager.getCallRecordManager().initCalledRecord(user);
            AnswerTransaction answerTransaction = new AnswerTransaction();
            answerTransaction.onDialing(commId, sdkType);
            CallManager.getInstance().setTransaction(answerTransaction);
            Intent intent = new Intent(this, VideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", VideoActivity.TYPE_ANSWER);
            bundle.putString("sdk_type", sdkType);
            bundle.putString("user", Convert.toJson(user));
            intent.putExtras(bundle);
            // NEW_TASK is required because the activity is started from the Application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onIncome(AccountChangeItem item) {

    }

    @Override
    public void onExpenses(AccountChangeItem item) {

    }

    @Override
    public void onCallingTime(int time) {

    }

    /**
     * Set through setConnectRongListener and invoked only when the RongCloud token request
     * succeeds.
     */
    private ActivityLifeUtils.ConnectRongListener mConnectRongListener;

    public void setConnectRongListener(ActivityLifeUtils.ConnectRongListener connectRongListener) {
        this.mConnectRongListener = connectRongListener;
    }

    /**
     * The result is stored in the static isChinaUser, and "action_china_ip" is broadcast whatever
     * the result, so receivers must read the field.
     */
    public void checkIp() {
        IpUtil.checkIPAddress(getApplicationContext(), new IpUtil.IsChinaIpListener() {
            @Override
            public void isChinaIp(boolean isChinaIp) {
                MyApplication.isChinaUser = isChinaIp;
                Intent intent = new Intent();
                intent.setAction("action_china_ip");
                MyApplication.this.sendBroadcast(intent);
            }
        });
    }
}
