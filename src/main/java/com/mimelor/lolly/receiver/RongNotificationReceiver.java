/*
 * Receives push notification callbacks from the RongCloud push library. An arriving notification
 * is only logged, and returning false leaves its handling to the library. A clicked notification
 * is logged and then opens SplashActivity in a new task, and returning true claims the click. Text
 * messages and three LOLLY message types also add a "from" extra of short 1, while any other type
 * opens the splash screen without it.
 */
package com.mimelor.lolly.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mimelor.lolly.home.activity.SplashActivity;
import com.mimelor.lolly.util.LogUtils;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        LogUtils.d("rong_push", "MessageArrived push data ObjectName:" + pushNotificationMessage.getObjectName()+"SenderId:" + pushNotificationMessage.getSenderId() + "SenderName:" + pushNotificationMessage.getSenderName() + "TargetId:" + pushNotificationMessage.getTargetId() + "TargetUserName:" + pushNotificationMessage.getTargetUserName() + "PushFlag:" + pushNotificationMessage.getPushFlag() + "PushId:" + pushNotificationMessage.getPushId() + "PushContent:" + pushNotificationMessage.getPushContent() + "PushTitle:" + pushNotificationMessage.getPushTitle());
        Log.e("收到消息","通过融云的服务调用收到消息 - context - "+context+",ObjectName:"+pushNotificationMessage.getObjectName());
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        LogUtils.d("rong_push", "MessageClicked push data ObjectName:" + pushNotificationMessage.getObjectName()+"SenderId:" + pushNotificationMessage.getSenderId() + "SenderName:" + pushNotificationMessage.getSenderName() + "TargetId:" + pushNotificationMessage.getTargetId() + "TargetUserName:" + pushNotificationMessage.getTargetUserName() + "PushFlag:" + pushNotificationMessage.getPushFlag() + "PushId:" + pushNotificationMessage.getPushId() + "PushContent:" + pushNotificationMessage.getPushContent() + "PushTitle:" + pushNotificationMessage.getPushTitle());
        // The object name is the message type.
        String objectName = pushNotificationMessage.getObjectName();
        // Example: "RC:TxtMsg" fails the first test, so the else branch adds the extra. Because
        // equals is called on the literals, a null objectName passes all four tests and gets the
        // plain launch.
        if(!"RC:TxtMsg".equals(objectName)
                && !"LOLLY:400001".equals(objectName)
                && !"LOLLY:400002".equals(objectName)
                && !"LOLLY:400004".equals(objectName)){
            Intent intent = new Intent(context, SplashActivity.class);
            // The receiver's context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The cast stores a short extra, so the reader must use getShortExtra, because
            // getIntExtra would fall back to its default.
            intent.putExtra("from", (short) 1);
            context.startActivity(intent);
        }
        return true;
    }
}
