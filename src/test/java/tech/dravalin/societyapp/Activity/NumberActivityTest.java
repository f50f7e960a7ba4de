/*
 * Robolectric tests that open NumberActivity with a flat's intent extras and check the screen: the
 * title, card colours and enabled states, what a card tap queues and dials, the permission request
 * when calls are denied, menu navigation, and call-log clean-up after a call placed from the app.
 * The intent helpers `flatIntent` and `open` are static so VisitorActivityTest can build the same
 * screen. Call-log rows go through the nested provider, which must be registered under
 * `CallLog.AUTHORITY` before `addCall`, `calls` or a clean-up is checked. Each test shares the
 * application, its SharedPref and the CALL_PHONE grant from `grantCall`.
 */
package tech.dravalin.societyapp.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.PhoneCall;
import tech.dravalin.societyapp.helper.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberActivityTest {
    /** The phone's call log: rows of _id only, in an in-memory database. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Created in `onCreate` as an in-memory SQLite database, so each registered provider
         * starts with an empty table.
         */
        SQLiteDatabase db;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The table holds only the id, which is all `addCall` writes and all the assertions
            // count or compare.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY)");
            return true;
        }
        /**
         * The URI is ignored and the projection, selection, arguments and sort go straight to
         * SQLite, so every query on the authority reads this one table.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            return db.query("calls", p, s, a, null, null, order);
        }
        /**
         * Returns the incoming URI rather than a URI for the new row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            db.insert("calls", null, values);
            return uri;
        }
        /**
         * Honours the caller's selection and returns the number of rows deleted, so the app's
         * clean-up shows up as a lower `calls()` count.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return db.delete("calls", s, a); }
        /**
         * Updates are accepted but change nothing.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Wraps the same application the activities run in, so settings written here are the ones they
     * read.
     */
    private final SharedPref sharedPref = new SharedPref(app);

    /**
     * Runs before each test so card taps can dial; the permission test denies CALL_PHONE again
     * after this has run.
     */
    @Before
    public void grantCall() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /**
     * Flat A-101 always gets an owner plus primary, secondary1 and SMS numbers; the caller picks
     * `secondary2` (a number, "Not Available" or empty) and `onlySMS` ("n" or "Yes"), which are
     * the inputs that change the cards.
     */
    static Intent flatIntent(String secondary2, String onlySMS) {
        return new Intent(RuntimeEnvironment.getApplication(), NumberActivity.class)
                .putExtra("flat", "A-101").putExtra("owner", "Mehta")
                .putExtra("primary", "9000000001").putExtra("secondary1", "9000000002")
                .putExtra("secondary2", secondary2).putExtra("phoneSMS", "9000000003")
                .putExtra("onlySMS", onlySMS);
    }

    /**
     * `setup()` runs create, start and resume, so views and the options menu exist when this
     * returns.
     */
    static NumberActivity open(Intent intent) {
        return Robolectric.buildActivity(NumberActivity.class, intent).setup().get();
    }

    /**
     * Reads the card's default background colour as an int, so it can be compared with `Color`
     * constants or a resolved colour resource.
     */
    private static int colour(Activity activity, int id) {
        return ((CardView) activity.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Goes through the content resolver, so it reaches CallLogProvider only once that provider is
     * registered; the id is the row's primary key.
     */
    private void addCall(int id) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls._ID, id);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private int calls() {
        try (Cursor cursor = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Changes the shadowed telephony call state, then idles the main looper so any work the change
     * posts runs before the next assertion.
     */
    private void setCallState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardsShowTheFlatsNumbers() {
        // The ordinary case: with secondary2 "Not Available" and onlySMS "n", the two numbered
        // cards are green, the missing number's card is grey and disabled, and the late-night card
        // is shown.
        NumberActivity activity = open(flatIntent("Not Available", "n"));
        int green = app.getResources().getColor(R.color.bg_green);
        assertEquals("Tap to call", activity.getTitle().toString());
        assertEquals(green, colour(activity, R.id.card_view));
        assertEquals(green, colour(activity, R.id.card_view1));
        assertEquals(Color.GRAY, colour(activity, R.id.card_view2));
        assertFalse(activity.findViewById(R.id.card_view2).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view3).getVisibility());
        assertEquals("LATE NIGHT ENTRY", ((TextView) activity.findViewById(R.id.tv_OwnerEntry)).getText().toString());
    }

    @Test
    public void emergencyOnlyCardsAreRedMissingNumbersGreyAndOwnerEntryFollowsSettings() {
        // With owner entry switched off, the late-night card is hidden and the stored tag replaces
        // the default "LATE NIGHT ENTRY" label.
        sharedPref.setIsShowOwnerEntry(false);
        sharedPref.setOwnerEntryTag("OWNER ENTRY");
        // An empty secondary2 is treated like "Not Available", and onlySMS "Yes" turns the first
        // card red and changes the title.
        NumberActivity activity = open(flatIntent("", "Yes"));
        assertEquals("Emergency calls only", activity.getTitle().toString());
        assertEquals(Color.RED, colour(activity, R.id.card_view));
        assertEquals(Color.GRAY, colour(activity, R.id.card_view2));
        assertFalse(activity.findViewById(R.id.card_view2).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.card_view3).getVisibility());
        assertEquals("OWNER ENTRY", ((TextView) activity.findViewById(R.id.tv_OwnerEntry)).getText().toString());
    }

    @Test
    public void tapOnCardQueuesCallRecordAndDials() {
        // The account name stored under "accountName" in the "prefs" file becomes the last field
        // of the queued call record.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("accountName", "gate@example.com").commit();
        NumberActivity activity = open(flatIntent("Not Available", "n"));
        // The secondary1 card is tapped, so its number, not the primary one, appears in the record
        // and the dial URI.
        activity.findViewById(R.id.card_view1).performClick();

        DatabaseAdapter queue = new DatabaseAdapter(app);
        // A queued record is stored inside single quotes with fields joined by "<~>"; stripping
        // the quotes and splitting gives type, timestamp key, flat, owner, number and account,
        // e.g. record[1] is the key passed to `deleteData` below.
        String[] record = queue.getStringData().replace("'", "").split("<~>");
        assertEquals("CALL", record[0]);
        assertEquals("A-101 Mehta 9000000002 gate@example.com",
                record[2] + " " + record[3] + " " + record[4] + " " + record[5]);
        // `getNextStartedActivity` removes the intent it returns, so each later call sees the next
        // one started.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:9000000002", dial.getDataString());
        assertEquals(PostDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Deleting by the record's second field empties the queue, which shows that field is the
        // row's key.
        queue.deleteData(record[1]);
        assertNull(queue.getStringData());
    }

    @Test
    public void withoutCallPermissionTheCardAsksForItAndDoesNotDial() {
        // This denial overrides the grant made by `grantCall`.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        NumberActivity activity = open(flatIntent("Not Available", "n"));
        activity.findViewById(R.id.card_view).performClick();
        // Robolectric records the permission request as a started activity with this action; the
        // null that follows shows no ACTION_CALL intent was started after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void menuAndLateNightCardOpenVisitorScreenAndHomeGoesToDashboard() {
        NumberActivity activity = open(flatIntent("Not Available", "n"));
        // The add menu passes the flat, SMS number and onlySMS flag on to VisitorActivity, with
        // late entry off.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitorActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("A-101", add.getStringExtra("flatNumber"));
        // The default here is the opposite of the expected value, so a missing extra fails the
        // assertion; the late-entry check below does the same with false.
        assertFalse(add.getBooleanExtra("isLateEntry", true));
        assertEquals("9000000003", add.getStringExtra("phoneSMS"));
        assertEquals("n", add.getStringExtra("onlySMS"));

        activity.findViewById(R.id.card_view3).performClick();
        Intent late = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitorActivity.class.getName(), late.getComponent().getClassName());
        assertTrue(late.getBooleanExtra("isLateEntry", false));

        // Home goes to the dashboard with FLAG_ACTIVITY_CLEAR_TOP, tested as a bit in the intent's
        // flags.
        shadowOf(activity).clickMenuItem(R.id.action_home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void endOfPlacedCallDeletesNewCallLogEntriesOnlyWhenSettingIsOn() {
        // Registering the provider makes the app's and the test's call-log reads and deletes reach
        // the in-memory table.
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
        // Row 1 is in the log before the app places a call, so it is never among the entries to
        // delete.
        addCall(1);
        NumberActivity activity = open(flatIntent("Not Available", "n"));
        activity.findViewById(R.id.card_view).performClick();
        // Row 2 stands for the log entry of the call just dialled; the state goes off-hook, a
        // PHONE_STATE broadcast is delivered, and the state returns to idle.
        addCall(2);
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With the delete setting off, the end of the call leaves both rows.
        assertEquals(2, calls());

        // With the setting on, the next call's row 3 is removed when the call ends: 3 rows drop to
        // 2, and the last id is 2, so row 2 from the earlier call is kept and only row 3 goes.
        sharedPref.set_SOC_DELETE_PHONE_LOG(true);
        activity.findViewById(R.id.card_view).performClick();
        addCall(3);
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(2, calls());
        assertEquals(2, PhoneCall.getIdForLastCall(app));
    }

    @Test
    public void resumeOfTheThreeScreensDeletesCallLogEntriesSinceTheAppsCall() {
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
        // The delete setting is on from the start; row 1 predates any call by the app and must
        // survive every pass.
        sharedPref.set_SOC_DELETE_PHONE_LOG(true);
        addCall(1);
        ActivityController<NumberActivity> number = Robolectric.buildActivity(NumberActivity.class,
                flatIntent("Not Available", "n")).setup();
        // Each pass taps a card, adds row 2, and resumes one of the three screens; the resume must
        // delete row 2, leaving 1 row. Id 2 can be inserted again on the next pass only because
        // the previous pass removed it, since `_id` is the primary key.
        for (Class<? extends Activity> screen : new Class[]{NumberActivity.class, MaidsListActivity.class, VisitorLogActivity.class}) {
            number.get().findViewById(R.id.card_view).performClick();
            addCall(2);
            // NumberActivity is paused and resumed on its existing controller; the other two
            // screens are built fresh, so their own first resume does the deletion.
            if (screen == NumberActivity.class)
                number.pause().resume();
            else
                Robolectric.buildActivity(screen).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen's name is the failure message, so a failing pass says which screen did
            // not clean up.
            assertEquals(screen.getSimpleName(), 1, calls());
        }
        // After the activity is destroyed, no receiver is left registered for PHONE_STATE.
        number.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.PHONE_STATE")).isEmpty());
    }

    @Test
    public void lastCallIdIsZeroWithoutReadableOrFilledLog() {
        // Without a call-log provider, and then with a registered but empty one, the last call id
        // is 0.
        assertEquals(0, PhoneCall.getIdForLastCall(app));
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
        assertEquals(0, PhoneCall.getIdForLastCall(app));
    }
}
