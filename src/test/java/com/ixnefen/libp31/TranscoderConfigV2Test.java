/*
 * Pins TranscoderConfigV2's builders and the conversion from the older TranscoderConfig, because
 * Transcoder reads these values as they come out. SourceFormat needs orientation and
 * defaultCamera, SinkFormat builds with no settings at all, and SinkFormat.group splits a sink
 * list into groups and writes the push URL into the streaming one.
 */
package com.ixnefen.libp31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The push settings Transcoder reads: builder defaults, output size rounding, sink grouping. */
public class TranscoderConfigV2Test {

    /**
     * The smallest valid source: the two properties the builder insists on, with everything else
     * left at its defaults.
     */
    private static TranscoderConfigV2.SourceFormat source() {
        return TranscoderConfigV2.SourceFormat.builder().orientation(1).defaultCamera(1).build();
    }

    @Test
    public void defaultsAreTheOnesTranscoderStreamsWith() {
        TranscoderConfigV2 config = TranscoderConfigV2.builder()
                .sourceFormat(source())
                .sinkFormats(Collections.singletonList(TranscoderConfigV2.SinkFormat.builder().build()))
                .build();
        assertEquals(1, config.mode());
        TranscoderConfigV2.SourceFormat s = config.sourceFormat();
        assertEquals(1280, s.previewWidth());
        assertEquals(720, s.previewHeight());
        assertEquals(25, s.fps());
        assertEquals(2, s.iFrameInterval());
        assertEquals(48000, s.audioSampleRate());
        assertEquals(1, s.audioChannelNum());
        assertEquals(2, s.audioElementSize());
        TranscoderConfigV2.SinkFormat sink = config.sinkFormats().get(0);
        assertEquals(TranscoderConfigV2.SINK_TYPE_STREAMING, sink.type());
        assertEquals(800, sink.outputWidth());
        // The default height 448 is already a multiple of 16 (28 x 16).
        assertEquals(448, sink.outputHeight());
        assertEquals(800, sink.bitRate());
        assertEquals(48000, sink.audioEncodeBitrate());
        // The push URL is filled in only by group, as the grouping test shows.
        assertEquals("", sink.pushUrl());
    }

    @Test
    public void sourceWithoutCameraOrOrientationIsRefused() {
        try {
            TranscoderConfigV2.SourceFormat.builder().build();
            fail();
        } catch (IllegalStateException e) {
            // The message lists both missing properties at once.
            assertEquals("Missing required properties: orientation defaultCamera", e.getMessage());
        }
    }

    @Test
    public void sixteenByNineHeightsAreRoundedUpToMultiplesOf16() {
        // Heights go up to the next multiple of 16: 360 is 22.5 sixteens, so it becomes 368 (23 x
        // 16); 540 is 33.75, so it becomes 544 (34 x 16); 720 is exactly 45 x 16 and stays.
        assertEquals(368, TranscoderConfigV2.SinkFormat.builder().outputWidth(640).outputHeight(360).build().outputHeight());
        assertEquals(544, TranscoderConfigV2.SinkFormat.builder().outputWidth(960).outputHeight(540).build().outputHeight());
        assertEquals(720, TranscoderConfigV2.SinkFormat.builder().outputWidth(1280).outputHeight(720).build().outputHeight());
    }

    @Test
    public void groupingGivesEachSinkItsOwnIdAndThePushUrl() {
        TranscoderConfigV2.SinkFormat push = TranscoderConfigV2.SinkFormat.builder().build();
        TranscoderConfigV2.SinkFormat record = TranscoderConfigV2.SinkFormat.builder()
                .type(TranscoderConfigV2.SINK_TYPE_RECORDING).localRecordPath("/sdcard/a.mp4").build();
        // Every built SinkFormat carries an id of its own, and that id is what
        // PslStreamingCallback events are tagged with.
        assertNotEquals(push.id(), record.id());

        List<List<TranscoderConfigV2.SinkFormat>> groups =
                TranscoderConfigV2.SinkFormat.group(Arrays.asList(push, record), "rtmp://host/live");
        assertEquals(2, groups.size());
        assertEquals("rtmp://host/live", groups.get(0).get(0).pushUrl());
        assertEquals(push.id(), groups.get(0).get(0).id());
        assertEquals("/sdcard/a.mp4", groups.get(1).get(0).localRecordPath());
    }

    @Test
    public void twoStreamingSinksOrNoneAreRefused() {
        TranscoderConfigV2.SinkFormat a = TranscoderConfigV2.SinkFormat.builder().build();
        TranscoderConfigV2.SinkFormat b = TranscoderConfigV2.SinkFormat.builder().build();
        // A list with two streaming sinks and an empty list both make group throw; only
        // RuntimeException is asserted, not a specific type or message.
        for (List<TranscoderConfigV2.SinkFormat> sinks : Arrays.asList(Arrays.asList(a, b),
                Collections.<TranscoderConfigV2.SinkFormat>emptyList())) {
            try {
                TranscoderConfigV2.SinkFormat.group(sinks, "rtmp://host/live");
                fail();
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void oldConfigTurnsIntoOneStreamingSinkWithTheSameSettings() {
        TranscoderConfig old = TranscoderConfig.builder().mode(2).orientation(1).defaultCamera(2)
                .previewWidth(640).previewHeight(480).outputWidth(360).outputHeight(640)
                .bitRate(600).bitRateMaxPercent(120).bitRateMinPercent(50).fps(15).fpsMinPercent(40)
                .iFrameInterval(2).maxDelayThreshold(3000).audioSampleRate(44100).audioChannelNum(1)
                .audioElementSize(2).audioEncodeBitrate(32000).audioEncoderType(11)
                .localRecordPath("").localRecordResetSize(0).build();
        // toV2 turns the flat old config into the mode and source settings plus exactly one
        // streaming sink.
        TranscoderConfigV2 v2 = old.toV2();
        assertEquals(2, v2.mode());
        assertEquals(2, v2.sourceFormat().defaultCamera());
        assertEquals(15, v2.sourceFormat().fps());
        assertEquals(44100, v2.sourceFormat().audioSampleRate());
        TranscoderConfigV2.SinkFormat sink = v2.sinkFormats().get(0);
        assertEquals(1, v2.sinkFormats().size());
        assertEquals(TranscoderConfigV2.SINK_TYPE_STREAMING, sink.type());
        assertEquals(640, sink.outputWidth());
        // The old 360x640 output comes out 640 wide, and its 360 height is rounded up to 368 as in
        // the rounding test.
        assertEquals(368, sink.outputHeight());
        assertEquals(600, sink.bitRate());
        assertEquals(32000, sink.audioEncodeBitrate());
    }
}
