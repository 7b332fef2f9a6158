/*
 * Drives VideoActivity end to end under Robolectric against one LollyServer shared by the whole
 * class. Each test signs a user in through the app's own start-up, then either dials the seeded
 * host (open, dial, talk) or has a seeded caller ring the user (ring). Server calls such as
 * answerCall, hangUp, passMinutes and giveGift play the far side. AppLogin.await polls until the
 * app's asynchronous answer shows up in the activity, the account, the call records, the Agora
 * shadow's channel or the sent IM messages. setUp and tearDown reset the process-wide singletons,
 * so each test starts signed out with CallManager idle.
 */
package com.mimelor.lolly.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.pay.activity.TransRechargeActivity;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rtcsdk.CallManager;
import com.mimelor.rtcsdk.PI.PIiRoomMediaEngine;
import com.mimelor.rtcsdk.agora.AgoraMediaEngine;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.zenlenix.account.AccountSdk;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.LollyServer;
import io.agora.rtc.internal.ShadowRtcEngineImpl;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

/**
 * Video calls from the app's start: the user dials a host or answers a call, the far side acts
 * through the backend stand-in, the media engines are run up to joining and leaving the room.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    static LollyServer server;
    Application app;
    /**
     * Id of the host seeded in setUp; it is the one dialed, and the one whose hang-up and texts
     * the server sends.
     */
    String hostId;
    /**
     * User id of the signed-in user, set by signIn; the server lookups lastCallOf, setBalance and
     * makeHost take it.
     */
    String me;
    /**
     * Set only by ring, to the user who places the incoming call and later sends it a gift.
     */
    String caller;
    /**
     * The screen under test; tearDown destroys it when set, so a test that leaves an unusable
     * screen must null it.
     */
    ActivityController<VideoActivity> call;
    /**
     * Filled by the IM client's sent-message observer, which may run off the test thread, hence a
     * copy-on-write list.
     */
    final List<Message> sent = new CopyOnWriteArrayList<>();


    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
        // The one product the quick top-up test expects to find in its payment intent, as store
        // product "100" with local id 1.
        server.addProduct("1", 1, "100", 100, 100, 0);
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once, after every test of the class has run.
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, as the call screen uses camera and microphone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new host in every test, with price 10, the same price open() puts in the UserBean the
        // screen receives.
        hostId = server.seedHost("Anna", 10);
        // Every IM message the app sends lands in sent; tearDown removes the observer again.
        RongIMClient.setSentMessageObserver(sent::add);
        // the IM state an earlier test's application may have left: its status changes went with its main looper
        RongCloudService.getRongCloudService().connectState = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.ordinal();
    }

    @After
    public void tearDown() {
        RongIMClient.setSentMessageObserver(null);
        if (call != null) {
            // The screen is destroyed first; only a call that CallManager still holds after that
            // is hung up.
            call.destroy();
        }
        if (CallManager.getInstance().getStatus() != CallManager.STATUS_IDLE) {
            CallManager.getInstance().hangup();
        }
        // the application ends after the test; its sign-in, request parameters, IM connection and call listener must not outlive it
        AccountSdk.getInstance().logout();
        HttpManager.setCommonParams(new HashMap<String, String>());
        RongCloudService.getRongCloudService().disconnect();
        // Runs the main-looper work that logout and disconnect queued, so their callbacks run in
        // this test and not in the next one.
        shadowOf(Looper.getMainLooper()).idle();
        // The application is itself a CallManager listener, and CallManager outlives this
        // application instance; without removal a later test's call events would reach a dead
        // application.
        CallManager.getInstance().removeListener((MyApplication) app);
    }

    /** Signs in a user with this balance; the app then connects it to the IM server. */
    private void signIn(int balance) throws Exception {
        // the app signs in at the addresses its start fetched from this server
        AppLogin.await(() -> server.url("login_third").equals(AccountSdk.getInstance().getAccountUrl().getLoginThirdUrl()));
        // Creates the user on the server with this balance; its id is kept in me for the later
        // server lookups.
        me = AppLogin.seededUser(server, "Bob", balance);
        // The far side's answers reach the app as IM messages, so a dial made before the
        // connection could miss them.
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.ordinal());
    }

    /** Opens the call screen as the host's page does for its call button. */
    private void open() {
        UserBean host = new UserBean();
        host.setUserId(hostId);
        host.setNickName("Anna");
        UserBean.HostAttribute attribute = new UserBean.HostAttribute();
        // Price 10 matches the host seeded in setUp; the charge arithmetic in the tests rests on
        // it.
        attribute.setPrice(10);
        host.setHostAttribute(attribute);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putInt("from_type", 1);
        // The host travels as JSON in the "user" extra, built with the same Convert the app uses.
        bundle.putString("user", Convert.toJson(host));
        // setup() runs create, start and resume, so the screen starts its dial at once.
        call = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class).putExtras(bundle)).setup();
    }

    /** Opens the call screen; returns the call it made at the server. */
    private int dial() throws Exception {
        open();
        // Waits until the server has recorded a call for this user and CallManager has taken that
        // call id as its room. lastCallOf is 0 while no call exists, hence the first check.
        AppLogin.await(() -> server.lastCallOf(me) != 0 && CallManager.getInstance().getRoomId() == server.lastCallOf(me));
        return server.lastCallOf(me);
    }

    /** Dials and lets the host answer. */
    private int talk() throws Exception {
        int id = dial();
        server.answerCall(id);
        // The Agora shadow's channel holds the call id once the engine has joined the room, so the
        // answer has passed through IM, CallManager and the media engine.
        AppLogin.await(() -> String.valueOf(id).equals(ShadowRtcEngineImpl.channel));
        return id;
    }

    /** The far-side user Carl calls the signed-in user, who is a host; returns the call. The screen it opens is built, not yet started. */
    private int ring(String sdt) throws Exception {
        // Only a host is called here; price 10 yields the income of 40 the answer test waits for.
        server.makeHost(me, 10);
        caller = server.seedUser("Carl", 100);
        // sdt selects the media SDK of the call: "agora" leads to the Agora engine, while "pi"
        // leads to the PI room engine, as aCallOfAnotherSdkTypeStartsThePiRoomEngine checks.
        int id = server.dial(caller, me, sdt);
        // The app starts VideoActivity itself when the call arrives. The test takes that intent
        // and builds the screen from it without running its lifecycle, so each test chooses when
        // to call setup().
        AppLogin.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        call = Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity());
        return id;
    }

    private View view(int id) {
        return call.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The "title" a finished screen put in its result intent for the page that opened it; null
     * when none was set.
     */
    private String result() {
        return shadowOf(call.get()).getResultIntent().getStringExtra("title");
    }

    /**
     * Runs the app's con_keep (sent 5 s after the last one was answered; the server charges the
     * minutes passed at each) until done, whenever that answer arrives.
     */
    private void keepAliveUntil(Callable<Boolean> done) throws Exception {
        AppLogin.await(() -> {
            // Each poll advances the main looper's clock by one second. Once the last answer has
            // arrived, the 5 s timer fires about every fifth poll, and the clock keeps moving
            // while an answer is still on its way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.call();
        });
    }

    private int balance() {
        // The app's copy of the balance, changed by the charges it hears of; server.balanceOf
        // reads the server's, and the two differ until the app learns of a change.
        return ((UserBean) AccountSdk.getInstance().getLoginUser()).getBalance();
    }

    private int messages() {
        // Lines in the call screen's chat list: sent and received texts, and also the line the low
        // balance adds in the charges test.
        return ((RecyclerView) view(R.id.rv_video_msg)).getAdapter().getItemCount();
    }

    @Test
    public void dialAHostWhoAnswersAndLaterHangsUp() throws Exception {
        signIn(100);
        int id = dial();
        assertEquals("dialing", server.stateOf(id));
        assertEquals("Anna", text(R.id.id_tv_name));
        assertEquals(View.VISIBLE, view(R.id.id_pane_func_dialing).getVisibility());
        // A dial to this host runs on the Agora engine.
        assertTrue(call.get().videoPresenter.mediaEngine instanceof AgoraMediaEngine);

        server.answerCall(id);
        AppLogin.await(() -> String.valueOf(id).equals(ShadowRtcEngineImpl.channel));
        assertEquals(View.VISIBLE, view(R.id.id_pane_func_calling).getVisibility());
        // the first minute: four times the host's price of 10
        AppLogin.await(() -> balance() == 60);
        // At 60 the quick recharge button stays hidden; the tests that reach 20 see it shown.
        assertEquals(View.GONE, view(R.id.id_fast_recharge).getVisibility());
        // The record exists from the dial on; waiting for its success flag avoids reading it
        // before the answer was taken in.
        AppLogin.await(() -> CallRecordManager.getCallRecordManager().getCallingList().get(0).getIsCallSuccess());
        CallRecord record = CallRecordManager.getCallRecordManager().getCallingList().get(0);
        assertEquals(hostId, record.getToUid());
        // True here, where this user dialed; false in answerAnIncomingCallThenHangUp, where the
        // user answered.
        assertTrue(record.getIsCalling());

        // The host ends the call from its side; the app must leave the room, which clears the
        // shadow's channel, and close the screen.
        server.hangUp(id, hostId);
        AppLogin.await(() -> call.get().isFinishing());
        assertNull(ShadowRtcEngineImpl.channel);
        assertEquals(app.getString(R.string.video_hung_up), ShadowToast.getTextOfLatestToast());
    }

    /** The call timer counts the call's minutes and seconds, also in a zone half an hour off the hour. */
    @Test
    public void callTimerCountsFromZeroInAnyTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A half-hour offset shifts the minutes of any time formatted in the local zone by 30, so
        // text starting "00:" shows the timer counts the call's own time from zero.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            signIn(100);
            talk();
            AppLogin.await(() -> text(R.id.id_tv_time).startsWith("00:"));
        } finally {
            // Restored in finally, as the default zone is process-wide and would leak into later
            // tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDialTheServerRefusesForLowBalanceTellsTheHostPage() throws Exception {
        signIn(100);
        // The server now holds 5, less than one minute's charge, while the app still holds 100
        // from sign-in.
        server.setBalance(me, 5);
        open();
        AppLogin.await(() -> call.get().isFinishing());
        assertEquals(app.getString(R.string.insufficient_balance_tip), result());
        // The refusal brings the server's 5 into the app.
        assertEquals(5, balance());
        // No call was recorded for this user.
        assertEquals(0, server.lastCallOf(me));
    }

    @Test
    public void cancelWhileDialingCancelsTheCall() throws Exception {
        signIn(100);
        int id = dial();
        // The cancel button of the dialing pane, visible while the call is unanswered.
        view(R.id.id_iv_cancel).performClick();
        AppLogin.await(() -> "cancelled".equals(server.stateOf(id)));
        assertTrue(call.get().isFinishing());
        assertEquals(app.getString(R.string.video_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalEndsTheDialAndTellsTheHostPage() throws Exception {
        signIn(100);
        int id = dial();
        // The host refuses on the server; the app hears it as an IM message.
        server.refuseCall(id);
        AppLogin.await(() -> call.get().isFinishing());
        assertEquals(app.getString(R.string.video_refused), result());
    }

    @Test
    public void answerAnIncomingCallThenHangUp() throws Exception {
        signIn(0);
        int id = ring("agora");
        // Only now does the screen that the incoming call opened run its lifecycle.
        call.setup();
        assertEquals("Carl", text(R.id.id_tv_name));
        assertEquals(View.VISIBLE, view(R.id.id_pane_func_answer).getVisibility());

        view(R.id.id_iv_answer).performClick();
        AppLogin.await(() -> "talking".equals(server.stateOf(id)));
        AppLogin.await(() -> String.valueOf(id).equals(ShadowRtcEngineImpl.channel));
        // The host's income for the first minute, matching the 40 a caller is charged in the
        // dialing tests.
        AppLogin.await(() -> "40".equals(text(R.id.id_tv_income)));

        // The hang-up is made by this user, so the server must record the call as ended.
        view(R.id.id_iv_hangup).performClick();
        AppLogin.await(() -> "ended".equals(server.stateOf(id)));
        assertNull(ShadowRtcEngineImpl.channel);
        assertTrue(call.get().isFinishing());
        // The newest record comes first; getIsCalling is false as this user answered.
        CallRecord record = CallRecordManager.getCallRecordManager().getCallingList().get(0);
        assertFalse(record.getIsCalling());
        assertEquals("Carl", record.getNickName());
    }

    @Test
    public void refuseAnIncomingCall() throws Exception {
        signIn(0);
        int id = ring("agora");
        call.setup();
        // Rejecting from the answer pane reports the refusal to the server and closes the screen.
        view(R.id.id_iv_reject).performClick();
        AppLogin.await(() -> "refused".equals(server.stateOf(id)));
        assertTrue(call.get().isFinishing());
    }

    @Test
    public void aCallOfAnotherSdkTypeStartsThePiRoomEngine() throws Exception {
        signIn(0);
        ring("pi");
        // the engine's start sets up its GL preview, which needs the device's EGL library
        UnsatisfiedLinkError noEgl = assertThrows(UnsatisfiedLinkError.class, call::setup);
        // The error must come from PIiRoomMediaEngine's init, so the presenter did choose that
        // engine and reached its start.
        assertTrue(Log.getStackTraceString(noEgl).contains(PIiRoomMediaEngine.class.getName() + ".init"));
        assertTrue(call.get().videoPresenter.mediaEngine instanceof PIiRoomMediaEngine);
        // The engine holds the signed-in user's id in its private field.
        assertEquals(me, ReflectionHelpers.getField(call.get().videoPresenter.mediaEngine, "uid"));
        // the screen never started; its presenter stops listening to the call as its onDestroy would
        CallManager.getInstance().removeListener(call.get().videoPresenter);
        // Nulled so that tearDown does not destroy a screen whose setup failed.
        call = null;
    }

    @Test
    public void textsGoBothWaysAndAnEmptyOneIsNotSent() throws Exception {
        signIn(100);
        int id = talk();
        ((EditText) view(R.id.et_video_msg)).setText("  ");
        view(R.id.tv_video_msg_send).performClick();
        assertEquals(app.getString(R.string.cannot_send_empty_content), ShadowToast.getTextOfLatestToast());

        ((EditText) view(R.id.et_video_msg)).setText("hello");
        view(R.id.tv_video_msg_send).performClick();
        AppLogin.await(() -> messages() == 1);
        // Exactly one message, so the blank text before was never sent.
        assertEquals(1, sent.size());
        assertEquals(hostId, sent.get(0).getTargetId());
        CommandMessage command = (CommandMessage) sent.get(0).getContent();
        // The same command name MessageBuildUtil gives an in-call text.
        assertEquals("110001", command.getName());
        assertTrue(command.getData().contains("hello"));

        // The host's text arrives as an IM message and becomes the second line.
        server.sayInCall(id, hostId, "hi Bob");
        AppLogin.await(() -> messages() == 2);
    }

    @Test
    public void sendAGiftAndTooDearAOneAsksForARecharge() throws Exception {
        // Prices 10 and 500: with 60 left after the first minute the rose can be paid and the car
        // cannot.
        server.seedGift("rose.png", "rose.webp", 10);
        server.seedGift("car.png", "car.webp", 500);
        signIn(100);
        int id = talk();
        AppLogin.await(() -> balance() == 60);
        view(R.id.id_iv_gift).performClick();
        // The gift pane opens as a popup window, not within the activity's views.
        View pane = shadowOf(app).getLatestPopupWindow().getContentView();
        // The gift list is the first child of rl_list.
        RecyclerView gifts = (RecyclerView) ((ViewGroup) pane.findViewById(R.id.rl_list)).getChildAt(0);
        // the list the screen asked for at its start, whenever its answer comes
        AppLogin.await(() -> gifts.getAdapter().getItemCount() == 2);
        // Robolectric lays nothing out by itself; measuring and laying out the pane at 1080 by
        // 1000 makes the RecyclerView bind its rows, so findViewHolderForAdapterPosition finds
        // them.
        pane.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pane.layout(0, 0, 1080, 1000);

        // The car, seeded second, costs more than the 60 left, so a dialog appears instead of a
        // sent gift.
        gifts.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        // The rose, seeded first, is affordable and is sent.
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the next minute's charge tells the balance the server kept: 60 - 10 (rose) - 40
        AppLogin.await(() -> server.balanceOf(me) == 50);
        // One more minute on the server; the next con_keep charges it, bringing the app's balance
        // to 50 - 40 = 10.
        server.passMinutes(id, 1);
        keepAliveUntil(() -> balance() == 10);
    }

    @Test
    public void aGiftFromTheCallerShows() throws Exception {
        signIn(0);
        int id = ring("agora");
        call.setup();
        int rose = server.seedGift("rose.png", "rose.webp", 10);
        view(R.id.id_iv_answer).performClick();
        AppLogin.await(() -> "talking".equals(server.stateOf(id)));
        // The gift view shows before any gift arrives.
        assertEquals(View.VISIBLE, view(R.id.ll_git_view).getVisibility());
        // The caller sends the rose through the server during the call.
        server.giveGift(id, caller, rose);
        // the gift's animation plays and, once over, hides its view
        AppLogin.await(() -> view(R.id.ll_git_view).getVisibility() == View.GONE);
        // The gift's sender is named, not its receiver.
        assertEquals("Carl", text(R.id.tv_send_to_user));
    }

    @Test
    public void chargesLowerTheBalancePromptARechargeAndEndTheCallWhenUnpaid() throws Exception {
        // 140 minus the first minute's 40 is 100; two more minutes take it to 20.
        signIn(140);
        int id = talk();
        AppLogin.await(() -> balance() == 100);
        server.passMinutes(id, 2);
        keepAliveUntil(() -> balance() == 20);
        // At 20, less than one more minute's charge, the app warns with a toast, shows the
        // recharge button and adds a chat line.
        assertEquals(app.getString(R.string.balance_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.id_fast_recharge).getVisibility());
        AppLogin.await(() -> messages() == 1);

        // A further minute costs 40 with only 20 left: the server ends the call and the app closes
        // with the insufficient-balance toast.
        server.passMinutes(id, 1);
        keepAliveUntil(() -> call.get().isFinishing());
        assertEquals("ended", server.stateOf(id));
        assertEquals(app.getString(R.string.insufficient_balance_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickTopUpRunsUntilThePaymentAnswersUnpaid() throws Exception {
        // 60 minus the first minute's 40 leaves 20, where the quick recharge button shows.
        signIn(60);
        talk();
        AppLogin.await(() -> view(R.id.id_fast_recharge).getVisibility() == View.VISIBLE);
        view(R.id.id_fast_recharge).performClick();
        // The button starts TransRechargeActivity for a result.
        Intent topUp = shadowOf(call.get()).getNextStartedActivityForResult().intent;
        assertEquals(TransRechargeActivity.class.getName(), topUp.getComponent().getClassName());
        // the media config's quick top-up names the store product of its local product, as the order does
        assertEquals("100", topUp.getStringExtra(TransRechargeActivity.EXTRA_KEY));
        assertEquals(1, topUp.getIntExtra(TransRechargeActivity.EXTRA_LOCAL_KEY, -1));

        // Running the payment screen places an order with the server; with no paid purchase the
        // screen finishes on its own.
        TransRechargeActivity payment = Robolectric.buildActivity(TransRechargeActivity.class, topUp).setup().get();
        AppLogin.await(payment::isFinishing);
        List<JsonObject> orders = server.orders();
        // The newest order names the same store product as the intent.
        assertEquals("100", orders.get(orders.size() - 1).get("paymentProductId").getAsString());
        // An unpaid payment comes back as RESULT_CANCELED; the button stays for another try.
        shadowOf(call.get()).receiveResult(topUp, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, view(R.id.id_fast_recharge).getVisibility());
    }
}
