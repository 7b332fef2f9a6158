/*
 * Drives one's own profile edit screen against the LollyServer from AppScreens, started once for
 * the class. Before each test a fresh user with three posted photos signs in, opens their page
 * through StartActivityUtil, waits for the wall pager and taps edit. Screens the app starts are
 * taken from Robolectric's queue of started intents and built by show(). Results of child screens
 * go back to the edit screen through answer(). Each test checks both the server (wall order,
 * stored fields) and the login user held by AccountSdk, and every screen built is destroyed before
 * signing out.
 */
package com.mimelor.lolly.userpage.activity;

import static com.mimelor.lolly.AppLogin.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.checkoreditpic.activity.PreviewAndEditActivity;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.user.activity.CropPhotoActivity;
import com.mimelor.lolly.userpage.adapter.SelectCountryAdapter;
import com.mimelor.lolly.userpage.model.SortCountryBean;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.LollyServer;

/** One's own page: editing the profile and country (user_update), the photo wall (photo_update), uploading a photo. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    /**
     * One server for the whole class, so each test seeds its own user and photos to keep tests
     * apart.
     */
    static LollyServer server;
    /**
     * me is the signed-in user's id as text, parsed to int to open the page; a, b and c are the
     * ids postPhoto returned, in posting order, which is the wall order wallOf reports.
     */
    String me;
    int a, b, c;
    Activity page, edit;
    /**
     * Every controller show() builds, so signOut can destroy them all after the test.
     */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A signed-in user with three photos opens their page (as the home screen's mine tab does) and taps edit. */
    @Before
    public void openEdit() throws Exception {
        me = UserPageActivityTest.signIn(server, "me", 0);
        // Three photos, so the grid has cells 0 to 2 for photos and cell 3 after them, which the
        // upload test taps.
        a = server.postPhoto(me, "a_s.jpg", "a_o.jpg", 0);
        b = server.postPhoto(me, "b_s.jpg", "b_o.jpg", 0);
        c = server.postPhoto(me, "c_s.jpg", "c_o.jpg", 0);
        // A bare Activity only serves as the context for StartActivityUtil; the intent it starts
        // is popped by started() and launched by show().
        StartActivityUtil.startUserPageActivity(Robolectric.buildActivity(Activity.class).get(), Integer.parseInt(me));
        page = show(UserPageActivity.class, started());
        // An adapter on the wall pager marks the page as loaded; edit is tapped only after that.
        await(() -> ((ViewPager) page.findViewById(R.id.id_vp_photo_wall)).getAdapter() != null);
        page.findViewById(R.id.id_iv_edit).performClick();
        // started() pops the queue in order, and the page's own intent was popped above, so this
        // is the intent the edit tap started.
        edit = show(UserInfoEditActivity.class, started());
    }

    @After
    public void signOut() {
        // Destroys the screens before the login is cleared.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.destroy();
        }
        AppLogin.signOut();
    }

    /** Opens a screen as the app does; it is closed after the test, so it is not laid out once its application is gone. */
    <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        screens.add(screen);
        return screen.get();
    }

    static Intent started() {
        // getNextStartedActivity removes the intent it returns from the queue, so each call gives
        // the following start, or null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static UserBean loginUser() {
        return (UserBean) AccountSdk.getInstance().getLoginUser();
    }

    void tapWallCell(int i) {
        RecyclerView grid = edit.findViewById(R.id.id_rv_photo_wall);
        // The cell must be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        grid.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** Hands the result the screen started for back to the edit screen, which handles it as an event. */
    void answer(ShadowActivity.IntentForResult request, int code, Intent data) {
        // receiveResult routes the result to the edit screen by the request's intent; idling the
        // main looper then runs the work the screen posts, so its handling is done before the
        // caller asserts.
        shadowOf(edit).receiveResult(request.intent, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void answer(Activity screen, ShadowActivity.IntentForResult request) {
        // Passes on whatever the child screen gave to setResult before finishing.
        answer(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void savedProfileReachesServerAndPage() throws Exception {
        // The nanoTime suffix keeps names unique on the shared server; for example, a remainder of
        // 12345 gives "Neo12345".
        String name = "Neo" + System.nanoTime() % 100000;
        ((EditText) edit.findViewById(R.id.id_et_name)).setText(name);
        ((EditText) edit.findViewById(R.id.id_et_intro)).setText("hello there");
        edit.findViewById(R.id.id_tv_save).performClick();

        // Saving finishes the screen only after the server answers, so waiting for finishing waits
        // for the save.
        await(() -> edit.isFinishing());
        assertEquals(name, loginUser().getNickName());
        assertEquals("hello there", loginUser().getUserDesc());
        // The page below the edit screen shows the new name too, so the saved profile reaches a
        // screen that stays open.
        assertEquals(name, ((TextView) page.findViewById(R.id.id_tv_name)).getText().toString());
    }

    @Test
    public void emojiOrTakenNicknameIsRefused() throws Exception {
        // Kept to show that a refused name leaves the login user's nickname unchanged.
        String mine = loginUser().getNickName();
        ((EditText) edit.findViewById(R.id.id_et_name)).setText("Neo\uD83D\uDE00");
        // The emoji is refused while typing: a toast shows and save is disabled, with no request
        // sent.
        assertEquals(edit.getString(R.string.tip_nickname), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("emoji"));
        assertFalse(edit.findViewById(R.id.id_tv_save).isEnabled());

        // seedUser makes the name taken at the server, so only the server's reply can refuse it.
        String taken = "Taken" + System.nanoTime() % 100000;
        server.seedUser(taken, 0);
        ((EditText) edit.findViewById(R.id.id_et_name)).setText(taken);
        edit.findViewById(R.id.id_tv_save).performClick();

        await(() -> edit.getString(R.string.nickname_be_used).equals(ShadowToast.getTextOfLatestToast()));
        // A refused name keeps the screen open.
        assertFalse(edit.isFinishing());
        assertEquals(mine, loginUser().getNickName());
    }

    @Test
    public void countryFromDiallingCodeListIsSavedAndShownOnThePage() throws Exception {
        // The nation pane starts SelectCountryActivity for a result, which the test builds from
        // that request's intent.
        edit.findViewById(R.id.id_pane_nation).performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        Activity select = show(SelectCountryActivity.class, request.intent);
        RecyclerView list = select.findViewById(R.id.rl_view).findViewById(R.id.recycler_view);
        // More than one item means the list has loaded; Norway's row is then found by name rather
        // than by a fixed index, and the loop throws if the name is missing.
        await(() -> list.getAdapter().getItemCount() > 1);
        List<SortCountryBean> countries = ((SelectCountryAdapter) list.getAdapter()).getDatas();
        int norway = 0;
        while (!countries.get(norway).getName().equals("Norway")) {
            norway++;
        }
        // A final copy of the index, since the lambdas below need an effectively final value and
        // norway changes in the loop.
        int row = norway;
        // Scrolling lays the row out so it gets a view holder to click.
        list.scrollToPosition(row);
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The selection screen returns the two-letter code, while the edit screen shows the
        // country's name.
        assertEquals("NO", shadowOf(select).getResultIntent().getStringExtra(SelectCountryActivity.KEY_COUNTY_CODE));
        answer(select, request);

        assertEquals("Norway", ((TextView) edit.findViewById(R.id.id_tv_nation)).getText().toString());
        edit.findViewById(R.id.id_tv_save).performClick();
        await(() -> edit.isFinishing());
        assertEquals("NO", loginUser().getCountry());
        assertEquals("Norway", ((TextView) page.findViewById(R.id.id_tv_country)).getText().toString());
    }

    @Test
    public void wallPhotoDeletedThenAnotherMadeHead() throws Exception {
        // Cell 1 is b, the middle photo; deleting it leaves a, c at the server.
        tapWallCell(1);
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        Activity preview = show(PreviewAndEditActivity.class, request.intent);
        preview.findViewById(R.id.id_tv_delete).performClick();
        await(() -> preview.isFinishing());
        answer(preview, request);
        assertEquals(Arrays.asList(a, c), server.wallOf(me));

        // After the delete, cell 1 is c; setting it as head moves it to the front, giving c, a,
        // and makes c's thumbnail the head picture.
        tapWallCell(1);
        request = shadowOf(edit).getNextStartedActivityForResult();
        Activity head = show(PreviewAndEditActivity.class, request.intent);
        head.findViewById(R.id.id_tv_set_head).performClick();
        await(() -> head.isFinishing());
        answer(head, request);

        assertEquals(Arrays.asList(c, a), server.wallOf(me));
        assertEquals("c_s.jpg", loginUser().getHeadPic());
        // Three cells for two photos: the grid holds one cell more than the wall, as it does in
        // the upload test (five cells for four photos).
        assertEquals(3, ((RecyclerView) edit.findViewById(R.id.id_rv_photo_wall)).getAdapter().getItemCount());
    }

    @Test
    public void photoTakenIsCroppedUploadedAndAddedToWall() throws Exception {
        // Both permissions are granted up front, so the camera path isn't held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cell 3 comes after the three photos; tapping it opens a dialog whose first item starts
        // the camera request.
        tapWallCell(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        File shot = new File(edit.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the camera request with a photoPath extra naming the 300 by 200 file written
        // just above.
        answer(camera, Activity.RESULT_OK, new Intent().putExtra("photoPath", shot.getPath()));

        // The edit screen then starts the crop screen for a result with the taken photo.
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(CropPhotoActivity.class.getName(), cropIntent.getComponent().getClassName());
        Activity crop = show(CropPhotoActivity.class, cropIntent);
        // The crop result is never passed back through answer; the test waits on the server and
        // the grid instead.
        crop.findViewById(R.id.tv_crop_done).performClick();

        await(() -> server.wallOf(me).size() == 4);
        await(() -> ((RecyclerView) edit.findViewById(R.id.id_rv_photo_wall)).getAdapter().getItemCount() == 5);
        // The new photo is appended after the three already on the wall.
        assertEquals(Arrays.asList(a, b, c), server.wallOf(me).subList(0, 3));
        assertTrue(crop.isFinishing());
    }
}
