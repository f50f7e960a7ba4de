/*
 * Drives BackUpData, which appends one flat's row to the sheet whose id is kept in SharedPref,
 * using a GoogleAccountCredential for the signed-in account. upload() starts the task, checks that
 * its ProgressDialog is showing, and runs the main looper until exactly one new callback result
 * arrives. It then checks that the dialog is gone. The test uploads once with the StandInServer up
 * and once after stopping it, so both callbacks are seen.
 */
package tech.dravalin.societyapp.helper;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import tech.dravalin.societyapp.Activity.SettingActivity;
import tech.dravalin.societyapp.Interfaces.UploadCallBacks;
import tech.dravalin.societyapp.model.Flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.dravalin.societyapp.Uploads.EMAIL;
import static tech.dravalin.societyapp.Uploads.T;
import static tech.dravalin.societyapp.Uploads.sheetDate;
import static tech.dravalin.societyapp.Uploads.signIn;
import static tech.dravalin.societyapp.Uploads.waitFor;

@RunWith(RobolectricTestRunner.class)
public class BackUpDataTest {
    /**
     * Filled in callback order and shared by both uploads in a test.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    private void upload(long timestamp) throws Exception {
        Flat flat = new Flat();
        // This timestamp string is what either callback receives back.
        flat.setTimestamp(String.valueOf(timestamp));
        flat.setFlatNumber("A-101");
        flat.setOwnerName("Mehta");
        flat.setPrimaryPhone("9000000001");
        flat.setWatchmenEmail(EMAIL);
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity,
                Arrays.asList(SettingActivity.SCOPES)).setSelectedAccountName(EMAIL);
        new BackUpData(credential, activity, null, flat, null, "0", new UploadCallBacks() {
            @Override
            public void onUploadSuccess(String logTimeStamp) {
                results.add("success " + logTimeStamp);
            }

            @Override
            public void onUploadFailed(String logTimeStamp) {
                results.add("failed " + logTimeStamp);
            }
        }).execute();
        // Waiting for one more entry than is already there keeps the second upload from being
        // satisfied by the first result.
        final int expected = results.size() + 1;
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // execute() has already shown the dialog by the time it returns.
        assertTrue(dialog.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == expected;
            }
        });
        assertFalse(dialog.isShowing());
    }

    @Test
    public void uploadsOneRowUnderProgressDialogAndReportsItsTimestampOrTheFailure() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(activity);
        // The server stores appended rows under this sheet id.
        new SharedPref(activity).set_SOC_CALL_LOG_SHEET_ID("call-sheet");
        StandInServer server = StandInServer.start();
        try {
            upload(T);
            // The row holds the formatted time, then the flat number, owner, primary phone and
            // watchman email.
            assertEquals(Arrays.asList(Arrays.asList(sheetDate(T), "A-101", "Mehta", "9000000001", EMAIL)),
                    server.rows("call-sheet"));
        } finally {
            server.stop();
        }
        // With the server stopped the request cannot connect, so onUploadFailed runs and an error
        // toast is shown.
        upload(T + 1);
        assertEquals(Arrays.asList("success " + T, "failed " + (T + 1)), results);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The following error occurred"));
    }
}
