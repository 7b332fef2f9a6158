package com.ixnefen.libp31;

import android.support.annotation.Keep;
import android.util.SparseArray;

import com.ixnefen.libp31.consumer.AbstractSink;

/**
 * Routes events of the native packer to the sink registered under the id the packer was
 * initialized with. Ids start at 1; 0 means not registered.
 */
@Keep
public final class PslStreamingCallback {
    private static final SparseArray<AbstractSink> sinks = new SparseArray<>();
    private static int lastId;

    private PslStreamingCallback() {
    }

    public static synchronized int register(AbstractSink sink) {
        sinks.put(++lastId, sink);
        return lastId;
    }

    public static synchronized void unregister(int registrationId) {
        sinks.remove(registrationId);
    }

    /**
     * Called from native code. Events for an id no longer registered are dropped.
     */
    @Keep
    static void onPslEvent(int registrationId, int event, String str) {
        AbstractSink sink;
        synchronized (PslStreamingCallback.class) {
            sink = sinks.get(registrationId);
        }
        if (sink != null) {
            sink.onPslEvent(event, sink.getSinkId(), new Params(str));
        }
    }

    @Keep
    public interface Callback {
        void onPslEvent(int event, int sinkId, Params params);
    }

    @Keep
    public static final class Params {
        private final String str;

        Params(String str) {
            this.str = str;
        }

        public String getStr() {
            return str;
        }

        @Override
        public String toString() {
            return "Params{str=" + str + "}";
        }
    }
}
