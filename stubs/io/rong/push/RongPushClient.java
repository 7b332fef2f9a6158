/*
 * Stand-in for the IM vendor SDK's RongPushClient, written for this project. In-memory stand-in,
 * not the vendor's code. There is no push server here: registering only records that FCM push was
 * asked for. Pushes reach the app as broadcasts to its PushMessageReceiver (see there).
 */
package io.rong.push;

import io.rong.push.common.RLog;
import io.rong.push.common.RongException;

import android.content.Context;

public class RongPushClient {

    private static volatile boolean fcmRegistered;

    private RongPushClient() {
    }

    public static void registerFCM(Context context) throws RongException {
        if (context == null) {
            throw new RongException("context is null");
        }
        fcmRegistered = true;
        RLog.d("RongPushClient", "FCM push registered for " + context.getPackageName());
    }
}
