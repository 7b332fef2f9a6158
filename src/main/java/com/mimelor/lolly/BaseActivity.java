/*
 * Permission requests flow through one path. Each public request method passes a fixed request
 * code to request, which asks the system only for permissions not yet held and otherwise reports
 * success at once. The system's answer comes back through onRequestPermissionsResult, and
 * onPermissionResult then calls the matching do... hook and, on a grant, every registered
 * callback. The translucent status bar set in onCreate is why setTopPadding exists. Progress calls
 * go straight to CustomProgress.
 */
package com.mimelor.lolly;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.views.CustomProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: draws under a translucent status bar, shows the progress popup and
 * asks for runtime permissions. A screen learns the outcome through the do... callbacks it
 * overrides; other objects can register an IPermissionGrantCallback.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes sent to the system and handed back. Codes 4 to 6 each have their own branch in
     * onPermissionResult, while 7 has none, so a coarse-location grant reaches only the registered
     * callbacks.
     */
    public static final int REQUEST_PERMISSION = 4;
    public static final int REQUEST_PROFILE_PERMISSION = 5;
    public static final int REQUEST_WRITE_STORAGE = 6;
    public static final int REQUEST_COARSE_LOCATION = 7;

    /**
     * Told of every granted request code, in registration order; entries stay until they are
     * unregistered.
     */
    private final List<IPermissionGrantCallback> grantCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Moves the view's content below the status bar the screen draws under.
     */
    protected void setTopPadding(int viewId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(viewId);
            // Adds to the existing top padding, so calling this twice on one view pads it twice;
            // viewId must exist in the content view.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + ScreenUtil.getStatusBarHeight(this),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public void showProgress(boolean modal) {
        CustomProgress.getInstance().createProgress(this, modal);
    }

    public void dismissProgress() {
        CustomProgress.getInstance().closeProgress();
    }

    /**
     * Then doPermission() once all are granted, or doPermissionDenied().
     */
    public void requestPermission(String[] permissions) {
        // An empty array leaves nothing missing, so doPermission runs at once without any prompt.
        request(REQUEST_PERMISSION, permissions);
    }

    /**
     * Camera and storage for taking a profile photo: then doProfilePermission() or
     * doProfilePermissionDenied().
     */
    public void requestProfilePermission() {
        request(REQUEST_PROFILE_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Then doWriteStorage() once granted.
     */
    public void requestWriteStorage() {
        request(REQUEST_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestCoarseLocation() {
        request(REQUEST_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void request(int requestCode, String... permissions) {
        // Example: with CAMERA already held and storage not, only storage is asked for, and the
        // result is judged on storage alone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When everything is already held, the result is reported synchronously, before
            // request returns, with no system prompt.
            onPermissionResult(requestCode, true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the prompt is interrupted, counts as denied. Otherwise a
        // single denial among several permissions makes the whole request denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(requestCode, granted);
    }

    private void onPermissionResult(int requestCode, boolean granted) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (granted) {
                    doPermission();
                } else {
                    doPermissionDenied();
                }
                break;
            case REQUEST_PROFILE_PERMISSION:
                if (granted) {
                    doProfilePermission();
                } else {
                    doProfilePermissionDenied();
                }
                break;
            case REQUEST_WRITE_STORAGE:
                if (granted) {
                    doWriteStorage();
                }
                break;
        }
        // Callbacks hear only of grants, never of denials, and receive the raw request code to
        // tell requests apart.
        if (granted) {
            // A copy, so a callback may unregister itself while being told.
            for (IPermissionGrantCallback callback : new ArrayList<>(grantCallbacks)) {
                callback.onPermissionGranted(requestCode);
            }
        }
    }

    /**
     * The default hooks do nothing; a screen overrides the ones for the requests it makes.
     */
    public void doPermission() {
    }

    public void doPermissionDenied() {
    }

    public void doProfilePermission() {
    }

    public void doProfilePermissionDenied() {
    }

    public void doWriteStorage() {
    }

    /**
     * Duplicates are kept, so a callback added twice is told twice; each unregister call removes
     * one occurrence.
     */
    public void registerPermissionGrantCallback(IPermissionGrantCallback callback) {
        grantCallbacks.add(callback);
    }

    public void unRegisterPermissionGrantCallback(IPermissionGrantCallback callback) {
        grantCallbacks.remove(callback);
    }

    public interface IPermissionGrantCallback {
        void onPermissionGranted(int requestCode);
    }
}
