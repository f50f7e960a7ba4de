/*
 * Robolectric tests of saving a visitor in VisitorActivity, opened with the very intents
 * NumberActivity starts, so the extras match what that screen sends. A filled form writes a
 * visitor row, queues a VISITOR record and, when backend SMS is allowed, an SMS record, then
 * starts PostDataService and finishes; a blank name saves nothing and keeps the screen open. The
 * tests share the app's SharedPref and DatabaseAdapter, and `fromNumbers` and `save` chain the two
 * screens.
 */
package tech.dravalin.societyapp.Activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.SharedPref;
import tech.dravalin.societyapp.model.Visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorActivityTest {
    private final SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
    private final DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());

    /** The intent the flat's screen starts: its add menu, or its late-night card. */
    private static Intent fromNumbers(boolean late) {
        // Opens flat A-101's screen in its normal state and returns the intent it started, so
        // flat, SMS number and late-entry flag come from that screen.
        NumberActivity numbers = NumberActivityTest.open(NumberActivityTest.flatIntent("Not Available", "n"));
        if (late)
            numbers.findViewById(R.id.card_view3).performClick();
        else
            shadowOf(numbers).clickMenuItem(R.id.action_add);
        return shadowOf(numbers).getNextStartedActivity();
    }

    /**
     * Fills only the name and clicks save; the activity is returned so toasts, started services
     * and finishing can be checked.
     */
    private static VisitorActivity save(Intent intent, String name) {
        VisitorActivity activity = Robolectric.buildActivity(VisitorActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        activity.findViewById(R.id.bt_save).performClick();
        return activity;
    }

    @Test
    public void addingVisitorLogsItQueuesItAndTellsTheFlat() {
        // The stored email becomes the record's last field, and allowing backend SMS adds the SMS
        // record.
        sharedPref.setEmail("gate@example.com");
        sharedPref.setIsBackendSMSAllowed(true);
        VisitorActivity activity = Robolectric.buildActivity(VisitorActivity.class, fromNumbers(false)).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("Ravi");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("9800000000");
        ((EditText) activity.findViewById(R.id.et_vehicle)).setText("MH01AB1234");
        ((EditText) activity.findViewById(R.id.et_address)).setText("Pune");
        ((Spinner) activity.findViewById(R.id.sp_purpose)).setSelection(1);
        activity.findViewById(R.id.bt_save).performClick();

        List<Visitor> visitors = db.getAllVisitorData();
        assertEquals(1, visitors.size());
        // The visitor's timestamp is the VISITOR record's key and second field; the SMS record
        // uses the next value, e.g. 1000 and 1001, so the two entries never share a key.
        String ts = visitors.get(0).getTimestamp();
        List<String> queue = db.getAllStringData();
        assertEquals("'VISITOR<~>" + ts + "<~>Ravi<~>9800000000<~>MH01AB1234<~>Pune<~>Visitor<~>Family/Friends<~>A-101<~>gate@example.com'", queue.get(0));
        // Spaces in the message are replaced by '+', and the SMS goes to the flat's SMS number
        // carried in the intent.
        assertEquals("'SMS<~>" + (Long.parseLong(ts) + 1) + "<~>9000000003<~>Ravi+has+come+to+visit+flat+A-101'", queue.get(1));
        assertEquals(PostDataService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Deleting by the visitor's timestamp removes only the VISITOR record; the SMS record
        // under ts + 1 stays.
        db.deleteData(ts);
        assertEquals(1, db.getAllStringData().size());
    }

    @Test
    public void emptyNameSavesNothing() {
        // A name of one space counts as empty, so the name is trimmed before it is checked.
        VisitorActivity activity = save(fromNumbers(false), " ");
        assertEquals("Enter the visitor's name", ShadowToast.getTextOfLatestToast());
        // With nothing stored, both reads return null rather than an empty list.
        assertNull(db.getAllVisitorData());
        assertNull(db.getStringData());
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void smsRecordOnlyWhenAllowedAndTheFlatHasAnSmsNumber() {
        // This first save happens before backend SMS is allowed, so it queues no SMS record.
        save(fromNumbers(false), "Ravi");
        sharedPref.setIsBackendSMSAllowed(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second save comes through the late-night card with SMS allowed.
        save(fromNumbers(true), "Sunil");

        List<String> queue = db.getAllStringData();
        // Exactly two records, both VISITOR: neither save added an SMS record, and the late-night
        // one carries the type "Late night entry" instead of "Visitor".
        assertEquals(2, queue.size());
        assertTrue(queue.get(0).startsWith("'VISITOR<~>") && queue.get(0).contains("<~>Visitor<~>"));
        assertTrue(queue.get(1).startsWith("'VISITOR<~>") && queue.get(1).contains("<~>Late night entry<~>"));
    }
}
