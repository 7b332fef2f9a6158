/*
 * Drives a new user's CompleteUserInfoActivity after a first third-party login: pick a gallery
 * photo, crop it, fill in nickname, birthday, gender and languages, then submit. The server keeps
 * the uploaded crop as the head picture and the picked original as the poster, and the test
 * fetches both back by URL to compare them byte for byte. A second test shows that submit is
 * refused without a photo and again with a nickname already taken, leaving the account signed out.
 * Every test signs out afterwards so the next first login starts clean.
 */
package com.mimelor.lolly.user.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.login.LoginActivity;
import com.zenlenix.account.AccountSdk;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.LollyServer;

/** A new user's first login leads here: head photo picked, cropped and uploaded, then user_init. */
@RunWith(RobolectricTestRunner.class)
public class CompleteUserInfoActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @After
    public void signOut() {
        AppLogin.signOut();
    }

    /** A first Facebook login: user_self answers 2000002 and the login screen opens this screen. */
    private static CompleteUserInfoActivity open(String facebookToken) throws Exception {
        LoginActivity login = AppLogin.signIn(facebookToken);
        Intent[] next = new Intent[1];
        // Polls until the login flow starts its next activity; the one-element array hands that
        // intent out of the lambda.
        AppLogin.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(CompleteUserInfoActivity.class, next[0]).setup().get();
    }

    private static void fill(CompleteUserInfoActivity screen, String nickName) {
        ((EditText) screen.findViewById(R.id.et_complete_name)).setText(nickName);
        screen.findViewById(R.id.rl_complete_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.rl_complete_gender).performClick();
        // Item 1 of the gender list; the submitted user then has sex 2.
        chooseItem(1);
        screen.findViewById(R.id.rl_complete_language).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        ((CheckBox) languages.findViewById(R.id.cb_en)).setChecked(true);
        ((CheckBox) languages.findViewById(R.id.cb_tr)).setChecked(true);
        // With cb_en and cb_tr checked, the saved user's language array comes back as {1, 4}.
        languages.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    private static void chooseItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    /** Picks a photo from the gallery and crops it; returns the crop the upload sent. */
    private static File pickHeadPhoto(CompleteUserInfoActivity screen) throws Exception {
        File picked = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 320 by 240 bitmap written as PNG is the file the gallery result points at, and
            // later the expected poster bytes.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_head_pic).performClick();
        // Item 1 of the chooser leads to ACTION_PICK, as the next assertion checks.
        chooseItem(1);
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // The pick result is delivered by hand with request code 324 and the file's URI, as the
        // gallery would return it.
        screen.onActivityResult(324, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The screen answers the pick by starting CropPhotoActivity, which is built from that
        // intent.
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        crop.findViewById(R.id.tv_crop_done).performClick();
        AppLogin.await(() -> crop.isFinishing());
        // The crop's result carries the cropped file's path under localCropPath; that is the file
        // the upload must match.
        return new File(shadowOf(crop).getResultIntent().getStringExtra("localCropPath"));
    }

    @Test
    public void newUserCompletesTheProfileWithAnUploadedHeadPhoto() throws Exception {
        CompleteUserInfoActivity screen = open("fb-zoe");
        File crop = pickHeadPhoto(screen);
        fill(screen, "Zoe");
        screen.findViewById(R.id.btn_complete_submit).performClick();
        // Submit completes asynchronously, so the wait ends when the screen finishes.
        AppLogin.await(() -> screen.isFinishing());

        UserBean zoe = AccountSdk.getInstance().getLoginUser();
        assertEquals("Zoe", zoe.getNickName());
        assertEquals(2, zoe.getSex());
        assertArrayEquals(new int[]{1, 4}, zoe.getLanguage());
        try (InputStream served = new URL(zoe.getHeadPic()).openStream()) {
            // The served head picture must equal the cropped file byte for byte.
            assertArrayEquals(Files.readAllBytes(crop.toPath()), served.readAllBytes());
        }
        try (InputStream served = new URL(zoe.getPosterPic()).openStream()) {
            // The poster must be the uncropped picked file.
            assertArrayEquals(Files.readAllBytes(new File(screen.getCacheDir(), "picked.png").toPath()), served.readAllBytes());
        }
    }

    @Test
    public void photoComesFirstAndTheNicknameMustBeFree() throws Exception {
        // Seeded first so the nickname is already taken when this user submits.
        server.seedUser("Yan", 0);
        CompleteUserInfoActivity screen = open("fb-yan");
        fill(screen, "Yan");

        screen.findViewById(R.id.btn_complete_submit).performClick();
        // The first submit, made without a photo, is refused with the photo message.
        assertEquals(screen.getString(R.string.complete_photo_upload), ShadowToast.getTextOfLatestToast());
        pickHeadPhoto(screen);
        screen.findViewById(R.id.btn_complete_submit).performClick();
        // The nickname check answers asynchronously from the server.
        AppLogin.await(() -> screen.getString(R.string.complete_nickname_exist).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        // The rejected profile leaves the screen open and the account not signed in.
        assertFalse(AccountSdk.getInstance().isLogin());
    }
}
