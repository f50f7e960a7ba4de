/*
 * Robolectric tests of PostDataService, which drains the DatabaseAdapter queue of "<~>"-joined
 * records into sheets and an SMS gateway served by StandInServer. `setUp` signs in, stores a sheet
 * id for visitor, call-log and attendance records, opens the queue and starts the server, and
 * `tearDown` stops it. The tests cover routing and column layout for each record type, sending SMS
 * and dropping stale ones, stopping on a malformed record, retrying while the server is down, and
 * the licence check after enough requests. The service is started and awaited with the shared
 * Uploads helpers `startService`, `drain` and `waitFor`.
 */
package tech.dravalin.societyapp.Services;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;
import tech.dravalin.societyapp.Activity.DashboardActivity;
import tech.dravalin.societyapp.Activity.SettingActivity;
import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.SharedPref;
import tech.dravalin.societyapp.helper.Utility;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.dravalin.societyapp.Uploads.EMAIL;
import static tech.dravalin.societyapp.Uploads.T;
import static tech.dravalin.societyapp.Uploads.drain;
import static tech.dravalin.societyapp.Uploads.sheetDate;
import static tech.dravalin.societyapp.Uploads.signIn;
import static tech.dravalin.societyapp.Uploads.startService;
import static tech.dravalin.societyapp.Uploads.waitFor;

@RunWith(RobolectricTestRunner.class)
public class PostDataServiceTest {
    /**
     * A well-formed CALL record with six fields, keyed by T.
     */
    private static final String CALL = "CALL<~>" + T + "<~>A-101<~>Mehta<~>9000000001<~>" + EMAIL;
    private Application app;
    private SharedPref sharedPref;
    private DatabaseAdapter queue;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        signIn(app);
        sharedPref = new SharedPref(app);
        sharedPref.set_SOC_VISITOR_LOG("visitor-sheet");
        sharedPref.set_SOC_CALL_LOG_SHEET_ID("call-sheet");
        sharedPref.set_SOC_ATTENDANCE_INFO("attendance-sheet");
        queue = new DatabaseAdapter(app);
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PostDataService start() {
        return startService(new Intent(app, PostDataService.class));
    }

