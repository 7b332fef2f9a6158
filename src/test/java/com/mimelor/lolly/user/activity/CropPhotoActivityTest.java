/*
 * Checks that the crop screen, started with an origin image path, no upload and a fee asked,
 * returns its result to the caller. It writes a wide PNG to the cache, starts the screen with
 * those extras, types a price and taps done. It then reads the result intent's origin path, price
 * and crop file, and measures the crop file.
 */
package com.mimelor.lolly.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.mimelor.lolly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropPhotoActivityTest {

    /**
     * A chat photo (no upload, fee asked) comes back as ChatActivity reads request 333: the
     * original path, a square crop file and the price typed in.
     */
    @Test
    public void cropHandsBackOriginSquareCropAndPrice() throws Exception {
        // The screen reads the source by path, so the file must exist on disk before the screen is
        // built; the application's cache dir is writable in Robolectric.
        File origin = new File(RuntimeEnvironment.getApplication().getCacheDir(), "origin.png");
        try (FileOutputStream out = new FileOutputStream(origin)) {
            // A 400 by 300 image is wider than tall, so a square whose side is the shorter edge
            // comes out 300 by 300, which the last two assertions check.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropPhotoActivity.class)
                .putExtra("localOriginPath", origin.getAbsolutePath())
                .putExtra("needUpload", false)
                .putExtra("needSetFee", true)
                .putExtra("isMass", false);
        // setup() runs create, start and resume, and visible() attaches the window so the views
        // below can be found and clicked.
        Activity activity = Robolectric.buildActivity(CropPhotoActivity.class, intent).setup().visible().get();

        ((EditText) activity.findViewById(R.id.et_crop_price)).setText("15");
        activity.findViewById(R.id.tv_crop_done).performClick();

        // Done must both set RESULT_OK and finish; the shadow keeps the result code and intent for
        // reading after finish.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(origin.getAbsolutePath(), result.getStringExtra("localOriginPath"));
        assertEquals(15, result.getIntExtra("price", 0));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
        // outHeight without loading pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getStringExtra("localCropPath"), bounds);
        assertEquals(300, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }
}
