/*
 * Tests a host's page as seen by another signed-in user, against the LollyServer from AppScreens
 * started once for the class. Before each test a host is seeded with a free photo and a photo
 * priced 20. Each test signs a viewer in with a chosen balance, opens the page through openPage,
 * taps, and checks both the views and the server's state (follows, balances). Helpers reach wall
 * pages by pager child index and read the latest dialog from ShadowDialog; signIn is static so
 * UserInfoEditActivityTest uses it too.
 */
package com.mimelor.lolly.userpage.activity;

import static com.mimelor.lolly.AppLogin.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.checkoreditpic.activity.PhotosActivity;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.StartActivityUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import backend.LollyServer;

/** A host's page: profile and photo wall from host_info and photo_list, follow, report, unlocking a paid photo. */
@RunWith(RobolectricTestRunner.class)
public class UserPageActivityTest {

    static LollyServer server;
    String hostId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs a new user in at this class's stand-in, once the app's nav map points at it. */
    static String signIn(LollyServer server, String nickName, int balance) throws Exception {
        // Waits until AccountSdk's login-third URL equals this server's, so the login below can't
        // go elsewhere before the app has loaded its nav map.
        await(() -> server.url("login_third").equals(AccountSdk.getInstance().getAccountUrl().getLoginThirdUrl()));
        // Clears any earlier login before the new user is seeded and signed in.
        AppLogin.signOut();
        // The suffix keeps names unique on the shared server; balance is what the user starts
        // with, and the tests check it after buying.
        return AppLogin.seededUser(server, nickName + System.nanoTime() % 100000, balance);
    }

    @After
    public void signOut() {
        AppLogin.signOut();
    }

    @Before
    public void seedHost() {
        hostId = server.seedHost("Mia" + System.nanoTime() % 100000, 30);
        // Wall order is posting order: page 0 is free, page 1 costs 20.
        server.postPhoto(hostId, "free_s.jpg", "free_o.jpg", 0);
        server.postPhoto(hostId, "paid_s.jpg", "paid_o.jpg", 20);
    }

    /** Opens the page as a list screen does (StartActivityUtil) and waits for both loads. */
    Activity openPage(String uid) throws Exception {
        // A bare Activity serves as the context; the intent it starts is then popped and launched
        // for real.
        StartActivityUtil.startUserPageActivity(Robolectric.buildActivity(Activity.class).get(), Integer.parseInt(uid));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity page = Robolectric.buildActivity(UserPageActivity.class, intent).setup().visible().get();
        // The adapter appears only after the page's loads, so views are read after that.
        await(() -> pager(page).getAdapter() != null);
        return page;
    }

    static ViewPager pager(Activity page) {
        return (ViewPager) page.findViewById(R.id.id_vp_photo_wall);
    }

    /** The wall's page i (the pager adds the pages in order). */
    static View wallPage(Activity page, int i) {
        // Only pages the pager has created are children, so an index past them returns null; see
        // the third page opened in the stale-balance test.
        return pager(page).getChildAt(i);
    }

    static int icon(View image) {
        // getCreatedFromResId gives the resource the drawable came from, which tells the follow
        // and unfollow icons apart.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageShowsHostAndWallWithPaidPhotoLocked() throws Exception {
        // 100 is enough for the 20 photo, so the page shows its normal view.
        signIn(server, "viewer", 100);
        Activity page = openPage(hostId);

        assertTrue(((TextView) page.findViewById(R.id.id_tv_name)).getText().toString().startsWith("Mia"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_pane_func).getVisibility());
        assertTrue(page.findViewById(R.id.id_tv_call).isEnabled());
        assertEquals(2, pager(page).getAdapter().getCount());
        assertEquals(View.GONE, wallPage(page, 0).findViewById(R.id.id_pane_pay).getVisibility());
        assertEquals(View.VISIBLE, wallPage(page, 1).findViewById(R.id.id_pane_pay).getVisibility());
        assertEquals("20", ((TextView) wallPage(page, 1).findViewById(R.id.id_tv_price)).getText().toString());
    }

    /** A host born 30 years ago tomorrow is still 29. */
    @Test
    public void ageCountsOnlyBirthdaysReached() throws Exception {
        // One year short of 30 would be wrong the other way: going back 30 years and forward a day
        // puts the 30th birthday tomorrow, so the age shown must be 29.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_MONTH, 1);
        // The birthday is sent as epoch millis in the user's JSON.
        server.updateUser(hostId, "{\"birthday\":" + born.getTimeInMillis() + "}");
        signIn(server, "age", 0);
        Activity page = openPage(hostId);

        assertEquals("29", ((TextView) page.findViewById(R.id.id_tv_age)).getText().toString());
    }

    @Test
    public void followThenUnfollowIsKeptAtServer() throws Exception {
        String me = signIn(server, "fan", 0);
        Activity page = openPage(hostId);
        View follow = page.findViewById(R.id.id_iv_follow);

        follow.performClick();
        follow.performClick(); // a second tap while the first is in flight is ignored
        // The icon turns to unfollow when the follow is done; had the second tap gone through, it
        // would have undone the follow and the server check would fail.
        await(() -> icon(follow) == R.mipmap.ic_unfollow);
        assertTrue(server.follows(me, hostId));

        follow.performClick();
        await(() -> icon(follow) == R.mipmap.ic_follow);
        assertFalse(server.follows(me, hostId));
    }

