/*
 * Robolectric tests that drive Payment and RechargeRemedyManager against a local HttpServer. Each
 * test registers canned replies per path and starts a flow. It then loops in await, running
 * main-looper work, until the listener or the recorded requests show the result. Every request is
 * recorded as one string of path, query and decoded body, so assertions check parameters with
 * contains and startsWith. setUp also hands the activity to RechargeRemedyManager, which the
 * remedy test relies on.
 */
package com.evdeno.sdks.libpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.evdeno.sdks.libpayment.api.server.GetPaymentChannelAPI;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.PaymentChannel;
import com.evdeno.sdks.libpayment.bean.Product;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.evdeno.sdks.libpayment.bean.User;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyConfig;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyManager;
import com.evdeno.sdks.libpayment.remedy.bean.GoogleSubmit;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Payment as the recharge screens call it, against a loopback server and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentTest {
    /**
     * Canned order reply with serial SER-1 and localProductId 3; the tests check that the serial
     * reaches the failure listener.
     */
    private static final String ORDER = "{\"code\":0,\"timestamp\":1,\"dataInfo\":{\"orderId\":77,\"rechargeSerialId\":\"SER-1\","
            + "\"money\":99,\"currency\":\"USD\",\"balance\":100,\"returnBalance\":10,\"localProductId\":3}}";

    /**
     * Bound to port 0 so the system picks a free port; url() reads that port back.
     */
    private HttpServer server;
    /** Path → reply {status, body}. */
    private final Map<String, String[]> replies = new ConcurrentHashMap<>();
    /** Each request as "path?query&body", decoded. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Created with get() and never taken through its lifecycle; it only serves as the context for
     * Payment and the remedy manager.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws IOException {
        // Listens on loopback only, on a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // getQuery gives null when there is no query, recorded as the text "null". Example: a
            // POST to /order?token=tok&_t=200 with body localProductId=3 is recorded as
            // "/order?token=tok&_t=200&localProductId=3".
            requests.add(path + "?" + exchange.getRequestURI().getQuery() + "&"
                    + URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8"));
            // Every path a test calls needs a reply registered first; otherwise reply is null
            // here.
            String[] reply = replies.get(path);
            byte[] body = reply[1].getBytes("UTF-8");
            // For HttpServer, -1 means no body and 0 would mean chunked, so an empty reply is sent
            // as -1.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The app hands the remedy manager its context at start; the library's prefs go through it.
        RechargeRemedyManager.getInstance().startSubmitOrder(activity);
    }

    @After
    public void tearDown() {
        // Stops at once so each test runs against its own fresh server.
        server.stop(0);
    }

    @Test
    public void channelListIsReadFromTheServerReply() throws Exception {
        // dataInfo is keyed by channel type as text; "1" matches the type=1 the request is
        // expected to send.
        replies.put("/products", new String[]{"200", "{\"code\":0,\"timestamp\":1700000000,\"dataInfo\":{\"1\":[{\"balance\":100,"
                + "\"currency\":\"USD\",\"localProductId\":3,\"money\":99,\"paymentProductId\":\"coins_100\",\"returnBalance\":10}]}}"});
        // Set from the callback and read by the await loop.
        final AtomicReference<PaymentChannel> channel = new AtomicReference<>();
        Payment.getPaymentChannel(url("/products"), "tok", new GetPaymentChannelAPI.Listener() {
            @Override
            public void onSuccess(PaymentChannel paymentChannel) {
                channel.set(paymentChannel);
            }

            // A failure leaves channel null, so the test ends with await timing out.
            @Override
            public void onFailure(IOException e) {
            }
        }, Payment.Channel.GOOGLE);

        await(() -> channel.get() != null);
        Product product = channel.get().getDataInfo().get("1").get(0);
        assertEquals("coins_100", product.paymentProductId);
        assertEquals(3, product.localProductId);
        assertEquals(100, product.balance);
        // Checks that the timestamp arrives unchanged.
        assertEquals(1700000000L, channel.get().getTimestmap());
        // The request itself is the assertion message, so a failure prints what was sent.
        assertTrue(requests.get(0), requests.get(0).contains("token=tok") && requests.get(0).contains("type=1"));
    }

    @Test
    public void unpaidPurchaseCreatesTheOrderAndReportsFailure() throws Exception {
        // Only /order has a reply, so any request to /submit would break the handler.
        replies.put("/order", new String[]{"200", ORDER});
        // With no purchase prepared through completeNextPurchaseForTest, the flow is expected to
        // end as USER_CANCELED.
        Listener listener = pay("coins_100");

        assertEquals(BillingClient.BillingResponse.USER_CANCELED, listener.failureCode.intValue());
        assertEquals("SER-1", listener.failureOrder.getDataInfo().getRechargeSerialId());
        String order = requests.get(0);
        // The token goes in the query; the product's localProductId 3 and the FIRST coupon code go
        // in the body.
        assertTrue(order, order.startsWith("/order?token=tok&_t=200&") && order.contains("localProductId=3")
                && order.contains("couponCode=FIRST_RECHARGE"));
        // Exactly one request: a cancelled purchase must never reach /submit.
        assertEquals(1, requests.size());
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsNeverSubmitted() throws Exception {
        replies.put("/order", new String[]{"200", ORDER});
        // /submit is given a success reply so that any submit would succeed; the test shows that
        // none is sent.
        replies.put("/submit", new String[]{"200", "{\"code\":0}"});
        // The stand-in's purchase carries no signature, so the public-key check refuses it.
        BillingClient.completeNextPurchaseForTest();
        // With a purchase prepared, the flow reaches the signature check against the key passed in
        // pay.
        Listener listener = pay("coins_unsigned");

        // success stays null because no submit took place.
        assertNull(listener.success);
        // The refused purchase stays owned (unconsumed), so the flow started again ends as already owned.
        assertEquals(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, listener.failureCode.intValue());
        // Every recorded request is checked, not just the last one.
        for (String request : requests) {
            assertFalse(request, request.startsWith("/submit"));
        }
    }

    @Test
    public void failedSubmitIsKeptAndSentAgainByTheRemedyManager() throws Exception {
        final RechargeRemedyManager manager = RechargeRemedyManager.getInstance();
        // Points the remedy manager's Google submits at the local /submit, as user u1 with token
        // tok.
        RechargeRemedyConfig config = new RechargeRemedyConfig();
        config.setGooglePay(new RechargeRemedyConfig.GooglePay("u1", url("/submit"), "tok"));
        manager.setConfig(config);
        final AtomicReference<Integer> balance = new AtomicReference<>();
        final AtomicReference<Integer> firstRecharge = new AtomicReference<>();
        // Records both callbacks so the test can see that the resend reached the user-info
        // refresh.
        manager.setRefreshUserInfo(new RechargeRemedyManager.RefreshUserInfo() {
            @Override
            public void reFreshFirstRecharge(String userId, int productId) {
                firstRecharge.set(productId);
            }

            @Override
            public void curBalence(int b) {
                balance.set(b);
            }
        });
        final String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\"}";
        // GoogleBillingSDK keeps each submit before sending it; only a successful send removes it.
        manager.addSubmitToSp(RechargeRemedyManager.SubmitChannel.GOOGLE_PAY, new GoogleSubmit("SER-9", purchase, "c2ln", true, 3));
        // The first send gets a 500 with an empty body, so the stored submit must stay.
        replies.put("/submit", new String[]{"500", ""});
        // Starts resending stored submits; await waits for that first attempt to arrive.
        manager.startSubmitOrder(activity);
        await(() -> requests.size() == 1);

        // Success reply with balance 200 and returnBalance 10.
        replies.put("/submit", new String[]{"200", "{\"code\":0,\"dataInfo\":{\"purchaseId\":\"P1\","
                + "\"current\":{\"userId\":\"u1\",\"balance\":200,\"returnBalance\":10}}}"});
        // As at each app start: a no-op while the failed send is still being handled.
        await(() -> {
            // Pauses between attempts so the failed send can finish being handled before the next
            // start.
            Thread.sleep(100);
            manager.startSubmitOrder(activity);
            // Ends once a second request arrives, meaning the stored submit was sent again.
            return requests.size() >= 2;
        });
        // Waits for both the balance callback and the removal of the stored purchase.
        await(() -> balance.get() != null && !manager.hasGooglRemedyOrder(purchase));

        // 200 balance + 10 returnBalance = 210.
        assertEquals(210, balance.get().intValue());
        // 3 is the last GoogleSubmit argument, passed on as the product id.
        assertEquals(3, firstRecharge.get().intValue());
        // Both the failed and the resent request must carry the same fields, showing the stored
        // submit is sent unchanged.
        for (String request : requests) {
            assertTrue(request, request.contains("purchase_data=" + purchase) && request.contains("recharge_serial_id=SER-9")
                    && request.contains("signature=c2ln") && request.contains("coupon_code=FIRST_RECHARGE"));
        }
    }

    /**
     * Starts a Google purchase for sku against /order and /submit, then waits in await until the
     * listener reports success or failure.
     */
    private Listener pay(String sku) throws Exception {
        Listener listener = new Listener();
        new Payment(activity).googlePay(url("/order"), url("/submit"), "KEY", Payment.Coupon.FIRST,
                new User("u1", "tok"), new Product(100, "USD", 3, 99, sku, 10), listener);
        await(() -> listener.failureCode != null || listener.success != null);
        return listener;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs posted main-thread work until done, while OkHttp threads answer. */
    private static void await(Callable<Boolean> done) throws Exception {
        // A 10-second limit; each pass runs queued main-thread work, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // Checked before idling, so a stuck flow fails the test instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets OkHttp and server threads make progress between checks.
            Thread.sleep(20);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream; the > 0 test also stops on a zero-byte read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Decoded as UTF-8, matching the charset the handler decodes with.
        return out.toString("UTF-8");
    }

    /**
     * The fields are volatile because callbacks and await's checks may run on different threads.
     */
    private static class Listener implements ResultListener {
        volatile SubmitOrderBean success;
        volatile Order failureOrder;
        /**
         * Integer, so null means no failure yet; pay's await relies on that to detect completion.
         */
        volatile Integer failureCode;

        @Override
        public void success(Order order, SubmitOrderBean submitOrderBean) {
            success = submitOrderBean;
        }

        @Override
        public void paymentSuccess() {
        }

        @Override
        public void failure(Order order, int errorCode, String errorMsg) {
            failureOrder = order;
            failureCode = errorCode;
        }

        @Override
        public void receivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        }
    }
}
