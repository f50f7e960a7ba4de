/*
 * Robolectric tests of VisitorLogActivity, the list of stored visitors. The usual fixture stores
 * one visitor a day old and one ten days old and then opens the screen, so the list reflects what
 * was stored before opening. The tests cover order and row text, the subtitle with days kept,
 * search through the toolbar SearchView, pruning from the delete menu, exporting unqueued visitors
 * with one upload start, selection with an action mode, and dialling a row. Row text and the
 * action-mode title are read with MaidsListActivityTest's `rows` and `actionModeTitle`.
 */
package tech.dravalin.societyapp.Activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.SharedPref;
import tech.dravalin.societyapp.helper.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tech.dravalin.societyapp.Activity.MaidsListActivityTest.actionModeTitle;
import static tech.dravalin.societyapp.Activity.MaidsListActivityTest.rows;

@RunWith(RobolectricTestRunner.class)
public class VisitorLogActivityTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseAdapter db = new DatabaseAdapter(app);
    /**
     * `recent` is 1 day ago and `old` is 10 days ago, so a window of 5 days kept, as set in the
     * first test, keeps `recent` and drops `old`.
     */
    private final long recent = System.currentTimeMillis() - DAY, old = recent - 9 * DAY;
    private VisitorLogActivity activity;
    private RecyclerView list;

    /**
     * Builds a record in the queued layout: type, timestamp, name, phone, vehicle, a fixed
     * address, a fixed entry type "In", purpose, flat and a fixed account.
     */
    public static String record(long ts, String name, String phone, String vehicle, String purpose, String flat) {
        return "VISITOR<~>" + ts + "<~>" + name + "<~>" + phone + "<~>" + vehicle + "<~>Lane 1<~>In<~>" + purpose + "<~>" + flat + "<~>gate@x";
    }

    /**
     * Both rows are keyed by their timestamps, and the old one has an empty purpose.
     */
    private void storeTwoAndOpen() {
        db.insertVisitorData(old, record(old, "Old Guest", "9100000001", "MH01AB1111", "", "A-101"));
        db.insertVisitorData(recent, record(recent, "New Guest", "9100000002", "KA05CD2222", "Courier", "B-202"));
        open();
    }

    /**
     * The screen reads its rows when it opens, so rows stored after this call are not listed until
     * it is opened again.
     */
    private void open() {
        activity = Robolectric.buildActivity(VisitorLogActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
    }

    private String subtitle() {
        return ((TextView) activity.findViewById(R.id.tv_subtitle)).getText().toString();
    }

    /**
     * The SearchView is the action view of the search item in the toolbar with id `action_bar`.
     */
    private SearchView search() {
        Toolbar bar = activity.findViewById(R.id.action_bar);
        return (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void showsVisitorsNewestFirstWithDaysKeptAndSearchesByVehicle() {
        new SharedPref(app).set_DELETE_VISITOR_LOG(5);
        storeTwoAndOpen();
        assertEquals("Visitor log of last 5 days", subtitle());
        // Each row joins name and flat, then vehicle, purpose and date on new lines, and `rows`
        // ends each with "|"; the newer visitor comes first and an empty purpose shows as nothing
        // after "Purpose: ".
        assertEquals("New Guest Flat: B-202\nVehicle: KA05CD2222\nPurpose: Courier\n" + Utility.getDate(recent)
                + "|Old Guest Flat: A-101\nVehicle: MH01AB1111\nPurpose: \n" + Utility.getDate(old) + "|", rows(list));
        SearchView search = search();
        // " mh01 " matches "MH01AB1111", so the query is trimmed and compared without case.
        search.setQuery(" mh01 ", false);
        assertEquals("Old Guest", rows(list).substring(0, 9));
        assertEquals(1, list.getChildCount());
        search.setQuery("", false);
        // Clearing the query brings back both visitors.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyLogSaysSoAndExportsNothing() throws InterruptedException {
        open();
        // With no rows, the subtitle shows a placeholder instead of the days kept.
        assertEquals("Recent visitor log will appear here", subtitle());
        assertEquals("", rows(list));
        // With nothing stored, export queues nothing but still starts the upload service.
        export();
        assertNull(db.getStringData());
    }

    @Test
    public void deleteMenuKeepsOnlyTheDaysKept() {
        storeTwoAndOpen();
        // Under the default days kept, the 10-day-old visitor is deleted from both the list and
        // the database and the 1-day-old one stays.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals("New Guest", rows(list).substring(0, 9));
        assertEquals(1, list.getChildCount());
        assertEquals(1, db.getAllVisitorData().size());

        // With 0 days kept, even the 1-day-old visitor is deleted.
        new SharedPref(app).set_DELETE_VISITOR_LOG(0);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals("Recent visitor log will appear here", subtitle());
        // the emptied log is not brought back by a search
        search().setQuery("ka05", false);
        assertEquals("", rows(list));
    }

    /** Export from the menu, waiting for its background task; it always starts the upload. */
    private void export() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_export);
        Dialog wait = ShadowDialog.getLatestDialog();
        // Up to 200 rounds of idling the main looper and sleeping 20 ms, at most about 4 seconds,
        // waiting for the progress dialog to close.
        for (int i = 0; i < 200 && wait.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(PostDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void exportQueuesEachUnqueuedVisitorOnceAndStartsUpload() throws InterruptedException {
        new SharedPref(app).setEmail("gate@x");
        storeTwoAndOpen();
        // The recent visitor is queued by hand first, so export must add only the old one;
        // exporting twice checks that no record is queued twice.
        db.insertData(recent, record(recent, "New Guest", "9100000002", "KA05CD2222", "Courier", "B-202"));
        export();
        export();
        // The final queue holds the old visitor, whose empty purpose is queued as "Not Available",
        // and the hand-queued recent one, and nothing else.
        assertEquals(Arrays.asList("'" + record(old, "Old Guest", "9100000001", "MH01AB1111", "Not Available", "A-101") + "'",
                "'" + record(recent, "New Guest", "9100000002", "KA05CD2222", "Courier", "B-202") + "'"), db.getAllStringData());
    }

    @Test
    public void longPressAndTapsSelectThenDeleteRemovesSelectedRows() {
        storeTwoAndOpen();
        rows(list);
        // A long press starts selection on the first row, and each tap after it toggles a row, so
        // the title counts 2 and then 1.
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).performClick();
        assertEquals("2", actionModeTitle(activity));
        list.getChildAt(0).performClick();
        assertEquals("1", actionModeTitle(activity));
        // Delete in the action mode removes the still-selected old row and closes the mode, so its
        // title reads null.
        activity.findViewById(R.id.action_delete).performClick();
        assertEquals("New Guest", rows(list).substring(0, 9));
        assertEquals(1, list.getChildCount());
        assertNull(actionModeTitle(activity));
    }

    @Test
    public void callControlAndTapDialTheRowsNumber() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        storeTwoAndOpen();
        rows(list);
        // Row 1 is the older visitor, since newest comes first; its call button dials that
        // visitor's phone, and a plain tap on row 0, with no selection active, dials the newer
        // one.
        list.getChildAt(1).findViewById(R.id.bt_call).performClick();
        assertEquals("tel:9100000001", shadowOf(app).getNextStartedActivity().getDataString());
        list.getChildAt(0).performClick();
        assertEquals("tel:9100000002", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuOpensSettingsAndHome() {
        open();
        // The access-data item opens settings and the home item opens the dashboard.
        shadowOf(activity).clickMenuItem(R.id.action_access_data);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_home);
        assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
