/*
 * Device and process helpers: lookups of process name, device model, IMEI and Android ID, a
 * nickname character check, a foreground check, and a builder for one reusable chat notification.
 * sendNotification shares its static manager, request code and notification id across all calls,
 * so every notification it posts replaces the one shown before. getNotifyIMIntent builds the
 * intent that opens the chat tab, which callers can pass to sendNotification as its click target.
 */
package com.mimelor.lolly.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.home.activity.HomeActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Public mutable statics: the pending-intent request code and the notification id used by
     * sendNotification, both 1000 unless a caller changes them.
     */
    public static   int requestCode = 1000;
    public static int notificationId = 1000;

    /**
     * Set lazily on the first sendNotification call, from that call's context, and reused
     * afterwards.
     */
    public static  NotificationManager notificationManager = null;
    /**
     * Scans the running app processes for the given pid and returns its name, or null when the
     * list is null or no process matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Matches by substring, so any model name that contains "Nexus 6P" counts.
     */
    public static boolean is2016Nexus6P(){
        if(Build.MODEL.contains("Nexus 6P")){
            return true;
        }
        return false;
    }

    /**
     * 校验字符串是否合法
     * @return 返回true 合法
     */
    public static boolean isLegal(String nickName) {
        // The pattern matches any string that contains at least one of @ $ % & * < > ?, so "bob@x"
        // gives false and "bob_x" gives true; nickName must not be null, or matcher throws.
        String regex = "^.*[@$%&*<>?].*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(nickName);
        return !matcher.matches();
    }

    /**
     * Only the single top task is inspected: the result is true when its top activity belongs to
     * another package, and false when the list is empty or the top is this app.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception while building or posting is caught and printed, so a failed notification is
     * silent to the caller.
     */
    public static void sendNotification(Context context,String title,String content,Intent resultIntent){

        if(notificationManager == null){
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String channelId = null;

        try {
            // On Android O and later the builder needs a channel, so channel "1" named "IM" is
            // registered before use; on older versions channelId stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = "1";
                NotificationChannel channel = new NotificationChannel(channelId, "IM", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            String packageName = context.getApplicationInfo().packageName;

            Uri defaultSoundUrlUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
            mBuilder.setSmallIcon(context.getApplicationInfo().icon)
                    .setSound(defaultSoundUrlUri)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true);
            Intent intent;
            // Without a caller intent, a click opens the app's own launch intent.
            if (resultIntent == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                intent = resultIntent;
            }
            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
            // its extras with those of the latest intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentTitle(title);
            mBuilder.setTicker(content);
            mBuilder.setContentText(content);
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            // A fixed id makes each call replace the notification currently shown instead of
            // adding a new one.
            notificationManager.notify(notificationId , notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendNotification(Context context,String title,String content){
        sendNotification(context,title,content,null);
    }

    /**
     * Opens HomeActivity on the TAB_IM tab; NEW_TASK is added only for a MyApplication context, as
     * in the login launcher.
     */
    public static Intent getNotifyIMIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        if(context instanceof MyApplication){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("tab", HomeActivity.TAB_IM);
        return intent;
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted, otherwise whatever
     * TelephonyManager.getDeviceId returns, which is also logged.
     */
    public static String getIMEI(Context context) {


        String imei = "";

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // 没有权限时返回空字符串
        } else {
            //已经拥有该权限,
            //获取设备信息（imei）
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            LogUtils.d("device", "imei:" + imei);
        }
        return imei;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID from the content resolver and logs the value before
     * returning it.
     */
    public static String getAndroidId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        LogUtils.d("device", "android_id:" + android_id);
        return android_id;
    }
}
