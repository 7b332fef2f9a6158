/*
 * Checks the static PslStreamingCallback registry: register hands out an id per sink, onPslEvent
 * with that id calls the sink's callback, and unregister cuts the sink off. The callback receives
 * the sink's own format id, not the registry id, which the recorded strings make visible.
 */
package com.ixnefen.libp31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnefen.libp31.consumer.AbstractSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Packer events reach the sink registered under the packer's id, tagged with that sink's id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PslStreamingCallbackTest {

    /**
     * Builds a sink whose only observable behaviour is its callback, which appends the event, the
     * sink id and the params string as one slash-joined entry; its start, encode and stop methods
     * do nothing.
     */
    private static AbstractSink sink(TranscoderConfigV2.SinkFormat format, final List<String> events) {
        return new AbstractSink(1, null, format, 640, 368, new PslStreamingCallback.Callback() {
            @Override
            public void onPslEvent(int event, int sinkId, PslStreamingCallback.Params params) {
                events.add(event + "/" + sinkId + "/" + params.getStr());
            }
        }) {
            @Override
            public boolean start() {
                return true;
            }

            @Override
            public void encodeFrame(long tag, long frameBuffer, int frameType, long dts, long pts, long h) {
            }

            @Override
            public void encodeFrame(long tag, byte[] frameBuffer, int offset, int size, long dts, long pts, long h) {
            }

            @Override
            public void stop(int code) {
            }
        };
    }

    @Test
    public void eventGoesToTheRegisteredSinkUntilItUnregisters() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        TranscoderConfigV2.SinkFormat format = TranscoderConfigV2.SinkFormat.builder().build();
        // The two registrations get different ids even though both sinks are built alike.
        int firstId = PslStreamingCallback.register(sink(format, first));
        int secondId = PslStreamingCallback.register(sink(TranscoderConfigV2.SinkFormat.builder().build(), second));
        assertNotEquals(firstId, secondId);

        PslStreamingCallback.onPslEvent(firstId, 5, "BR=800000,FPS=15,RES=0x0");
        assertEquals(1, first.size());
        // The expected entry is built from format.id(), so the assert fails if the registry id is
        // passed in its place.
        assertEquals("5/" + format.id() + "/BR=800000,FPS=15,RES=0x0", first.get(0));
        assertTrue(second.isEmpty());

        PslStreamingCallback.unregister(firstId);
        // After unregister the same id reaches no sink, so the list still holds only the first
        // event.
        PslStreamingCallback.onPslEvent(firstId, 2, null);
        assertEquals(1, first.size());
        // The registry is static, so the second sink is removed as well and no entry is left for
        // later tests in the JVM.
        PslStreamingCallback.unregister(secondId);
    }
}
