/*
 * Drives the recharge flows end to end under Robolectric against a local LollyServer, seeded once
 * with products for channel types "1", "4", "5" and "paymentWall", and checks both what the
 * screens show and what orders and balances the server records. Each test signs in a newly seeded
 * user with 30 coins and opens the recharge center through the home screen's mine tab and the
 * channel grid. It then taps rows or starts the other payment screens. Helpers walk the view tree
 * for texts and visibilities, filter the server's orders by user, and reach the billing client
 * directly to find and consume an owned purchase. The remedy manager's singleton context is
 * cleared before and after each test so no test inherits another's.
 */
package com.mimelor.lolly.pay.activity;

import static com.mimelor.lolly.AppLogin.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.evdeno.sdks.libpayment.Payment;
import com.evdeno.sdks.libpayment.bean.Product;
import com.evdeno.sdks.libpayment.bean.User;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyManager;
import com.evdeno.sdks.libpayment.remedy.bean.GoogleSubmit;
import com.google.gson.JsonObject;
import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.LollyHttpManager;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.pay.utils.PayUtils;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.StartActivityUtil;
import com.paymentwall.sdk.pwlocal.ui.PwLocalActivity;
import com.zenlenix.account.AccountSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.LollyServer;

/** Recharge: channel and product lists, balance, Google Play, first-recharge coupon, PayPal, GPay, remedy. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Shared by every test in the class and never stopped here, so orders from earlier tests stay
     * on it; ordersOf filters them by user for that reason.
     */
    static LollyServer server;
    private String userId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
        // The fourth, fifth and sixth values line up with each row's asserted price, coins and
        // bonus: 199 shows as "US$ 1", 100 as the points and 10 as "+10 bonus"; 499, 600 and 60
        // give the second row.
        server.addProduct("1", 1, "lolly_coins_100", 199, 100, 10);
        server.addProduct("1", 2, "lolly_coins_600", 499, 600, 60);
        server.addProduct("4", 1, "lolly_gpay_100", 199, 100, 10);
        server.addProduct("5", 1, "lolly_paypal_100", 199, 100, 10);
        server.addProduct("paymentWall", 1, "lolly_pw_100", 199, 100, 10);
    }

    @Before
    public void signIn() throws Exception {
        // Cleared before sign-in so the remedy manager takes this test's context rather than one
        // kept from an earlier test.
        forgetRemedyContext();
        // The app fetches the nav map as it starts; until then it holds an earlier test's.
        await(() -> server.url("login_third").equals(UrlManager.getUrl("login_third")));
        // Every test below relies on this starting balance of 30 and checks it is unchanged when
        // nothing gets paid.
        userId = AppLogin.seededUser(server, "payer", 30);
    }

    @After
    public void tearDown() throws Exception {
        forgetRemedyContext();
        // Leaves the account SDK signed out with no login key before the app's HTTP parameters are
        // rebuilt for the next test.
        AccountSdk.getInstance().logout();
        AccountSdk.getInstance().setLoginKey(null);
        LollyHttpManager.initAppHttpParams();
    }

    @Test
    public void rechargeScreensListTheGoogleProductsAndTheServerBalance() throws Exception {
        // Set before the screen opens, so the shown count must come from the server and not from
        // the seeded 30.
        server.setBalance(userId, 45);
        RechargeCentActivity cent = openRechargeCenter();

        // The balance arrives asynchronously, hence the wait; only the two channel-1 products are
        // listed, not those seeded for types 4, 5 or paymentWall.
        await(() -> "45".equals(((TextView) cent.findViewById(R.id.tv_coin_count)).getText().toString()));
        assertEquals(Arrays.asList("100", "600"), texts(cent, R.id.tv_point));
        assertEquals(Arrays.asList("US$ 1", "US$ 4"), texts(cent, R.id.tv_price));
        assertEquals(Arrays.asList("+10 bonus", "+60 bonus"), texts(cent, R.id.tv_point_extra));
    }

    @Test
    public void firstRechargeCouponFollowsTheLocalHistoryAndTheUnpaidPurchaseFails() throws Exception {
        // Product 2 was recharged before on this phone, as PayUtils notes after a first recharge.
        PayUtils.saveFirstSPPay(RuntimeEnvironment.getApplication(), 2, userId);
        RechargeCentActivity cent = openRechargeCenter();
        // With product 2 marked as recharged before, the first-recharge badge shows on row 0
        // (product 1) and is gone on row 1.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), visibilities(cent, R.id.tv_once));

        // Each tap ends in the failure toast because no purchase completes, yet each one still
        // creates a server order.
        pay(cent, 0);
        pay(cent, 1);

        List<JsonObject> orders = ordersOf(userId);
        assertEquals(2, orders.size());
        // Only product 1 gets the FIRST_RECHARGE coupon and its bonus of 10; product 2 gets an
        // empty coupon and bonus 0, and the balance stays at the seeded 30.
        assertOrder(orders.get(0), "1", 1, "FIRST_RECHARGE", 10);
        assertOrder(orders.get(1), "1", 2, "", 0);
        assertEquals(30, server.balanceOf(userId));
    }

    @Test
    public void paidPurchaseIsNeverSubmittedAndTheRemedyResendsAKeptSubmitOnce() throws Exception {
        RechargeCentActivity cent = openRechargeCenter();
        // Lets the next purchase flow complete, so the 600-coin SKU becomes owned while the app
        // still shows the failure toast.
        BillingClient.completeNextPurchaseForTest();
        pay(cent, 1);
        // Looked up before the try so the finally block can always consume it.
        Purchase purchase = ownedPurchase("lolly_coins_600");
        try {
            // The stand-in's purchase has no signature the app's key verifies: nothing is submitted,
            // and the flow started again finds the item still owned.
            List<JsonObject> orders = ordersOf(userId);
            // The two orders come from the completed flow and from the flow started again; neither
            // is marked paid.
            assertEquals(2, orders.size());
            assertFalse(orders.get(0).get("paid").getAsBoolean() || orders.get(1).get("paid").getAsBoolean());
            assertEquals(30, server.balanceOf(userId));

            // A submit kept as GoogleBillingSDK keeps it before sending is resent when the recharge screen opens.
            GoogleSubmit submit = new GoogleSubmit(orders.get(0).get("rechargeSerialId").getAsString(),
                    purchase.getOriginalJson(), purchase.getSignature(), true, 2);
            RechargeRemedyManager.getInstance().addSubmitToSp(RechargeRemedyManager.SubmitChannel.GOOGLE_PAY, submit);
            RechargeCentActivity reopened = openRechargeCenter();
            // The 600 coins and the 60 bonus land on top of the 30: 30 + 600 + 60 = 690.
            await(() -> server.balanceOf(userId) == 30 + 600 + 60);
            // The wait also requires the kept entry to be gone, so a single resend both credited
            // the order and cleared it.
            await(() -> "690".equals(((TextView) reopened.findViewById(R.id.tv_coin_count)).getText().toString())
                    && !RechargeRemedyManager.getInstance().hasGooglRemedyOrder(purchase.getOriginalJson()));
            // The cached login user is refreshed to the same 690 the server holds.
            assertEquals(690, ((UserBean) AccountSdk.getInstance().getLoginUser()).getBalance());
            // After the paid recharge of product 2, product 1 still carries the first-recharge
            // badge and product 2 does not.
            assertEquals(Arrays.asList(View.VISIBLE, View.GONE), visibilities(openRechargeCenter(), R.id.tv_once));

            // Sent again, the server answers it was credited: the remedy drops it, the balance stays.
            RechargeRemedyManager.getInstance().addSubmitToSp(RechargeRemedyManager.SubmitChannel.GOOGLE_PAY, submit);
            openRechargeCenter();
            await(() -> !RechargeRemedyManager.getInstance().hasGooglRemedyOrder(purchase.getOriginalJson()));
            // Still 690: the duplicate submit credits nothing.
            assertEquals(690, server.balanceOf(userId));
        } finally {
            // Consumed even when an assertion fails, so the SKU is not left owned for later tests.
            consume(purchase);
        }
    }

    @Test
    public void paypalScreenLoadsItsPageWithTheOrderUrlsAndAnUnpaidAnswerClosesIt() throws Exception {
        // Product "1" with true leads to the FIRST_RECHARGE coupon seen in the loaded page's query
        // below.
        StartActivityUtil.startPaypalActivity(openRechargeCenter(), "1", true);
        PaypalActivity paypal = (PaypalActivity) start(PaypalActivity.class);
        WebView page = paypal.findViewById(R.id.wv_pay);
        // The page URL carries the product, coupon, login token and three server endpoints from
        // the nav map as query parameters.
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("1", loaded.getQueryParameter("local_product_id"));
        assertEquals("FIRST_RECHARGE", loaded.getQueryParameter("coupon_code"));
        assertEquals(AccountSdk.getInstance().getLoginUser().getLoginKey(), loaded.getQueryParameter("token"));
        assertEquals(server.url("recharge_paypal_create_order"), loaded.getQueryParameter("url_order"));
        assertEquals(server.url("recharge_paypal_submit"), loaded.getQueryParameter("url_submit"));
        assertEquals(server.url("recharge_paypal_get_stc_parameters"), loaded.getQueryParameter("url_stc"));

        // The page reports its (unpaid) outcome through the app's fission...logic?{json} scheme.
        String answer = "{\"handler\":\"paymentResponse\",\"params\":{\"code\":1}}";
        // Handed straight to the WebView client, as the page's own navigation would be; code 1 is
        // the answer this test treats as unpaid.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fission://logic?" + URLEncoder.encode(answer, "UTF-8"));

        assertEquals("Recharge failed", ShadowToast.getTextOfLatestToast());
        // The unpaid answer shows the failure toast and finishes the screen without touching the
        // balance.
        assertTrue(paypal.isFinishing());
        assertEquals(30, server.balanceOf(userId));
    }

    @Test
    public void gpayScreenMakesAnUnpaidOrderAndAProductItDoesNotSellFails() throws Exception {
        RechargeCentActivity cent = openRechargeCenter();
        StartActivityUtil.startGPayActivity(cent, "1", true);
        GPayActivity gpay = (GPayActivity) start(GPayActivity.class);
        // Opening GPayActivity creates an order on the server by itself; the wait needs exactly
        // one.
        await(() -> ordersOf(userId).size() == 1);
        // Type "4" is the GPay channel seeded in startServer, with product 1's coupon and bonus.
        assertOrder(ordersOf(userId).get(0), "4", 1, "FIRST_RECHARGE", 10);
        // No page address is set for GPay, so nothing loads and nothing is paid.
        assertNull(shadowOf((WebView) gpay.findViewById(R.id.wv_pay)).getLastLoadedUrl());
        assertFalse(gpay.isFinishing());

        // Product 2 is not seeded for type "4", so this start is refused: the screen finishes with
        // the failure toast and no second order is made.
        StartActivityUtil.startGPayActivity(cent, "2", false);
        Activity refused = start(GPayActivity.class);
        await(refused::isFinishing);
        assertEquals("Recharge failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ordersOf(userId).size());
        assertEquals(30, server.balanceOf(userId));
    }

    @Test
    public void paymentWallCheckoutAnswersCancelledAndTheOrderStaysUnpaid() throws Exception {
        // No screen of the app calls paymentWallPay; it runs here on the recharge screen, with no merchant key.
        RechargeCentActivity cent = openRechargeCenter();
        Payment payment = new Payment(cent);
        // The create-order URL, a null key and mostly empty fields are passed as they stand; User
        // pairs the user id with the login key, and Product mirrors the seeded lolly_pw_100 row.
        payment.paymentWallPay(server.url("recharge_create_order"), null, "Lolly", "", "", "", "",
                new User(userId, AccountSdk.getInstance().getLoginUser().getLoginKey()),
                new Product(100, "USD", 1, 199, "lolly_pw_100", 10), null);
        // Nothing sets a result on the checkout activity, so its result code is the default
        // RESULT_CANCELED, which the payment reports as a cancel.
        Activity checkout = start(PwLocalActivity.class);
        payment.onActivityResult(shadowOf(cent).getNextStartedActivityForResult().requestCode,
                shadowOf(checkout).getResultCode(), null);

        assertEquals("PaymentWall Cancel", ShadowToast.getTextOfLatestToast());
        // The order is still recorded, under paymentWall with no coupon and bonus 0.
        assertOrder(ordersOf(userId).get(0), "paymentWall", 1, "", 0);
        assertEquals(30, server.balanceOf(userId));
    }

    /** Home, "Mine" tab, recharge, then the Google Play channel. */
    private RechargeCentActivity openRechargeCenter() throws Exception {
        // Builds a new HomeActivity on every call, so a test may open the center several times.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_home_mine).performClick();
        // The mine tab's content appears asynchronously, hence the wait before clicking the
        // recharge row.
        await(() -> home.findViewById(R.id.rl_mine_recharge) != null);
        home.findViewById(R.id.rl_mine_recharge).performClick();
        Activity types = start(RechangeTypeActivity.class);
        RecyclerView grid = find(types.getWindow().getDecorView(), RecyclerView.class);
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Only one channel is offered, so position 0 is always the Google Play entry here.
        assertEquals(Arrays.asList("Google Play"), texts(types, R.id.tv_rechange_text));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        return (RechargeCentActivity) start(RechargeCentActivity.class);
    }

    /** Taps the price of a row and waits for the result toast. */
    private static void pay(Activity cent, int row) throws Exception {
        // Counted before the tap so the wait ends only on a toast this tap caused; every caller
        // expects the failure toast.
        int shown = ShadowToast.shownToastCount();
        RecyclerView list = cent.findViewById(R.id.rv_listview);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_price).performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("Recharge failed", ShadowToast.getTextOfLatestToast());
    }

    /** Builds the next activity of that type the app started. */
    private static Activity start(Class<? extends Activity> type) throws Exception {
        // The one-element array lets the lambda hand the matching intent out.
        Intent[] next = new Intent[1];
        // Drains started intents until one names the wanted class, discarding any others queued
        // before it; an empty queue just keeps the wait polling.
        await(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next[0] = intent;
            return intent != null && type.getName().equals(intent.getComponent().getClassName());
        });
        // setup and visible run the lifecycle through resume and attach the window, so views and
        // RecyclerView rows can be found.
        return Robolectric.buildActivity(type, next[0]).setup().visible().get();
    }

    private static void assertOrder(JsonObject order, String type, int product, String coupon, int bonus) {
        assertEquals(type, order.get("type").getAsString());
        assertEquals(product, order.get("localProductId").getAsInt());
        assertEquals(coupon, order.get("couponCode").getAsString());
        assertEquals(bonus, order.get("returnBalance").getAsInt());
        // Every order asserted through this helper must be unpaid.
        assertFalse(order.get("paid").getAsBoolean());
    }

    private static List<JsonObject> ordersOf(String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : server.orders()) {
            // The server is shared across tests, so only this user's orders count, kept in the
            // server's own order.
            if (userId.equals(order.get("userId").getAsString())) {
                mine.add(order);
            }
        }
        return mine;
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : all(activity.getWindow().getDecorView(), id, new ArrayList<>())) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private static List<Integer> visibilities(Activity activity, int id) {
        List<Integer> shown = new ArrayList<>();
        for (View v : all(activity.getWindow().getDecorView(), id, new ArrayList<>())) {
            shown.add(v.getVisibility());
        }
        return shown;
    }

    /**
     * Collects every view with the id in depth-first pre-order, parent before children; for the
     * recharge list this puts row 0 before row 1 in the asserted lists.
     */
    private static List<View> all(View view, int id, List<View> into) {
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
        return into;
    }

    /**
     * Returns the first match in depth-first pre-order, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BillingClient billing() {
        // The purchase listener is empty because this client only queries and consumes.
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((code, purchases) -> {
        }).build();
        // Setup callbacks are ignored; callers use the client as soon as startConnection returns.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return client;
    }

    private static Purchase ownedPurchase(String sku) {
        for (Purchase p : billing().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            if (sku.equals(p.getSku())) {
                return p;
            }
        }
        // Fails the test when the SKU is not among the owned in-app purchases.
        throw new AssertionError("not owned: " + sku);
    }

    private static void consume(Purchase purchase) {
        billing().consumeAsync(purchase.getPurchaseToken(), (code, token) -> {
        });
    }

    /** The remedy manager keeps the first context it is handed, across tests. */
    private static void forgetRemedyContext() throws Exception {
        // Reflection nulls the singleton's private context field so the next user of getInstance
        // hands it a fresh one.
        Field context = RechargeRemedyManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(RechargeRemedyManager.getInstance(), null);
    }
}
