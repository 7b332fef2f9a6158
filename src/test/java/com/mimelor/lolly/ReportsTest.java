/*
 * Checks three start-up reports against a LollyServer shared by all tests: the crash handler
 * installed at start, the signalling log files written under MESSAGES only while external storage
 * is mounted, and the media log upload the server asks for. setUp seeds twelve old log files
 * before the app starts so the start-up pruning can be observed. deleteSdcard both clears
 * leftovers before that seeding and removes the tree after the class. Each test ends signed out
 * through logOut, so a test that needs a session signs in itself.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rtcsdk.CallManager;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.LollyServer;

/** Crash reporting, the signalling log on the sdcard and the media log upload, as the app sets them up at start. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Directory of the signalling logs; setUp fills it and the assertions read every file in it.
     */
    static final File MESSAGES = new File("/sdcard/lolly/messages");
    static LollyServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        server = AppScreens.startServer();
        // Twelve logs of earlier runs, named by their start millis, before the app starts.
        deleteSdcard();
        // deleteSdcard runs first so files left by another run cannot change the count of nine
        // checked later.
        MESSAGES.mkdirs();
        // Creates empty files named 1001 through 1012; being empty, they add no lines to logLines.
        for (int i = 1; i <= 12; i++) {
            new File(MESSAGES, String.valueOf(1000 + i)).createNewFile();
        }
    }

    @AfterClass
    public static void deleteSdcard() {
        // Walks upward from MESSAGES, deleting the plain files of each directory and then the
        // directory itself, and stops at the first directory that no longer exists or at the root;
        // a directory still holding a subdirectory is not removed, yet the walk goes on to its
        // parent.
        for (File dir = MESSAGES; dir.exists() && dir.getParentFile() != null; dir = dir.getParentFile()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a readable directory, and the empty
            // array keeps the loop going then.
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
            dir.delete();
        }
    }

    @After
    public void logOut() {
        AppLogin.signOut();
    }

    @Test
    public void crashReportingIsSetUpAtStart() {
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
    }

    /** Lines of all signalling logs. */
    private static List<String> logLines() throws Exception {
        List<String> lines = new ArrayList<>();
        // Reads every file in the directory, the kept old logs included, in the order listFiles
        // gives.
        for (File file : MESSAGES.listFiles()) {
            lines.addAll(Files.readAllLines(file.toPath()));
        }
        lines.removeIf(String::isEmpty);
        return lines;
    }

    /** The far side dials the host and cancels; returns once the app has handled the cancel. */
    private static void dialAndCancel(String caller, String hostId) throws Exception {
        int callId = server.dial(caller, hostId);
        server.cancelCall(callId);
        // The trailing comma keeps call 12 from matching a log line of call 123.
        AppLogin.await(() -> ShadowLog.getLogsForTag(CallManager.class.getName()).stream()
                .anyMatch(l -> l.msg.startsWith("on cancelled:" + callId + ",")));
    }

    @Test
    public void signallingMessagesOfACallAreLoggedWhileTheSdcardIsMounted() throws Exception {
        // At start the app keeps the nine newest logs of earlier runs.
        AppLogin.await(() -> MESSAGES.list().length == 9);
        // Of 1001 to 1012 the nine newest are 1004 to 1012, so both the oldest kept file and the
        // newest must remain.
        assertTrue(Arrays.asList(MESSAGES.list()).containsAll(Arrays.asList("1004", "1012")));

        // Signs in again as a seeded host and waits for the IM connection, over which the call's
        // signalling messages arrive.
        AppLogin.signOut();
        String hostId = server.seedHost("Logged", 10);
        AppLogin.signIn(server, hostId);
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.ordinal());
        String caller = server.seedUser("Caller", 100);

        // With storage removed, a whole dial and cancel leaves every log file empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        dialAndCancel(caller, hostId);
        assertTrue(logLines().isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialAndCancel(caller, hostId);
        // Once storage is mounted, the same dial and cancel write two non-empty lines, checked in
        // order below.
        assertEquals(2, logLines().size());
        assertTrue(logLines().get(0).contains("LOLLY:100004"));
        assertTrue(logLines().get(1).contains("\"name\":\"100006\""));
    }

    @Test
    public void theMediaLogUploadAskedForByTheServerIsRefusedByItsCoopIdCheck() throws Exception {
        // Places a media log under external storage so there is a file whose survival can be
        // checked.
        File log = new File(Environment.getExternalStorageDirectory(), "powerinfo/media.log");
        log.getParentFile().mkdirs();
        log.createNewFile();
        String userId = server.seedUser("Uploader", 0);
        server.requestVideoLog(userId);

        // after login the app asks the server (user_up_vlog) whether its media log is wanted
        AppLogin.signIn(server, userId);
        // Waits until the media engine logs the upload result 2.
        AppLogin.await(() -> ShadowLog.getLogsForTag("PIiRoommediaEngine").stream()
                .anyMatch(l -> l.msg.equals("log upload result:" + 2)));
        // One upload for the one request; the refused upload keeps the logs.
        assertEquals(1, ShadowLog.getLogsForTag("PIiRoommediaEngine").stream().filter(l -> l.msg.equals("log upload")).count());
        assertTrue(log.exists());
    }
}
