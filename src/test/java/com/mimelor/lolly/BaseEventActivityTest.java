/*
 * Checks BaseEventActivity's event bus and permission helpers through a minimal subclass.
 * TestScreen registers two handlers that append entries to its log, so the tests can see which
 * events arrived, in what order, and only after the main looper ran. Each test builds the screen,
 * idles the looper to flush the start-up events and clears the log. It then compares the log with
 * what each step should produce. The plain Application config keeps MyApplication's start-up out
 * of these tests.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.mimelor.lolly.base.events.ActivityResultEvent;
import com.mimelor.lolly.base.events.ShowLoadingEvent;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.views.CustomProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A screen's event bus and permission requests, as the screens built on BaseEventActivity use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseEventActivityTest {

    /** A screen that registers two handlers and records what it is told. */
    public static class TestScreen extends BaseEventActivity {
        /**
         * Entries read "name:eventId". Activity results also add the request code, the result code
         * and the photoPath extra, for example "service:8 315/-1//sdcard/p.jpg".
         */
        final List<String> log = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registration order is delivery order: in every expected log, presenter comes before
            // service.
            registEventHandle(handler("presenter"), handler("service"));
        }

        private EventHandler handler(final String name) {
            return new EventHandler() {
                @Override
                public void handleEvent(EventFactory.FissionEvent event) {
                    String entry = name + ":" + event.getEventId();
                    if (event instanceof ActivityResultEvent) {
                        // getData is read without a null check; the test always passes an Intent.
                        ActivityResultEvent result = (ActivityResultEvent) event;
                        entry += " " + result.getRequestCode() + "/" + result.getResultCode()
                                + "/" + result.getData().getStringExtra("photoPath");
                    }
                    log.add(entry);
                }
            };
        }

        /**
         * These overrides turn the screen's permission outcomes into log entries, so the test can
         * see which one BaseEventActivity chose.
         */
        @Override
        public void doWriteStorage() {
            log.add("doWriteStorage");
        }

        @Override
        public void doProfilePermission() {
            log.add("doProfilePermission");
        }

        @Override
        public void doProfilePermissionDenied() {
            log.add("doProfilePermissionDenied");
        }
    }

    @Test
    public void eventsReachEveryRegisteredHandlerOnTheMainLooperInOrder() {
        ActivityController<TestScreen> controller = Robolectric.buildActivity(TestScreen.class).setup();
        TestScreen screen = controller.get();
        // The resume event is posted rather than delivered during setup, so it shows up only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen announces its resume (1) to all handlers.
        assertEquals(Arrays.asList("presenter:1", "service:1"), screen.log);
        screen.log.clear();

        // Sending only queues the events, so nothing is logged until the looper runs; event 0 then
        // appears in neither handler's log.
        screen.mEventSender.sendEvent(EventFactory.simple(1561));
        screen.mEventSender.sendEvent(EventFactory.simple(0));
        assertTrue(screen.log.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("presenter:1561", "service:1561"), screen.log);
        screen.log.clear();

        // RESULT_OK is -1, which is the second number in the expected entries.
        screen.onActivityResult(315, Activity.RESULT_OK, new Intent().putExtra("photoPath", "/sdcard/p.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("presenter:8 315/-1//sdcard/p.jpg", "service:8 315/-1//sdcard/p.jpg"), screen.log);
        screen.log.clear();

        // Presenters show (5) and dismiss (6) the screen's progress popup through the bus.
        screen.mEventSender.sendEvent(new ShowLoadingEvent(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CustomProgress.getInstance().isShow());
        screen.mEventSender.sendEvent(EventFactory.simple(6));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CustomProgress.getInstance().isShow());
        screen.log.clear();

        // An event still queued when the screen is destroyed reaches no one.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        controller.stop();
        screen.mEventSender.sendEvent(EventFactory.simple(1562));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("presenter:2", "service:2"), screen.log);
    }

    @Test
    public void permissionRequestsEndInTheScreensCallbacks() {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.log.clear();

        // Not granted yet: the system is asked, and its answer picks the callback.
        screen.requestProfilePermission();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("doProfilePermissionDenied"), screen.log);

        // Already granted: the callback runs at once, and registered listeners hear the request code.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        final List<Integer> granted = new ArrayList<>();
        BaseActivity.IPermissionGrantCallback callback = new BaseActivity.IPermissionGrantCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                granted.add(requestCode);
            }
        };
        screen.registerPermissionGrantCallback(callback);
        // The write-storage request reaches both doWriteStorage and the listener. Coarse location
        // logs no screen callback and reaches only the listener, with code 7. After unregistering,
        // the second location request is heard by no one.
        screen.requestWriteStorage();
        screen.requestCoarseLocation();
        screen.unRegisterPermissionGrantCallback(callback);
        screen.requestCoarseLocation();
        // doProfilePermissionDenied is still there from the first part, because the log was not
        // cleared in between.
        assertEquals(Arrays.asList("doProfilePermissionDenied", "doWriteStorage"), screen.log);
        assertEquals(Arrays.asList(BaseActivity.REQUEST_WRITE_STORAGE, 7), granted);
    }
}
