/*
 * Runs the app under Robolectric as a device would and records each screen it reaches. startServer
 * brings up the backend for the whole class before start runs. start builds the launcher activity,
 * then advances the main looper one simulated second at a time for ten seconds, and after each
 * second takes whichever activity the app asked to start next. show builds and displays each such
 * activity, gathers its visible texts through collectTexts and writes a PNG of its window,
 * numbered in the order the screens appeared.
 */
package com.mimelor.lolly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.LollyServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): Robolectric hosts the app as a phone would. The backend stand-in
 * runs on loopback and the nav and IP look-up settings point at it; Robolectric creates MyApplication from the
 * manifest, then this host launches the launcher activity and every activity the app starts, lets
 * time pass, and prints each screen's activity and texts, with a picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Shared by the class and set once before any test; nothing here stops it, so it stays up for
     * the whole run.
     */
    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The launcher intent gives the first screen. Later screens come from
        // getNextStartedActivity, which yields null when nothing new was started, so a second with
        // no launch shows nothing.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int shown = 0;
        // Ten one-second steps bound the run. If two activities start in the same second, the
        // second one is taken on the next step, and a launch picked up in the last step is never
        // shown.
        for (int second = 0; second < 10; second++) {
            if (next != null) {
                // The counter is raised before the call, so screens are numbered from 1.
                show(next, ++shown);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    static Activity show(Intent intent, int number) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives the activity through its start-up lifecycle and visible attaches its
        // window, so the decor view is measured and laid out before its size is read below.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + number + ": " + type.getName() + " " + texts);
        // The NATIVE graphics mode on the class makes this draw real pixels; a view that was never
        // laid out would give a zero width or height, which createBitmap rejects.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // For example, screen 3 of class HomeActivity is written to
        // target/screens/3-HomeActivity.png.
        File file = new File("target/screens/" + number + "-" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /**
     * Depth-first walk that appends texts in layout order. A view that is not VISIBLE is skipped
     * together with all its children, and empty TextViews are left out; subclasses such as buttons
     * and edit fields count as TextViews.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
