/*
 * Checks RecordUtils and BaseEvent against a LoopbackServer that answers every request with a
 * success body. A record saved earlier for the user BaseEvent.init names is sent at init and its
 * file removed, while another user's file stays on disk. Then 49 new events are kept in one file
 * without any upload, and the 50th sends all 50 in one POST and removes that file.
 */
package com.mimelor.recordupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mimelor.sdk.PieSDK;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.LoopbackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Analytics records: kept in files by RecordUtils until 50 make a batch, resent for the same user at init. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseEventTest {
    private LoopbackServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static JsonArray data(String request) throws Exception {
        // Takes the text after the second space as the url-encoded form; its first field must be
        // data, whose value is decoded and parsed as a JSON array of records.
        String form = request.substring(request.indexOf(' ', request.indexOf(' ') + 1) + 1);
        String value = java.net.URLDecoder.decode(form.split("&")[0].substring("data=".length()), "UTF-8");
        return new JsonParser().parse(value).getAsJsonArray();
    }

    @Test
    public void savedRecordsAreResentAndFiftyRecordsGoAsOneBatch() throws Exception {
        // The SDK is set up before any record is written to its files.
        PieSDK.init((Application) RuntimeEnvironment.getApplication(), false);
        server = new LoopbackServer();
        // Every request gets this answer, with code 0.
        server.reply = "{\"code\":0,\"timestmap\":1,\"dataInfo\":\"ok\"}";
        RecordUtils.saveRecordByJsonToFile(Convert.fromJson("{\"userId\":\"u1\",\"data\":[{\"type\":\"old\"}]}", BaseEvent.class), "u1_1");
        RecordUtils.saveRecordByJsonToFile(Convert.fromJson("{\"userId\":\"u2\",\"data\":[{\"type\":\"other\"}]}", BaseEvent.class), "u2_1");

        BaseEvent.init(server.url("/batch"), "dev", "CN", "en", "15", "u1");
        // Both the upload and the removal of u1's file must be seen; their order is not assumed.
        LoopbackServer.await(() -> server.requests.size() == 1 && RecordUtils.getFiles().length == 1);
        assertEquals("old", data(server.requests.get(0)).get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("u2_1", RecordUtils.getFiles()[0]);

        for (int i = 0; i < 49; i++) {
            BaseEvent.obtain().normal("click");
        }
        // The 49 records wait in one file of their own next to u2's; nothing is sent yet.
        assertEquals(2, RecordUtils.getFiles().length);
        assertEquals(1, server.requests.size());

        BaseEvent.obtain().normal("click");
        LoopbackServer.await(() -> server.requests.size() == 2);
        JsonArray batch = data(server.requests.get(1));
        assertEquals(50, batch.size());
        assertEquals("click", batch.get(49).getAsJsonObject().get("type").getAsString());
        // After the batch only u2's saved file remains.
        assertEquals(1, RecordUtils.getFiles().length);
        assertTrue(server.requests.get(1).startsWith("POST /batch"));
    }
}
