/*
 * Handler bound to its own HandlerThread, so posted work runs serially on that thread. create
 * starts the thread before building the handler, because the thread's Looper exists only once the
 * thread runs. quit stops that looper.
 */
package com.ixnefen.libp31.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Keep;

@Keep
public class ThreadedHandler extends Handler {

  private final HandlerThread mThread;

  private ThreadedHandler(HandlerThread thread) {
    super(thread.getLooper());
    mThread = thread;
  }

  public static ThreadedHandler create(String name) {
    HandlerThread thread = new HandlerThread(name);
    thread.start();
    return new ThreadedHandler(thread);
  }

  public void quit() {
    mThread.quit();
  }
}
