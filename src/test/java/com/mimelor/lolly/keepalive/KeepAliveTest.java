/*
 * Robolectric tests of the keep-alive pair. KeepAliveService is a foreground service started after
 * login that the server sees reporting the user alive. KeepAliveJobService is a watchdog that
 * schedules job 11111 and starts KeepAliveService when a job runs. signInAndStart waits for the
 * account SDK's login URL, signs in, waits for the IM connection, then takes the recorded service
 * intent and builds the service from it, since Robolectric records started services without
 * running them. The service field links that helper to tearDown, which unregisters the service as
 * a message listener and signs out after each test.
 */
package com.mimelor.lolly.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.rongcloud.RongCloudService;
import com.zenlenix.account.AccountSdk;

import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;

import backend.LollyServer;

/** Keep-alive: the foreground service started after login reports to the server and answers its alive checks. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    static LollyServer server;
    /**
     * Set by signInAndStart and null in tests that never call it, so tearDown skips the unregister
     * for them.
     */
    private KeepAliveService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @After
    public void tearDown() {
        if (service != null) {
            RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(service);
        }
        AppLogin.signOut();
    }

    /** Signs the user in once the app holds its nav map, and starts the service the app asked for after login. */
    private void signInAndStart(String userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLogin.await(() -> !AccountSdk.getInstance().getAccountUrl().getLoginThirdUrl().isEmpty());
        AppLogin.signOut();
        AppLogin.signIn(server, userId);
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.ordinal());
        // A one-element array lets the lambda store the intent it found, since a captured local
        // must be effectively final.
        Intent[] started = new Intent[1];
        // Each poll removes one recorded intent, so other started services are skipped until
        // KeepAliveService's intent comes up.
        AppLogin.await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && KeepAliveService.class.getName().equals(started[0].getComponent().getClassName()));
        // A fresh process: the service's thread starts before its first start command sets its id.
        ReflectionHelpers.setStaticField(KeepAliveService.class, "currentStartId", 0);
        // Flags are 0 and startId is 1.
        service = Robolectric.buildService(KeepAliveService.class, started[0]).create().startCommand(0, 1).get();
        // A foreground notification needs an icon and a channel that exists.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown.getSmallIcon());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void afterLoginTheForegroundServiceReportsTheUserAliveAndTheWatchdogIsScheduled() throws Exception {
        String userId = server.seedUser("Keeper", 0);
        signInAndStart(userId);
        // The alive report reaches the server asynchronously, so the test waits for a timestamp.
        AppLogin.await(() -> server.lastAliveOf(userId) > 0);

        Application app = RuntimeEnvironment.getApplication();
        // signInAndStart already removed the intents up to KeepAliveService's, so the next one
        // recorded is the watchdog's.
        Intent watchdog = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveJobService.class.getName(), watchdog.getComponent().getClassName());
        // A fresh process: no job has run in it yet.
        ReflectionHelpers.setStaticField(KeepAliveJobService.class, "mKeepAliveJobService", null);
        Robolectric.buildService(KeepAliveJobService.class, watchdog).create().startCommand(0, 1);
        // The watchdog's start command must leave job 11111 pending.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(11111));
    }

    @Test
    public void aDestroyedServiceEndsItsThreadAndStopsListening() throws Exception {
        signInAndStart(server.seedUser("Leaver", 0));
        // The thread is taken before onDestroy. join is bounded at five seconds, and isAlive then
        // shows whether the thread ended or the wait merely timed out.
        Thread thread = ReflectionHelpers.getField(service, "mThread");
        service.onDestroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
        Collection<?> listeners = ReflectionHelpers.getField(RongCloudService.getRongCloudService(), "receiveListeners");
        assertFalse(listeners.contains(service));
    }

    @Test
    public void aHostAnswersEachAliveCheckMeantForIt() throws Exception {
        String hostId = server.seedHost("Anchor", 10);
        signInAndStart(hostId);
        AppLogin.await(() -> server.lastAliveOf(hostId) > 0);

        String other = server.seedHost("Elsewhere", 10);
        // Two rounds show that every check is answered, not just the first; before is read anew
        // each round, so each check must raise the timestamp.
        for (int i = 0; i < 2; i++) {
            long before = server.lastAliveOf(hostId);
            server.checkHostAlive(hostId);
            server.checkHostAlive(other);
            AppLogin.await(() -> server.lastAliveOf(hostId) > before);
        }
        // The check for another host is not answered.
        assertEquals(0, server.lastAliveOf(other));
    }

    @Test
    public void theWatchdogSchedulesItsJobAndRestartsTheServiceWhenItRuns() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Built with no intent, so the start command alone must schedule the job.
        KeepAliveJobService watchdog = Robolectric.buildService(KeepAliveJobService.class).create().startCommand(0, 1).get();
        JobInfo job = scheduler.getPendingJob(11111);
        assertTrue(job.isPersisted() && job.isPeriodic());
        // Clearing the jobs and draining the recorded intents means the loop below sees only what
        // onStartJob itself schedules and starts.
        scheduler.cancelAll();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        // A run under another id cancels that job and puts back 11111; each run restarts the service.
        for (int id : new int[]{7, 11111}) {
            // Only the job id is set. Returning false tells JobScheduler the job needs no more
            // time.
            assertFalse(watchdog.onStartJob(new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null)));
            assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // After either id, exactly one job is pending, and it is 11111.
            assertEquals(1, scheduler.getAllPendingJobs().size());
            assertEquals(11111, scheduler.getAllPendingJobs().get(0).getId());
        }
    }
}
