/*
 * Checks that LollyHttpManager.initAppHttpParams makes every HttpManager request carry a _t value,
 * the app version as _v and the login key as token. The test loads the test account, initialises
 * the params, sends one GET to a LoopbackServer and parses the query of the request line it
 * recorded. tearDown undoes the statics the test changed, because HttpManager's common params and
 * AccountSdk's login key would otherwise outlive it.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mimelor.lolly.constant.AccountTest;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.LoopbackServer;
import com.mimelor.sdk.net.callback.JsonCallback;
import com.mimelor.sdk.net.model.HttpResponse;
import com.zenlenix.account.AccountSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Every app request carries the common parameters, and the token once an account is set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LollyHttpManagerTest {
    private LoopbackServer server;

    @After
    public void tearDown() {
        server.stop();
        HttpManager.setCommonParams(new HashMap<String, String>());
        AccountSdk.getInstance().setLoginKey(null);
    }

    @Test
    public void requestsCarryClientVersionAndTheTestAccountsToken() throws Exception {
        server = new LoopbackServer();
        // Any well-formed reply is enough; the callbacks are empty because only the outgoing
        // request is checked.
        server.reply = "{\"code\":0,\"timestmap\":1,\"dataInfo\":null}";
        // Runs first, setting the login key that the token parameter is expected to carry.
        AccountTest.init();
        LollyHttpManager.initAppHttpParams();

        HttpManager.get(server.url("/user_self")).execute(new JsonCallback<Object>() {
            @Override
            public void onSuccess(HttpResponse<Object> response) {
            }

            @Override
            public void failed(HttpResponse<Object> response, int code) {
            }

            @Override
            public void exception(HttpResponse<Object> response) {
            }
        });
        // The request is sent asynchronously, so the test waits until the server has recorded it.
        LoopbackServer.await(() -> !server.requests.isEmpty());

        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("GET /user_self?"));
        List<String> params = Arrays.asList(request.substring("GET /user_self?".length()).trim().split("&"));
        // There must be exactly three name=value pairs. They are matched as a set, so their order
        // in the query does not matter.
        assertEquals(3, params.size());
        assertTrue(request, params.containsAll(Arrays.asList("_t=200", "_v=" + BuildConfig.VERSION_NAME,
                "token=LOGIN_KEY_PLACEHOLDER_254")));
    }
}