    @Test
    public void reportConfirmsWithToastOnly() throws Exception {
        signIn(server, "rep", 0);
        Activity page = openPage(hostId);

        page.findViewById(R.id.id_iv_report).performClick();
        // The positive button confirms the report.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> page.getString(R.string.text_report_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unlockChargesPriceAndShowsOriginal() throws Exception {
        String me = signIn(server, "buyer", 100);
        Activity page = openPage(hostId);

        wallPage(page, 1).findViewById(R.id.id_tv_unlock).performClick();
        // Confirming the price dialog buys the photo: 100 − 20 leaves 80 at the server.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.balanceOf(me) == 80);
        Intent shown = null;
        // Drains every started activity and keeps the last, the full view started after the
        // purchase.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            shown = i;
        }
        await(() -> wallPage(page, 1).findViewById(R.id.id_pane_pay).getVisibility() == View.GONE);

        assertEquals(PhotosActivity.class.getName(), shown.getComponent().getClassName());
        // The full view opens at the bought photo's position, and its entry now carries the
        // original's URL.
        assertEquals(1, shown.getIntExtra(PhotosActivity.EXTRA_KEY_POSITION, -1));
        List<?> photos = (List<?>) shown.getSerializableExtra(PhotosActivity.EXTRA_KEY_PHOTOS);
        assertEquals("paid_o.jpg", ((Photo) photos.get(1)).getUrl());
    }

    /** Unlocking in the full view (PhotosActivity) charges and unlocks the page's wall too. */
    @Test
    public void unlockInFullViewUpdatesWall() throws Exception {
        String me = signIn(server, "full", 50);
        Activity page = openPage(hostId);
        // Tapping the photo opens PhotosActivity at that photo's position.
        wallPage(page, 1).findViewById(R.id.id_iv_photo).performClick();
        Activity full = Robolectric.buildActivity(PhotosActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        ViewPager photos = full.findViewById(R.id.id_vp_photos);
        assertEquals(1, photos.getCurrentItem());
        // Child order need not match item order, so the loop taps unlock on whichever created
        // child still shows a pay pane.
        for (int i = 0; i < photos.getChildCount(); i++) {
            if (photos.getChildAt(i).findViewById(R.id.id_pane_pay).getVisibility() == View.VISIBLE) {
                photos.getChildAt(i).findViewById(R.id.id_tv_unlock).performClick();
            }
        }
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> wallPage(page, 1).findViewById(R.id.id_pane_pay).getVisibility() == View.GONE);
        // 50 − 20 = 30, charged once although the purchase was made in the full view.
        assertEquals(30, server.balanceOf(me));
    }

    /** Unlock and confirm, then give the reply time to arrive (a refusal changes nothing on screen). */
    static void buy(Activity page, int i) throws Exception {
        wallPage(page, i).findViewById(R.id.id_tv_unlock).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refused purchase changes nothing on screen, so this waits a fixed 1.5 s instead of for
        // a view change.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void photoBoughtElsewhereOrStaleBalanceIsNotCharged() throws Exception {
        String me = signIn(server, "twice", 100);
        Activity first = openPage(hostId);
        // Both pages are opened before buying, so the second still shows photo 1 as unpaid.
        Activity second = openPage(hostId);
        buy(first, 1);
        assertEquals(80, server.balanceOf(me));

        // The server refuses the second purchase, so the balance stays 80 and the pay pane stays
        // visible.
        buy(second, 1); // already purchased (5000003)
        assertEquals(80, server.balanceOf(me));
        assertEquals(View.VISIBLE, wallPage(second, 1).findViewById(R.id.id_pane_pay).getVisibility());

        // A third photo priced 50 goes at index 2; at the server the balance is 30 < 50, while the
        // app still holds 80 ≥ 50, so the app's own check passes and only the server refuses.
        server.postPhoto(hostId, "more_s.jpg", "more_o.jpg", 50);
        server.setBalance(me, 30); // spent elsewhere: the app still holds 80
        Activity third = openPage(hostId);
        // Moving to item 1 makes the pager create item 2 as well, so wallPage(third, 2) exists.
        pager(third).setCurrentItem(1); // the pager then holds page 2 as well
        buy(third, 2); // insufficient funds (5000004)
        assertEquals(30, server.balanceOf(me));
        assertEquals(View.VISIBLE, wallPage(third, 2).findViewById(R.id.id_pane_pay).getVisibility());
    }

    @Test
    public void tooLowBalanceOffersRechargeWithoutBuying() throws Exception {
        // 10 < 20: the app shows the insufficient-balance dialog itself, and no purchase reaches
        // the server.
        String me = signIn(server, "poor", 10);
        Activity page = openPage(hostId);

        wallPage(page, 1).findViewById(R.id.id_tv_unlock).performClick();

        // alertTitle is appcompat's id for the dialog's title view.
        TextView title = latestAlert().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(page.getString(R.string.insufficient_balance), title.getText().toString());
        assertEquals(10, server.balanceOf(me));
    }
}
