/*
 * Drives HttpManager's GET and POST builders against a LoopbackServer and checks two things: the
 * request line the server recorded, and which Recorder callback ran. Each test sets the server's
 * reply, fires one request, then pumps the main looper through LoopbackServer.await until a result
 * shows up. The shared outcome reference carries the callback's text back to the assertions.
 * tearDown stops the server and clears the common "lang" parameter and the invalid callback. Both
 * are set on HttpManager itself rather than on one request, so without this they would carry over
 * into the next test.
 */
package com.mimelor.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mimelor.lolly.home.jsonbean.Banner;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** HttpManager requests read through Convert as the server's envelope {code, timestmap, dataInfo}. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {
    private LoopbackServer server;
    /**
     * Stays null until a Recorder callback runs, which is what the tests wait for. Each callback
     * writes one line naming itself, so the assertions can tell success, failed and exception
     * apart.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
        HttpManager.removeUrlParam("lang");
        HttpManager.getInstance().setInvalidCallback(null);
    }

    /** Records which callback ran; success keeps the first banner's link and the time. */
    private class Recorder extends CallBackEx<BaseResponse<List<Banner>>> {
        @Override
        public void success(BaseResponse<List<Banner>> response) {
            // Reads dataInfo.get(0), so a success whose dataInfo is null or empty would throw here
            // instead of recording anything. Every success reply in these tests carries exactly
            // one banner.
            outcome.set("success " + response.timestmap + " " + response.dataInfo.get(0).getLinkH5Url());
        }

        @Override
        public void failed(HttpResponse<BaseResponse<List<Banner>>> response, int code) {
            outcome.set("failed " + code);
        }

        @Override
        public void exception(HttpResponse<BaseResponse<List<Banner>>> response) {
            outcome.set("exception " + response.getException());
        }
    }

    @Test
    public void getSendsCommonAndOwnParamsAndCodeZeroReachesSuccessWithDataInfo() throws Exception {
        HttpManager.addUrlParams("lang", "en");
        server.reply = "{\"code\":0,\"timestmap\":1700000000,\"dataInfo\":[{\"linkType\":1,\"linkH5Url\":\"http://h5/1\"}]}";

        // The common "lang" parameter was added before this call, so the request should carry both
        // it and the request's own "no".
        HttpManager.get(server.url("/banner")).params("no", "2").execute(new Recorder());
        LoopbackServer.await(() -> outcome.get() != null);

        assertEquals("success 1700000000 http://h5/1", outcome.get());
        // The expected line has the form "METHOD uri body". The common lang comes before the
        // request's own no, and the trailing space is followed by the empty GET body.
        assertEquals("GET /banner?lang=en&no=2 ", server.requests.get(0));
    }

    @Test
    public void postSendsFormBodyAndCode99ReachesFailedAndTheInvalidCallback() throws Exception {
        final AtomicInteger invalid = new AtomicInteger();
        // invalid::set stores the code given to the invalid callback. The test waits on this value
        // rather than on outcome, and then still expects "failed 99", so both callbacks must have
        // run once the invalid code is seen.
        HttpManager.getInstance().setInvalidCallback(invalid::set);
        server.reply = "{\"code\":99,\"timestmap\":1,\"dataInfo\":null}";

        HttpManager.post(server.url("/user_update")).params("user_attr", "{\"a\":1}").execute(new Recorder());
        LoopbackServer.await(() -> invalid.get() != 0);

        assertEquals(99, invalid.get());
        assertEquals("failed 99", outcome.get());
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("POST /user_update"));
        // The form body is URL-encoded: {"a":1} becomes %7B%22a%22%3A1%7D, which ends the recorded
        // line after the space that follows the URI.
        assertTrue(request, request.endsWith(" user_attr=%7B%22a%22%3A1%7D"));
    }
}
