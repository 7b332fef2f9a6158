/*
 * Stand-in for the Firebase class com.google.firebase.iid.FirebaseInstanceId, written for this
 * project from how its callers use it; it is not the vendor's code.
 * A plain push-token holder: getToken() makes a random token once per install and keeps it in
 * the app's SharedPreferences (in memory only if no application Context can be found).
 * It talks to no server, so the token reaches no push service.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "stand_in_firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static volatile Context appContext;
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Called by FirebaseInstanceIdService so the token can be kept without another Context. */
    static void rememberContext(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Never returns null, whereas Firebase's getToken can return null until its server has issued
     * a token; the token here is a random hex string made on the device.
     */
    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            token = prefs.getString(KEY_TOKEN, null);
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        return token;
    }

    private static SharedPreferences preferences() {
        Context context = appContext;
        if (context == null) {
            context = currentApplication();
            appContext = context;
        }
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The running Application, looked up without a Context argument; null when unavailable. */
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
