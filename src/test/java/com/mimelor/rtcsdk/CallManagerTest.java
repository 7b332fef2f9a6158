/*
 * Wires a real CallManager and SignalingChannel to a fresh LollyServer for each test. setUp signs
 * in through AccountSdk's third-party login and connects RongCloudService. It points the channel's
 * seven call URLs at the server and registers the channel for incoming IM messages, then attaches
 * a recording Engine and Listener. The server plays the host, and tests compare the exact order of
 * what the engine and listener were told in events. The three singletons are nulled by reflection
 * and rebuilt, so no state from an earlier test is reused.
 */
package com.mimelor.rtcsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;

import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rtcsdk.PI.IPIEngineTransaction;
import com.mimelor.rtcsdk.bean.AccountChangeItem;
import com.mimelor.sdk.net.LoopbackServer;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.zenlenix.account.AccountRequest;
import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.ThirdBean;
import com.zenlenix.account.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.LollyServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;

/**
 * A call as the app wires it: CallManager with SignalingChannel over the backend stand-in, the far
 * side's answers coming back through the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallManagerTest {
    private LollyServer server;
    private String hostId;
    private CallManager calls;
    private SignalingChannel channel;
    /** What the listeners and the media engine were told, in order. */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, so its URLs differ from test to test.
        server = new LollyServer(0).start();
        hostId = server.seedHost("Host", 10);

        // Nulled first so init runs on a new AccountSdk.
        reset(AccountSdk.class, "accountSdk");
        AccountSdk account = AccountSdk.getInstance();
        account.init(app, User.class);
        // Only the login URL is needed, and it must point at this test's server.
        account.getAccountUrl().setLoginThirdUrl(server.url("login_third"));
        final AtomicReference<User> user = new AtomicReference<>();
        ThirdBean third = new ThirdBean();
        third.setTocken("fb-token");
        // Both failure callbacks do nothing: a failed login leaves user null and the await below
        // times out.
        AccountRequest.loginFromThird(third, 1, new CallBackEx<BaseResponse<User>>() {
            public void success(BaseResponse<User> response) {
                user.set(response.dataInfo);
            }

            public void failed(HttpResponse<BaseResponse<User>> response, int code) {
            }

            public void exception(HttpResponse<BaseResponse<User>> response) {
            }
        });
        LoopbackServer.await(() -> user.get() != null);
        // The login's user is stored as the signed-in one by hand.
        account.setLoginUser(user.get());
        account.setLogin(true);
        // The user id exists only after login, so the balance is set here.
        server.setBalance(user.get().getUserId(), 100);

        reset(RongCloudService.class, "rongCloudService");
        RongCloudService rong = RongCloudService.getRongCloudService();
        rong.initRongCloudSDK(app, "key", "", "", "", status -> { });
        // Connects with the token the IM client gives this user's id.
        rong.connect(RongIMClient.tokenOf(user.get().getUserId()), null);

        Map<String, String> urls = new HashMap<>();
        for (String key : new String[]{"con_create", "con_cancel", "con_stop", "con_accept", "con_refuse",
                "con_keep", "con_msg_receipt"}) {
            urls.put(key, server.url(key));
        }
        channel = new SignalingChannel(urls, User.class);
        // Without this the host's answers sent over IM would not reach the channel and
        // CallManager.
        rong.registerMessageReceiveListener(channel);
        reset(CallManager.class, "instance");
        calls = CallManager.getInstance();
        calls.attachSignalingChannel(channel);
        calls.attachMediaEngine(new Engine());
        calls.addListener(new Listener());
    }

    @After
    public void tearDown() {
        RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(channel);
        server.stop();
    }

    /**
     * Sets a private static singleton field to null, so the next getInstance builds a new object;
     * a renamed field fails with NoSuchFieldException.
     */
    private static void reset(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Dials the host; returns the call id CallManager got back from con_create. */
    private int dial() throws Exception {
        calls.dial(Integer.parseInt(hostId));
        // The room id stays 0 until con_create's answer arrives.
        LoopbackServer.await(() -> calls.getRoomId() != 0);
        assertEquals(CallManager.STATUS_DIALING, calls.getStatus());
        return calls.getRoomId();
    }

    /** Waits for count events, then a little longer so that any extra one would show. */
    private void awaitEvents(int count) throws Exception {
        LoopbackServer.await(() -> events.size() >= count);
        // The pause gives any extra event time to arrive, and idle runs queued main-looper
        // callbacks, so the exact-list assertions after it would catch a duplicate.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answerFromTheHostConnectsAndItsHangUpEndsTheCall() throws Exception {
        int callId = dial();

        server.answerCall(callId);
        awaitEvents(2);
        assertEquals(CallManager.STATUS_CONNECTING, calls.getStatus());
        // The engine joins the call's room before the listener hears connected.
        assertEquals("[join " + callId + ", connected]", events.toString());

        server.hangUp(callId, hostId);
        awaitEvents(4);
        assertEquals(CallManager.STATUS_IDLE, calls.getStatus());
        // Leave comes before disconnected, with the hang-up reason and error code 0.
        assertEquals("[join " + callId + ", connected, leave, disconnected "
                + CallManager.DISCONNECTED_REASON_ON_HANGUP + " 0]", events.toString());
    }

    @Test
    public void refusalFromTheHostEndsTheDial() throws Exception {
        int callId = dial();

        server.refuseCall(callId);
        awaitEvents(1);
        assertEquals(CallManager.STATUS_IDLE, calls.getStatus());
        // A refused dial never joined a room, so no join or leave appears.
        assertEquals("[disconnected " + CallManager.DISCONNECTED_REASON_ON_REJECTED + " 0]", events.toString());
    }

    @Test
    public void aRepeatedMessageIdIsHandledOnce() throws Exception {
        int callId = dial();
        // The host's hang-up built by hand, with a fixed msg_id.
        String hangUp = "{\"cid\":" + callId + ",\"type\":1,\"msg_id\":\"m-1\"}";

        // Delivered twice with the same msg_id; only one leave and one disconnected may follow.
        for (int i = 0; i < 2; i++) {
            RongIMClient.deliverReceivedMessage(null, hostId, Conversation.ConversationType.PRIVATE, null,
                    CommandMessage.obtain("100001", hangUp));
        }
        awaitEvents(2);
        assertEquals("[leave, disconnected " + CallManager.DISCONNECTED_REASON_ON_HANGUP + " 0]", events.toString());
    }

    /**
     * Records only connect and disconnect; the other callbacks are empty.
     */
    private class Listener implements CallManager.CallListener<User> {
        public void onConnected() {
            events.add("connected");
        }

        public void onDisconnected(int reason, int errorCode) {
            events.add("disconnected " + reason + " " + errorCode);
        }

        public void onTimeoutRemind() {
        }

        public void onDialing(User dialer, int commId, String sdkType) {
        }

        public void onIncome(AccountChangeItem accountChangeItem) {
        }

        public void onExpenses(AccountChangeItem accountChangeItem) {
        }

        public void onCallingTime(int callingTime) {
        }
    }

    /** The media side, which needs a camera and a GPU, only records what it is asked to do. */
    private class Engine implements iMediaEngine {
        public void setListener(MediaEngineListener listener) {
        }

        public void init() {
        }

        public void setTransaction(IPIEngineTransaction t) {
        }

        /**
         * The room id is recorded so the tests can check that the join used the call id.
         */
        public void joinRoom(long roomId, String token) {
            events.add("join " + roomId);
        }

        public void leaveRoom() {
            events.add("leave");
        }

        public void shutDown() {
        }

        public boolean supportBeautify() {
            return false;
        }

        public void toggleBlur() {
        }

        public void switchCamera() {
        }

        public void updateWindows(Rect rect) {
        }

        public void onResume() {
        }

        public void onPause() {
        }
    }
}
