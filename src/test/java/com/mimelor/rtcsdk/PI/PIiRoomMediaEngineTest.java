/*
 * Checks that PIiRoomMediaEngine.initialize hands the served group id and ndSelect on to PIiRoom,
 * and that a later PIiRoom.initialize is refused with -1 and leaves the first group id in place.
 */
package com.mimelor.rtcsdk.PI;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixnefen.pi_iroom.PIiRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's start sets up the media engine once, with the native libraries stood in for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PIiRoomMediaEngineTest {

    @Test
    public void initializeAtStartSetsUpTheRoomOnceAndReturns() {
        Application app = RuntimeEnvironment.getApplication();
        // the media config the backend serves: groupId, ndSelect, ports, then the video settings
        PIiRoomMediaEngine.initialize(app, "lolly", 26, 80, 81, 84, 640, 360, 500, 20, 50, 120, 10, 3000,
                20000, "http://127.0.0.1:1/con_client_cmd");

        assertEquals("lolly", PIiRoom.getGroupId());
        assertEquals(26, PIiRoom.getNdSelect());
        // A second initialize with other values must return -1 and must not replace "lolly", so
        // the room keeps the settings from the first call.
        assertEquals(-1, PIiRoom.initialize(app, "other", 1, 2, 3));
        assertEquals("lolly", PIiRoom.getGroupId());
    }
}
