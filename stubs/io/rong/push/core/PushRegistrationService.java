/*
 * Stand-in for the IM vendor SDK's PushRegistrationService, written for this project. In-memory
 * stand-in, not the vendor's code. Started with the extra "pushType" (e.g. "FCM") when the push
 * token changes; it records the type and stops, since there is no push server to tell.
 */
package io.rong.push.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.rong.push.common.RLog;

public class PushRegistrationService extends Service {

    private static volatile String lastPushType;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("pushType") != null) {
            lastPushType = intent.getStringExtra("pushType");
            RLog.d("PushRegistrationService", "push token refreshed, type " + lastPushType);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
