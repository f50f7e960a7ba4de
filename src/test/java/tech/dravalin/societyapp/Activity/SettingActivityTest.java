/*
 * A Robolectric test that follows settings saved on SettingActivity into later uploads. With a
 * Google-type account added to the AccountManager shadow, the screen reports access allowed;
 * saving trims the typed email into both SharedPref and the "prefs" accountName and leaves the
 * call-log sheet id unset. A visitor saved in VisitorActivity and a hand-queued CALL record are
 * then drained by the upload service against StandInServer, and only the visitor reaches a sheet.
 * EMAIL, T, `startService` and `drain` are shared helpers from Uploads.
 */
package tech.dravalin.societyapp.Activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;
import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tech.dravalin.societyapp.Uploads.EMAIL;
import static tech.dravalin.societyapp.Uploads.T;
import static tech.dravalin.societyapp.Uploads.drain;
import static tech.dravalin.societyapp.Uploads.startService;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void savedAccountAndSheetIdsAreWhatUploadsUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An account of type "com.google" under EMAIL is what makes the screen show "Access
        // allowed".
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Access allowed", ((TextView) settings.findViewById(R.id.tv_access)).getText().toString());
        ((EditText) settings.findViewById(R.id.et_email)).setText(" " + EMAIL + " ");
        ((EditText) settings.findViewById(R.id.et_visitor_log)).setText("visitor-sheet");
        // The email was typed with spaces on both sides, so the equal values below show the save
        // trims it.
        settings.findViewById(R.id.btn_save).performClick();

        SharedPref sharedPref = new SharedPref(app);
        assertEquals(EMAIL, sharedPref.getEmail());
        assertEquals(EMAIL, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("accountName", null));
        // Only the visitor sheet field was filled, so no call-log sheet id is stored.
        assertNull(sharedPref.get_SOC_CALL_LOG_SHEET_ID());

        // A visitor added at the gate, and a call for a flat when no call-log sheet is set
        new DatabaseAdapter(app).insertData(T, "CALL<~>" + T + "<~>A-101<~>Mehta<~>9000000001<~>" + EMAIL);
        VisitorActivity visitor = Robolectric.buildActivity(VisitorActivity.class,
                new Intent(app, VisitorActivity.class).putExtra("flatNumber", "A-101")).setup().get();
        ((EditText) visitor.findViewById(R.id.et_name)).setText("Ravi");
        // Calls the save handler directly rather than through a button click.
        visitor.save(null);
        // The server is started only after both records are queued and before the service runs, so
        // the uploads have a target.
        StandInServer server = StandInServer.start();
        try {
            // The service intent recorded by the visitor save is started and `drain` waits for the
            // queue to be processed.
            drain(startService(shadowOf(app).getNextStartedService()));
            List<List<Object>> rows = server.rows("visitor-sheet");
            // One row on the visitor sheet: the CALL record adds nothing there, yet the null queue
            // below shows it still left the queue with no call-log sheet set.
            assertEquals(1, rows.size());
            assertEquals("Ravi", rows.get(0).get(2));
            // In a visitor sheet row, column 2 is the name and column 8 the account.
            assertEquals(EMAIL, rows.get(0).get(8));
            assertNull(new DatabaseAdapter(app).getStringData());
        } finally {
            // Stopping in `finally` releases the server even when an assertion fails.
            server.stop();
        }
    }
}