    /**
     * Counts Volley NetworkDispatcher threads alive in the JVM; the SMS test compares this with a
     * count taken before the service starts, so threads from other tests don't matter.
     */
    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof NetworkDispatcher)
                count++;
        return count;
    }

    @Test
    public void drainsQueueOldestFirstIntoEachRecordsSheet() throws Exception {
        // Records are inserted newest key first (T + 3 down to T); the sheet order below, Ravi at
        // T + 2 before Sita at T + 3, shows the service sends by key, oldest first, not by
        // insertion order.
        queue.insertData(T + 3, "VISITOR<~>" + (T + 3) + "<~>Sita<~>9000000008<~>Not Available<~>Thane<~>Late night entry<~>Other<~>B-202<~>" + EMAIL);
        queue.insertData(T + 2, "VISITOR<~>" + (T + 2) + "<~>Ravi<~>9000000009<~>MH01AB1234<~>Pune<~>Visitor<~>Delivery<~>A-101<~>" + EMAIL);
        queue.insertData(T + 1, "ATTENDANCE<~>" + (T + 1) + "<~>Ramu<~>in<~>" + EMAIL);
        queue.insertData(T, CALL);

        PostDataService service = start();
        // The service runs in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        drain(service);

        assertNull(queue.getStringData());
        // A visitor sheet row puts the flat second, after the date taken from the timestamp, then
        // name, phone, vehicle, address, entry type, purpose and account.
        assertEquals(asList(
                asList(sheetDate(T + 2), "A-101", "Ravi", "9000000009", "MH01AB1234", "Pune", "Visitor", "Delivery", EMAIL),
                asList(sheetDate(T + 3), "B-202", "Sita", "9000000008", "Not Available", "Thane", "Late night entry", "Other", EMAIL)),
                server.rows("visitor-sheet"));
        // A call sheet row is date, flat, owner, number and account; an attendance row is date,
        // status, name and account, so the status moves ahead of the name.
        assertEquals(asList(asList(sheetDate(T), "A-101", "Mehta", "9000000001", EMAIL)), server.rows("call-sheet"));
        assertEquals(asList(asList(sheetDate(T + 1), "in", "Ramu", EMAIL)), server.rows("attendance-sheet"));
    }

    @Test
    public void smsGoesToGatewayAndOneOlderThanAnHourIsDropped() throws Exception {
        // Taken before the service starts, so after `onDestroy` an equal count shows the service's
        // request queue threads have ended.
        final int threads = volleyThreads();
        // The SMS key is a URL template whose two %s receive the number and the message; it points
        // at the server's port.
        sharedPref.setSmsApiKey("https://localhost:" + StandInServer.port() + "/sms?mobiles=%s&message=%s");
        long now = System.currentTimeMillis();
        // 3,600,000 + 60,000 ms puts `old` one hour and one minute back, past the one-hour cutoff,
        // so it is dropped unsent but still leaves the queue.
        long old = now - 3600000 - 60000;
        queue.insertData(old, "SMS<~>" + old + "<~>9000000001<~>Old+visit");
        queue.insertData(now, "SMS<~>" + now + "<~>9000000003<~>Ravi+has+come+to+visit+flat+A-101");

        PostDataService service = start();
        drain(service);
        // Android destroys the service once it has stopped itself; its request queue stops too
        service.onDestroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return volleyThreads() == threads;
            }
        });

        assertNull(queue.getStringData());
        List<Map<String, String>> sms = server.sms();
        assertEquals(1, sms.size());
        assertEquals("9000000003", sms.get(0).get("mobiles"));
        // The '+' signs arrive as spaces, and the service appends "\nAt:" with the record's
        // timestamp formatted by `Utility.getDate`.
        assertEquals("Ravi has come to visit flat A-101\nAt:" + Utility.getDate(now), sms.get(0).get("message"));
    }

    @Test
    public void recordWithTooFewFieldsStopsTheServiceSoALaterStartRunsAgain() throws Exception {
        // A CALL record with only two of its six fields.
        queue.insertData(T, "CALL<~>" + T);
        final PostDataService service = start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        // The static running flag is cleared, so a later start processes the queue again.
        assertFalse(PostDataService.isServiceRunning);
    }

    @Test
    public void rowStaysQueuedWhileStandInIsDownAndIsTriedAgain() throws Exception {
        // The server is stopped before the service starts, so every request fails.
        server.stop();
        queue.insertData(T, CALL);

        PostDataService service = start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least two entries under the "onCancelled" tag mean at least two failed
                // attempts; the row is still queued and the service has not stopped itself.
                return ShadowLog.getLogsForTag("onCancelled").size() >= 2;
            }
        });
        assertEquals("'" + CALL + "'", queue.getStringData());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The same running service, with no new start, uploads the row once the server is back.
        server = StandInServer.start();
        drain(service);
        assertNull(queue.getStringData());
        assertEquals(1, server.rows("call-sheet").size());
    }

    @Test
    public void licenceCheckDueAfter50RequestsIsRefusedAndDashboardOpensSettings() throws Exception {
        // With the licence already checked and the request count at 51, past 50, the next run
        // makes a licence check, which is refused.
        sharedPref.setLicenceChecked(true);
        sharedPref.setRequestCount(51);
        queue.insertData(T, CALL);
        assertTrue(sharedPref.isAccessAllowed());

        drain(start());

        // The refusal turns access off and resets the request count to 0.
        assertFalse(sharedPref.isAccessAllowed());
        assertEquals(0, sharedPref.getRequestCount());
        // The dashboard, opened with access off, starts SettingActivity, and that screen, built
        // from the same intent, reports access not allowed.
        Intent next = shadowOf(Robolectric.buildActivity(DashboardActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        assertTrue(((TextView) settings.findViewById(R.id.tv_access)).getText().toString().startsWith("Access not allowed"));
    }
}
