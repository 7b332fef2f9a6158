/*
 * Stand-in for the Firebase service com.google.firebase.iid.FirebaseInstanceIdService, written
 * for this project from how its callers use it; it is not the vendor's code.
 * A plain Service: when started with the action com.google.firebase.INSTANCE_ID_EVENT it calls
 * onTokenRefresh() and stops. Nothing else starts it; no push server is contacted.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.rememberContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the token may have changed; subclasses read the new one from getToken(). */
    public void onTokenRefresh() {
    }
}
