/*
 * Checks ThreadedCallbacks.create, which wraps a StatusCallback so that calls made on any thread
 * run the real callback later on the main looper. The test's main looper runs queued work only
 * when it is idled, so the test can first see that nothing ran on the worker and then drain the
 * queue to check the order and the thread.
 */
package com.ixnefen.libp31.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixnefen.libp31.TranscoderCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Status reports made on a worker thread reach the app's callback on the main thread, in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadedCallbacksTest {

    @Test
    public void callsFromAWorkerArriveOnTheMainThreadInOrder() throws InterruptedException {
        final List<String> calls = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        // The wrapper is requested as the same interface, so the worker calls it exactly as it
        // would call the real callback.
        final TranscoderCallbacks.StatusCallback wrapped = ThreadedCallbacks.create(
                TranscoderCallbacks.StatusCallback.class, new TranscoderCallbacks.StatusCallback() {
                    @Override
                    public void onFatalError(int code) {
                        calls.add("fatal " + code);
                        // Each call records its thread, so the final loop can check that every
                        // call ran on the main looper's thread.
                        threads.add(Thread.currentThread());
                    }

                    @Override
                    public void onStreamingEvent(int event) {
                        calls.add("event " + event);
                        threads.add(Thread.currentThread());
                    }

                    @Override
                    public void onCaptureStatusChanged(int captureStatus) {
                    }

                    @Override
                    public void onNetworkStatusChanged(int networkStatus) {
                    }
                });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                wrapped.onStreamingEvent(2000);
                wrapped.onFatalError(1002);
            }
        });
        worker.start();
        // join makes sure both calls were made before the check, so an empty list means they were
        // queued and not run.
        worker.join();
        assertTrue(calls.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // The call made first is delivered first.
        assertEquals("[event 2000, fatal 1002]", calls.toString());
        for (Thread thread : threads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }
}
