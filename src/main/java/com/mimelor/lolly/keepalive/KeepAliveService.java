/*
 * Runs a background loop that reports the logged-in user to the server at intervals, and answers
 * check commands received through RongCloud. onCreate starts the loop thread and registers this
 * service as a message listener; onDestroy undoes both. onStartCommand records the start id,
 * chooses the foreground mode and asks to be restarted when killed. The loop sends userKeepAlive
 * once per interval: 5 minutes for hosts and 20 minutes for others. While nobody is logged in it
 * waits in one-second steps. A command whose id matches MESSAGE_ID_CHECK_ALIVE and that is
 * addressed to the current user makes the service call responseCheck with the value the command
 * carries.
 */
package com.mimelor.lolly.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.Utils;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rongcloud.listener.IMessageReceiveListener;
import com.mimelor.rtcsdk.IntegerUtil;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

/**
 * function: 保活服务
 */
public class KeepAliveService extends Service implements Runnable, IMessageReceiveListener {

    /**
     * Command name, after conversion to an int, that notify answers. Commands with any other name
     * are ignored.
     */
    private static final int MESSAGE_ID_CHECK_ALIVE = 200002;
    /**
     * 主播保活频率
     */
    private static final int SLEEP_TIME_HOST = 5 * 60 * 1000;
    /**
     * 用户保活频率
     */
    private static final int SLEEP_TIME_USER = 20 * 60 * 1000;

    /**
     * 保活线程
     */
    private Thread mThread;
    /**
     * 用于服务重启
     */
    private int startId;
    /**
     * 当前服务Id
     */
    private static int currentStartId;

    /**
     * Body of the keep-alive thread. currentStartId is static and shared by every instance, while
     * startId belongs to this one. The loop returns whenever the two differ, or when the thread is
     * interrupted.
     */
    @Override
    public void run() {
        while (true){
            try {
                if(currentStartId != startId) {
                    LogUtils.i("KeepAliveService", "startId:" + startId + ", currentStartId:" + currentStartId);
                    return;
                }

                // While logged out the loop checks again every second instead of sleeping a full
                // interval. This way the first keep-alive request follows login within about a
                // second.
                if(!AccountSdk.getInstance().isLogin()) {
                    Thread.sleep(1000);
                    continue;
                }

                String currentProcessName = Utils.getProcessName(this, Process.myPid());
                LogUtils.i("KeepAliveService", "this process name:" + currentProcessName);

                userKeepAlive();

                // The interval is chosen after each request from the current host flag, so a
                // change of role takes effect on the next pass.
                UserBean user = (UserBean) AccountSdk.getInstance().getLoginUser();

                if(user.isHost()) {
                    Thread.sleep(SLEEP_TIME_HOST);
                }else {
                    Thread.sleep(SLEEP_TIME_USER);
                }
            } catch (InterruptedException e) {
                // onDestroy interrupts the thread to end it.
                return;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread is started before the listener is registered, and onDestroy stops the two in
        // the reverse order.
        LogUtils.i("KeepAliveService", "onCreate" + mThread);
        // Each onCreate starts its own thread; onDestroy ends it.
        mThread = new Thread(this);
        mThread.start();

        RongCloudService.getRongCloudService().registerMessageReceiveListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("KeepAliveService", "onDestroy");
        // Unregistering stops notify calls on a destroyed instance. The interrupt wakes the
        // sleeping loop, or makes its next sleep throw, and either way run returns.
        RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(this);
        mThread.interrupt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i("KeepAliveService", "onStartCommand：" + startId);
        // Both fields get the same start id, which keeps this instance's loop alive. The static
        // copy is the value that loops of other instances compare against.
        currentStartId = startId;
        this.startId = startId;

        // When nobody is logged in, the foreground state is left as it was.
        if(AccountSdk.getInstance().isLogin()) {
            UserBean user = (UserBean) AccountSdk.getInstance().getLoginUser();
            // Below API 26, only hosts run in the foreground and other users drop it. From 26 on,
            // it always runs in the foreground, with a notification on its own channel.
            if(Build.VERSION.SDK_INT < 26){
                // The host check reads the user at start time. A later change of role only applies
                // at the next start command.
                if(user.isHost()) {
                    startForeground(1, new Notification());
                } else {
                    stopForeground(true);
                }
            }else{
                NotificationChannel channel = new NotificationChannel("keep_alive", "KeepAlive", NotificationManager.IMPORTANCE_LOW);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                startForeground(1, new NotificationCompat.Builder(this, channel.getId())
                        .setSmallIcon(getApplicationInfo().icon).build());
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, but this method never reads it.
        return START_STICKY;
    }

    /**
     * 用户保活
     */
    public void userKeepAlive() {
        // Sends a GET to the URL configured under user_keep_alive. Replies and errors are only
        // logged; nothing retries except the loop's next pass.
        HttpManager.get(UrlManager.getUrl("user_keep_alive"))
                .execute(new CallBackEx<BaseResponse<String>>(){
                    @Override
                    public void success(BaseResponse<String> response) {
                        if(response != null) {
                            LogUtils.i("KeepAliveService", "keep alive code:" + response.code);
                        }
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<String>> response) {
                        LogUtils.e("KeepAliveService", "keep alive url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<String>> response, int code) {
                        LogUtils.e("KeepAliveService", "keep alive url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                    }
                });

    }

    /**
     * 服务器检测主播保活
     *
     * @param ck
     */
    public void responseCheck(String ck) {
        // Posts the check value as parameter ck to the host_check_alive URL. As with
        // userKeepAlive, the outcome is only logged.
        HttpManager.post(UrlManager.getUrl("host_check_alive"))
                .params("ck", ck)
                .execute(new CallBackEx<BaseResponse<String>>(){
                    @Override
                    public void success(BaseResponse<String> response) {
                        if(response != null) {
                            LogUtils.i("KeepAliveService", "response check code:" + response.code);
                        }
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<String>> response) {
                        LogUtils.e("KeepAliveService", "response check url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<String>> response, int code) {
                        LogUtils.e("KeepAliveService", "response check url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                    }
                });
    }

    @Override
    public void notify(Message message) {
        LogUtils.i("KeepAliveService", String.valueOf(message));
        if(message != null) {
            MessageContent content = message.getContent();
            if(content != null && content instanceof CommandMessage) {
                CommandMessage cm = (CommandMessage) content;

                // The command name is converted with IntegerUtil.format so it can be matched
                // against the int constant.
                int msgId = IntegerUtil.format(cm.getName());

                switch (msgId) {
                    case MESSAGE_ID_CHECK_ALIVE: {
                        // The data is read as a JSON object. A missing hid leaves hostId at 0, and
                        // a missing ck sends an empty string.
                        JsonObject jsonData = new JsonParser().parse(cm.getData()).getAsJsonObject();

                        int hostId = 0;
                        if (jsonData.has("hid")) {
                            hostId = jsonData.get("hid").getAsInt();
                        }

                        // The ids are compared as strings, so hid 123 becomes "123" and must equal
                        // the logged-in user's id exactly. Checks meant for other users are
                        // dropped.
                        if(AccountSdk.getInstance().isLogin()
                                && AccountSdk.getInstance().getLoginUser().getUserId().equals("" + hostId)) {
                            String ck = "";
                            if (jsonData.has("ck")) {
                                ck = jsonData.get("ck").getAsString();
                            }
                            responseCheck(ck);
                        }
                    }
                    break;
                }
            }
        }
    }
}
