/*
 * Tests UserWindowManager together with WindowContainer and UserWindowHelper on plain Views. Each
 * view carries its UserWindow in its tag, the manager hands out windows in join order and keeps a
 * user waiting when none is free, and every add, remove and move goes to the listener, whose calls
 * the test records as text.
 */
package com.ixnefen.pi_iroom.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Users get the layout's windows in turn, the views follow their windows, and each change is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserWindowManagerTest {
    /**
     * The listener's calls in order, one line each; a move line gives the uid and the size of the
     * target window.
     */
    private final List<String> told = new ArrayList<>();
    private UserWindowManager manager;
    private WindowContainer container;

    @Before
    public void setUp() {
        manager = new UserWindowManager(new UserWindowUpdateListener() {
            public void onWindowAdded(UserWindow window) {
                told.add("added " + window.getUid());
            }

            public void onWindowRemoved(UserWindow window) {
                told.add("removed " + window.getUid());
            }

            public void onWindowMoved(UserWindow from, UserWindow to) {
                told.add("moved " + to.getUid() + " to " + to.getWidth() + "x" + to.getHeight());
            }
        });
        // Of the windows set below, the second ends up as layout params 360x640 with top margin 20
        // and left margin 700, as the switch test reads back; a -1 size is MATCH_PARENT in Android
        // layout params.
        container = new WindowContainer(RuntimeEnvironment.getApplication(), manager, null);
        // as the call screen sets it up: the main window fills the screen, a small one at the side
        manager.setWindows(Arrays.asList(new UserWindow(0, 0, -1, -1, 0),
                new UserWindow(20, 700, 360, 640, 1)), container);
    }

    /** Adds a view for the user as the players and the preview do. */
    private View join(String uid) {
        // acquireWindow picks the user's window first, the view is then tagged with it and added,
        // and only after that is the window bound.
        UserWindow window = manager.acquireWindow(uid, false);
        View view = new View(RuntimeEnvironment.getApplication());
        view.setTag(window);
        container.addView(view);
        manager.bindWindow(window);
        return view;
    }

    @Test
    public void firstUserGetsTheMainWindowAndSwitchingSwapsTheViews() {
        View me = join("me");
        View peer = join("peer");
        assertTrue(manager.isMainWindow("me"));
        assertEquals(360, peer.getLayoutParams().width);

        UserWindowHelper.switchMainWindow(manager, container, "me", null, "peer");

        assertTrue(manager.isMainWindow("peer"));
        FrameLayout.LayoutParams small = (FrameLayout.LayoutParams) me.getLayoutParams();
        // After the switch the two views have traded layout params: the first user's view now has
        // the small window's size and margins.
        assertEquals(Arrays.asList(360, 640, 20, 700), Arrays.asList(small.width, small.height, small.topMargin, small.leftMargin));
        assertEquals(-1, peer.getLayoutParams().width);
        // the small window is drawn above the main one
        assertEquals(me, container.getChildAt(container.getChildCount() - 1));
        assertEquals("me", manager.nextMainUid());
        assertEquals("[added me, added peer, moved me to 360x640, moved peer to -1x-1]", told.toString());
    }

    @Test
    public void aUserWithoutAFreeWindowWaitsHiddenAndTakesTheNextFreedOne() {
        join("me");
        View second = join("second");
        View third = join("third");
        assertFalse(manager.isWindowAssigned("third"));
        // With both windows taken, the third user's view gets width 0 and its uid is held as the
        // spare.
        assertEquals(0, third.getLayoutParams().width);
        assertEquals("third", manager.getSpareWindowName());

        container.removeView(second);
        manager.releaseWindow(manager.findWindow("second"));
        // Passing the spare's uid to updateWindow moves the waiting user into the window just
        // released.
        UserWindowHelper.updateWindow(manager, container, "me", null, manager.getSpareWindowName());

        assertTrue(manager.isWindowAssigned("third"));
        assertEquals(360, third.getLayoutParams().width);
        // The third user was announced as added on joining even without a window; getting a window
        // later is reported as a move.
        assertEquals("[added me, added second, added third, removed second, moved third to 360x640]", told.toString());
    }
}
