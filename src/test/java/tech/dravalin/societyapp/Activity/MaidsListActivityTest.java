/*
 * Robolectric tests for the maids list; before each test two maids are stored and the activity is
 * opened. The tests check the rows shown and search by PIN or name. They check that the confirm
 * dialog queues one visitor record and starts the upload service, and they cover long-press
 * multi-selection with delete and dialling a maid from the call button. Rows are read through a
 * helper that lays the list out, and the action mode through its bar's title.
 */
package tech.dravalin.societyapp.Activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.model.Maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaidsListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MaidsListActivity> controller;
    private MaidsListActivity activity;
    private RecyclerView list;

    @Before
    public void storeMaidsAndOpen() {
        new DatabaseAdapter(app).insertSocietyMaids(new ArrayList<>(Arrays.asList(
                maid("A11", "Asha", "9000000011", "A-101"), maid("B21", "Bina", "9000000021", "B-202"))));
        // setup() runs through resume, so the list is loaded before each test.
        controller = Robolectric.buildActivity(MaidsListActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view);
    }

    static Maid maid(String pin, String name, String phone, String flats) {
        Maid maid = new Maid();
        maid.setPIN(pin);
        maid.setName(name);
        maid.setPhone(phone);
        maid.setFlats(flats);
        return maid;
    }

    /** Lays the list out again and returns the text of every row, in order. */
    static String rows(RecyclerView list) {
        // RecyclerView creates child views only on layout, so the list is measured and laid out
        // first; the tall fixed height lets every row be laid out as a child, so child i is the
        // row at position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText()).append(' ')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_details)).getText()).append('|');
        }
        return text.toString();
    }

    static CharSequence actionModeTitle(android.app.Activity activity) {
        // Lets posted work on the main thread run, so the action mode has started or finished
        // before the bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActionBarContextView bar = activity.findViewById(R.id.action_context_bar);
        if (bar == null) bar = activity.findViewById(R.id.action_mode_bar);
        // null means no action mode is showing; otherwise the tests expect the selected count as
        // its title.
        return bar == null || bar.getVisibility() != View.VISIBLE ? null : bar.getTitle();
    }

    @Test
    public void showsStoredMaidsAndSearchNarrowsByPinOrName() {
        assertEquals("Asha PIN: A11\nFlats: A-101\nPhone: 9000000011|Bina PIN: B21\nFlats: B-202\nPhone: 9000000021|",
                rows(list));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Only Bina's entry contains "21".
        search.setQuery("21", false);
        // the search holds when the list is reloaded on resume
        controller.pause().resume();
        assertTrue(rows(list).startsWith("Bina") && list.getChildCount() == 1);
        // Upper-case "ASH" still finds Asha, so the match ignores case.
        search.setQuery("ASH", false);
        assertTrue(rows(list).startsWith("Asha") && list.getChildCount() == 1);
        // "a" is in Asha's PIN and in both names: each maid is listed once
        search.setQuery("a", false);
        rows(list);
        assertEquals(2, list.getChildCount());
        search.setQuery("", false);
        // Clearing the query brings both maids back.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void confirmQueuesOneVisitorRecordAndStartsUploadCancelQueuesNothing() {
        rows(list);
        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_cancel).performClick();
        // Cancel leaves the upload queue empty and starts no service.
        assertNull(new DatabaseAdapter(app).getStringData());
        assertNull(shadowOf(app).getNextStartedService());

        list.getChildAt(1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bina", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.bt_ok).performClick();
        String record = new DatabaseAdapter(app).getStringData();
        // Quotes are removed before splitting on the "<~>" divider; the indices follow the record
        // order type, timestamp, name, phone, vehicle, address, status, purpose, flat, e-mail, so
        // index 4 is the vehicle field holding "Not Applicable" and index 8 is the flat.
        String[] fields = record.replace("'", "").split("<~>");
        assertEquals(Arrays.asList("VISITOR", "Bina", "9000000021", "Not Applicable", "B-202"),
                Arrays.asList(fields[0], fields[2], fields[3], fields[4], fields[8]));
        // One confirm queues exactly one record.
        assertEquals(1, new DatabaseAdapter(app).getAllStringData().size());
        assertEquals(PostDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressSelectsCountsDeletesAndEndsMode() {
        rows(list);
        list.getChildAt(0).performLongClick();
        // One long press starts the action mode with one row selected.
        assertEquals("1", actionModeTitle(activity));
        rows(list);
        // The selected row's background differs from the unselected one.
        assertNotEquals(((ColorDrawable) list.getChildAt(0).getBackground()).getColor(),
                ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        list.getChildAt(1).performLongClick();
        assertEquals("2", actionModeTitle(activity));
        list.getChildAt(1).performLongClick();
        // Long-pressing both selected rows again clears the selection, and the action mode ends.
        list.getChildAt(0).performLongClick();
        assertNull(actionModeTitle(activity));

        // Laid out again so the rows are rebound after the mode ended.
        rows(list);
        list.getChildAt(1).performLongClick();
        activity.findViewById(R.id.action_delete).performClick();
        // Deleting the selected Bina leaves only Asha, and the action mode closes.
        assertEquals("Asha", rows(list).substring(0, 4));
        assertEquals(1, list.getChildCount());
        assertNull(actionModeTitle(activity));
    }

    @Test
    public void callButtonDialsTheMaid() {
        // With the call permission granted, the call button dials at once instead of asking for
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        rows(list);
        list.getChildAt(1).findViewById(R.id.bt_call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Row 1 is Bina, so her phone number is dialled.
        assertEquals("tel:9000000021", call.getDataString());
    }
}
