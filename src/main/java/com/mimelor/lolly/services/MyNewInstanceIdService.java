/*
 * When Firebase refreshes the instance ID token, starts RongCloud's PushRegistrationService with
 * pushType FCM, then fetches the current token. If the service start is refused, the error is
 * logged instead of crashing.
 */
package com.mimelor.lolly.services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.rong.push.common.RLog;
import io.rong.push.core.PushRegistrationService;

public class MyNewInstanceIdService extends FirebaseInstanceIdService {
  @Override
  public void onTokenRefresh() {
    super.onTokenRefresh();
    RLog.d("RongFirebaseInstanceIDService", "Refreshed token");
    Intent intent = new Intent(this, PushRegistrationService.class);
    intent.putExtra("pushType","FCM");
    try {
      // startService can throw SecurityException; catching it keeps the token refresh callback
      // from crashing.
      startService(intent);
    } catch (SecurityException e) {
      RLog.e("RongFirebaseInstanceIDService", "SecurityException. Failed to start pushService.");
    }
    FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
    if (firebaseInstanceId != null) {
      firebaseInstanceId.getToken();
    }
  }
}
