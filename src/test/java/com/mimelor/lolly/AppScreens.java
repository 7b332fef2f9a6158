package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mimelor.lolly.home.activity.HomeActivity;
import com.selledor.administrator.feinnorecyclerview.base.MultiUiBaseView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test helper: opens screens as the user reaches them and reads what lists show. */
public final class AppScreens {

    private AppScreens() {
    }

    /** The home screen with its mine tab tapped. */
    public static HomeActivity mineTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(R.id.tv_home_mine).performClick();
        AppLogin.await(() -> home.findViewById(R.id.tv_mine_uid) != null);
        return home;
    }

    /** Builds the activity the app started last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The text of view id in each row the list shows. */
    public static String rows(RecyclerView list, int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** The state a multi-state view shows: Content, Empty, Error, Load or Nonet ("" while none). */
    public static String state(MultiUiBaseView view) throws Exception {
        for (String name : new String[]{"Content", "Empty", "Error", "Load", "Nonet"}) {
            Field field = MultiUiBaseView.class.getDeclaredField("mView" + name);
            field.setAccessible(true);
            View shown = (View) field.get(view);
            if (shown != null && shown.getVisibility() == View.VISIBLE) {
                return name;
            }
        }
        return "";
    }

    /** Waits until the multi-state view with the given id has left its loading state; returns that state. */
    public static String loaded(Activity activity, int id) throws Exception {
        MultiUiBaseView view = activity.findViewById(id);
        AppLogin.await(() -> !state(view).matches("Load|"));
        return state(view);
    }
}
