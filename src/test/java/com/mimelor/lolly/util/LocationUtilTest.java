/*
 * Checks that opening the home filter refreshes the user's location. With coarse location granted
 * and a network fix set on the shadow LocationManager, the app geocodes the fix, stores country
 * and coordinates on the login user, and sends user_update to the LollyServer. An interceptor
 * placed in HttpManager's OkHttpClient by reflection answers the geocoding calls locally and
 * counts the user_update requests. After each test the field is cleared and the user signed out.
 */
package com.mimelor.lolly.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.sdk.net.HttpManager;
import com.zenlenix.account.AccountSdk;


import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import backend.LollyServer;

/**
 * The location and country update: the last network fix, the country the geocoding service names
 * for it (answered here as the service would), then user_update.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

    /**
     * Lenient JSON with unquoted keys and single quotes; the country component's short_name TR is
     * the value the test waits for on the login user.
     */
    static final String GEOCODE = "{results:[{address_components:["
            + "{long_name:'Istanbul',short_name:'Istanbul',types:['locality','political']},"
            + "{long_name:'Turkey',short_name:'TR',types:['country','political']}]}],status:'OK'}";

    static LollyServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * geocodes counts intercepted geocoding calls and updates counts user_update requests; they
     * are atomic because the interceptor runs on OkHttp's threads.
     */
    private final AtomicInteger geocodes = new AtomicInteger(), updates = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @After
    public void signOut() throws Exception {
        // Clears the private client field so the next test doesn't inherit this interceptor.
        client().set(HttpManager.getInstance(), null);
        AppLogin.signOut();
    }

    private static Field client() throws Exception {
        // The field name has to match HttpManager's private field exactly, or getDeclaredField
        // throws.
        Field client = HttpManager.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        return client;
    }

    /** The geocoding service can't be reached: its requests get the answer it would give; user_update ones are counted. */
    private void answerGeocoding() throws Exception {
        // Builds from the current client so its settings are kept, with the interceptor added.
        OkHttpClient client = HttpManager.getInstance().okHttp().newBuilder().addInterceptor(chain -> {
            // Requests to any other host go on to the network; those whose path ends in
            // user_update are counted first.
            if (!chain.request().url().host().equals("maps.googleapis.com")) {
                if (chain.request().url().encodedPath().endsWith("user_update")) {
                    updates.incrementAndGet();
                }
                return chain.proceed(chain.request());
            }
            geocodes.incrementAndGet();
            // The geocoding host gets a 200 with GEOCODE and no network call at all.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), GEOCODE)).build();
        }).build();
        client().set(HttpManager.getInstance(), client);
    }

    private void openFilter() {
        // A fresh HomeActivity each time; tapping its filter starts the refresh.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fl_home_filter).performClick();
    }

    @Test
    public void filterRefreshesLocationAndCountryAtTheServer() throws Exception {
        // The user is signed in before the interceptor goes in, so login traffic uses the plain
        // client.
        AppLogin.seededUser(server, "Ann", 0);
        answerGeocoding();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is 41.01, 28.97, and the login user keeps them as gisX and gisY.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(41.01);
        fix.setLongitude(28.97);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        openFilter();
        AppLogin.await(() -> "TR".equals(((UserBean) AccountSdk.getInstance().getLoginUser()).getCountry()));
        // Delta 0: the coordinates must come through unchanged.
        assertEquals(41.01, AccountSdk.getInstance().getLoginUser().getGisX(), 0);
        assertEquals(28.97, AccountSdk.getInstance().getLoginUser().getGisY(), 0);

        // The server holds this place now: the next refresh asks no update.
        int before = updates.get();
        openFilter();
        // A second geocode shows the refresh ran again; the 300 ms pause gives a late user_update
        // time to be counted before comparing.
        AppLogin.await(() -> geocodes.get() == 2);
        Thread.sleep(300);
        assertEquals(before, updates.get());
    }
}
