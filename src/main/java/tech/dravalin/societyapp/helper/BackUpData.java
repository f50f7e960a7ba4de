/*
 * Uploads one record as a new row appended to a Google Sheets spreadsheet, off the UI thread: a
 * call-log entry for a flat, a staff attendance mark or a visitor entry. The constructor builds
 * the Sheets client from the given account credential. Once started, the task shows a
 * non-cancelable progress dialog, picks the upload by the type string, reads that kind's
 * spreadsheet ID from SharedPref and appends a formatted row. Any exception cancels the task, so
 * onCancelled runs instead of onPostExecute: it shows a Play Services dialog, starts the
 * authorization intent or toasts the message, then calls onUploadFailed. A normal finish calls
 * onUploadSuccess, and both callbacks receive the record's timestamp string. Helpers for creating
 * a spreadsheet with fixed tabs and for clearing or deleting tabs share the same client and the
 * SHEET_ID field.
 */
package tech.dravalin.societyapp.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.AddSheetRequest;
import com.google.api.services.sheets.v4.model.AppendValuesResponse;
import com.google.api.services.sheets.v4.model.BatchClearValuesRequest;
import com.google.api.services.sheets.v4.model.BatchClearValuesResponse;
import com.google.api.services.sheets.v4.model.BatchUpdateSpreadsheetRequest;
import com.google.api.services.sheets.v4.model.BatchUpdateSpreadsheetResponse;
import com.google.api.services.sheets.v4.model.DeleteSheetRequest;
import com.google.api.services.sheets.v4.model.Request;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.SheetProperties;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.SpreadsheetProperties;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tech.dravalin.societyapp.Interfaces.UploadCallBacks;
import tech.dravalin.societyapp.model.Flat;
import tech.dravalin.societyapp.model.Visitor;

/**
 * The Integer parameters are never read, and every path of doInBackground returns null, so the
 * outcome reaches the caller only through the callbacks and through cancellation.
 */
public class BackUpData extends AsyncTask<Integer, Void, List<String>> {
    /**
     * Request code sent with the authorization intent in onCancelled, so the calling activity's
     * onActivityResult can tell this result apart from others.
     */
    private static final int REQUEST_AUTHORIZATION = 1001;
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    /**
     * Created non-cancelable in the constructor and shown in onPreExecute, then cancelled and set
     * to null in whichever of onPostExecute or onCancelled runs.
     */
    ProgressDialog progressDialog;
    /**
     * Written on the background thread just before each publishProgress call and read on the UI
     * thread in onProgressUpdate to set the dialog message.
     */
    private String progressText;
    /**
     * Built once in the constructor and used for every request this task makes.
     */
    private Sheets mService = null;
    /**
     * The exception caught in doInBackground. onCancelled uses its type to choose how to report
     * it, and a null value there means the task was cancelled from outside.
     */
    private Exception mLastError = null;
    /**
     * Set to null in onPostExecute, but onCancelled still needs it for toasts, dialogs and the
     * authorization intent.
     */
    private Activity context;
    /**
     * Spreadsheet ID used by every Sheets call. Each upload method loads it from SharedPref for
     * its kind of record, and createNewSheet replaces it with the new spreadsheet's ID.
     */
    private String SHEET_ID;

    /**
     * The records to upload; which of them is read depends on type.
     */
    private SocietyStaff societyStaff;
    private Flat flat;
    private Visitor visitor;

    private boolean isAttendance = false;
    /**
     * Passed to both callbacks. It keeps its initial value when type matches no case, and success
     * is then reported with that value.
     */
    private String timestamp = "";
    /**
     * Any value other than the three handled cases runs no upload, and the task still ends in
     * onPostExecute as a success.
     */
    private String type;
    /**
     * May be null; both the success path and the failure path check it before calling.
     */
    private UploadCallBacks uploadCallBacks = null;

    /**
     * The call-log upload reads flat, attendance reads user, and the visitor upload reads visitor.
     * The Sheets client built here carries the credential, so every request this task makes runs
     * as that account.
     */
    public BackUpData(GoogleAccountCredential credential, Activity context, SocietyStaff user, Flat flat,
                      Visitor visitor, String type, UploadCallBacks uploadCallBacks) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Uploading:");
        this.societyStaff = user;
        this.isAttendance = true;
        this.flat = flat;
        this.visitor = visitor;
        this.type = type;
        this.uploadCallBacks = uploadCallBacks;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        mService = new Sheets.Builder(transport, jsonFactory, credential)
                .setApplicationName("SocietyApp")
                .build();
    }


    /**
     * Background task to call Google Sheets API.
     *
     * @param params no parameters needed for this task.
     */
    @Override
    protected List<String> doInBackground(Integer... params) {
        // Any exception from the chosen upload lands in the catch below, including a missing sheet
        // ID, a non-numeric timestamp or a Sheets API error.
        try {
            // "0" = call log, "1" = staff attendance, "2" = visitor entry
            switch (type){
                case "0":
                    logCalls();
                    break;
                case "1":
                    markAttendance();
                    break;
                case "2":
                    uploadVisitor();
                    break;
            }

        } catch (final Exception e) {
            // Recorded for onCancelled. cancel(true) makes the framework call onCancelled rather
            // than onPostExecute once this method returns, which routes the run to the failure
            // callback.
            mLastError = e;
            cancel(true);
            try {
                e.printStackTrace();
                Log.e("SocietySecurityApp", e.toString());
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
        return null;
    }



    /**
     * Reads the attendance spreadsheet ID from SharedPref before insertAttendanceData, which
     * appends to whatever SHEET_ID holds.
     */
    private void markAttendance() throws Exception {
        SharedPref pref = new SharedPref(context);
        SHEET_ID = pref.get_SOC_ATTENDANCE_INFO();
        // Set first, so that a failure below reports the record's timestamp. With no stored sheet
        // ID nothing is appended and the task ends in the failure callback.
        timestamp = societyStaff.getTimestamp();
        if (SHEET_ID == null) {
            throw new IOException("No sheet ID is set for this upload");
        }
        insertAttendanceData();
    }

    /**
     * Same steps as markAttendance, using the visitor-log ID and the visitor's timestamp; the
     * timestamp is set before the null check so a missing ID is still reported with it.
     */
    private void uploadVisitor() throws Exception {
        SharedPref pref = new SharedPref(context);
        SHEET_ID = pref.get_SOC_VISITOR_LOG();
        timestamp = visitor.getTimestamp();
        if (SHEET_ID == null) {
            throw new IOException("No sheet ID is set for this upload");
        }
        uploadVisitorData();
    }

    /**
     * Same pattern for call logs, using the call-log spreadsheet ID and the flat's timestamp.
     */
    private void logCalls() throws Exception {
        SharedPref pref = new SharedPref(context);
        SHEET_ID = pref.get_SOC_CALL_LOG_SHEET_ID();
        timestamp = flat.getTimestamp();
        if (SHEET_ID == null) {
            throw new IOException("No sheet ID is set for this upload");
        }
        writeCallLog();
    }
    
    /**
     * Creates a new spreadsheet, makes it the current SHEET_ID and stores that ID through
     * setSheetID, then adds two tabs. The ID is only known from the create response, so the store
     * and the tab creation must come after execute.
     */
    private void createNewSheet() throws IOException {
        Spreadsheet requestBody = new Spreadsheet();
        SpreadsheetProperties properties = new SpreadsheetProperties();
        properties.setTitle("Executive-Assistant");
        requestBody.setProperties(properties);

        Sheets.Spreadsheets.Create request = mService.spreadsheets().create(requestBody);
        Spreadsheet response = request.execute();
        SHEET_ID = response.getSpreadsheetId();
        SharedPref pref = new SharedPref(context);
        pref.setSheetID(SHEET_ID);
        // createTabs targets SHEET_ID, so these calls work only because SHEET_ID already holds the
        // new spreadsheet's ID.
        createTabs("Tasks");
        createTabs("MessageTemplates");
    }

    /**
     * Empties the Tasks and MessageTemplates tabs, then deletes every tab except Tasks,
     * MessageTemplates and Contacts. The two clear steps log and swallow their own errors, so only
     * a failure in clearGroupData reaches the caller.
     */
    private void clearSheetData() throws IOException {
        clearTaskData();
        clearMessageTemplates();
        clearGroupData();
    }

    /**
     * Batch-clears the cell values of a range named only by the tab title, which covers the whole
     * tab; the tab itself is kept.
     */
    private void clearTaskData() {
        Log.e("Application Flow", "in clearTaskData" );
        try {
            List<String> ranges = new ArrayList<>();
            ranges.add("Tasks");
            BatchClearValuesRequest batchRequest = new BatchClearValuesRequest();
            batchRequest.setRanges(ranges);
            BatchClearValuesResponse response1 = mService.spreadsheets().values()
                    .batchClear(SHEET_ID, batchRequest).execute();
            Log.e("response1: ", response1.getClearedRanges().toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Application Flow", "in IOException "+e);
        } catch (Exception e) {
            Log.e("Application Flow", "in Exception "+e);
        }
    }
    /**
     * Same as clearTaskData, but for the MessageTemplates tab.
     */
    private void clearMessageTemplates() {
        Log.e("Application Flow", "in clearTaskData" );
        try {
            List<String> ranges = new ArrayList<>();
            ranges.add("MessageTemplates");
            BatchClearValuesRequest batchRequest = new BatchClearValuesRequest();
            batchRequest.setRanges(ranges);
            BatchClearValuesResponse response1 = mService.spreadsheets().values()
                    .batchClear(SHEET_ID, batchRequest).execute();
            Log.e("response1: ", response1.getClearedRanges().toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Application Flow", "in IOException "+e);
        } catch (Exception e) {
            Log.e("Application Flow", "in Exception "+e);
        }
    }
    private void clearGroupData() throws IOException {
        ArrayList<Integer> sheetIds = getDeletableSheetIds();
        List<Request> requests = new ArrayList<>();
        // Delete every tab except the fixed ones.
        for (Integer sheetId: sheetIds) {
            requests.add(new Request().setDeleteSheet(new DeleteSheetRequest().setSheetId(sheetId)));
        }
        BatchUpdateSpreadsheetRequest batchDeleteRequest = new BatchUpdateSpreadsheetRequest();
        batchDeleteRequest.setRequests(requests);

        // Building the request makes no network call; execute below sends it.
        Sheets.Spreadsheets.BatchUpdate request =
                mService.spreadsheets().batchUpdate(SHEET_ID, batchDeleteRequest);

        // An empty request list is never sent, so when only the fixed tabs exist no second call is
        // made.
        if(sheetIds.size()>0) {
            BatchUpdateSpreadsheetResponse response = request.execute();
        }
    }


    /**
     * Formats the flat's epoch-millisecond timestamp and appends one row: date, flat number,
     * owner, primary phone and watchman email.
     */
    private void writeCallLog() throws Exception {
        progressText = "Logging call information";
        publishProgress();
        Date date = new Date();
        // Long.parseLong throws NumberFormatException for a non-numeric timestamp, and
        // doInBackground turns that into a failed upload.
        date.setTime(Long.parseLong(flat.getTimestamp()));
        timestamp = flat.getTimestamp();
        // hh with aa gives a 12-hour clock with an AM/PM marker, in the device's default time zone
        // and locale; for example, 13:05 is written as 01:05 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        String strDate = sdf.format(date);

        // Each inner list is one row, and its order fixes the column order in the sheet.
        List<List<Object>> rule = Arrays.asList(
                Arrays.asList(
                        strDate, flat.getFlatNumber(), flat.getOwnerName(), flat.getPrimaryPhone(), flat.getWatchmenEmail()
                )
        );

        ValueRange body = new ValueRange()
                .setValues(rule);
        // Appending from A1 lets the API find the existing table in the first tab and add the row
        // after its last row. RAW stores the strings as given, and INSERT_ROWS inserts new rows
        // instead of overwriting cells below the table.
        AppendValuesResponse response =
                mService.spreadsheets().values().append(SHEET_ID, "A1", body).setValueInputOption("RAW").setInsertDataOption("INSERT_ROWS")
                        .execute();
        // Printed to standard output, not to the Android log.
        System.out.printf("%d cells appended.", response.getUpdates().getUpdatedCells());
    }


    /**
     * Appends the date, the in/out flag, the staff name and the watchman email to the attendance
     * sheet, with the same date format and append options as writeCallLog.
     */
    private void insertAttendanceData() throws Exception {
        progressText = "Attendance";
        publishProgress();
        Date date = new Date();
        date.setTime(Long.parseLong(societyStaff.getTimestamp()));
        timestamp = societyStaff.getTimestamp();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        String strDate = sdf.format(date);
        String staffName = societyStaff.getStaffName();

        List<List<Object>> rule = Arrays.asList(
                Arrays.asList(
                        strDate, societyStaff.getInOutFlag(), staffName, societyStaff.getWatchmenEmail()
                )
        );

        ValueRange body = new ValueRange()
               .setValues(rule);
        AppendValuesResponse response =
                mService.spreadsheets().values().append(SHEET_ID, "A1", body).setValueInputOption("RAW").setInsertDataOption("INSERT_ROWS")
                        .execute();
        System.out.printf("%d cells appended.", response.getUpdates().getUpdatedCells());
    }

    /**
     * Appends the visitor's date, flat, name, phone, vehicle, address, status, purpose and
     * watchman email as one nine-column row.
     */
    private void uploadVisitorData() throws Exception {
        progressText = "VisitorData";
        publishProgress();
        Date date = new Date();
        date.setTime(Long.parseLong(visitor.getTimestamp()));
        timestamp = visitor.getTimestamp();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        String strDate = sdf.format(date);
        societyStaff.getStaffName();

        List<List<Object>> rule = Arrays.asList(
                Arrays.asList(
                        strDate, visitor.getFlatNumber(), visitor.getName(), visitor.getPhone(), visitor.getVehicleNumber(),
                        visitor.getAddress(), visitor.getStatus(), visitor.getPurpose(), visitor.getWatchmanEmail()
                )
        );

        ValueRange body = new ValueRange()
                .setValues(rule);
        AppendValuesResponse response =
                mService.spreadsheets().values().append(SHEET_ID, "A1", body).setValueInputOption("RAW").setInsertDataOption("INSERT_ROWS")
                        .execute();
        System.out.printf("%d cells appended.", response.getUpdates().getUpdatedCells());
    }

    /**
     * Adds one tab to the spreadsheet in SHEET_ID with a single AddSheet batch update; an empty
     * name sends nothing.
     */
    private void createTabs(String name) throws IOException {
        if (!name.isEmpty()) {
            List<Request> requests = new ArrayList<>();

            // Add a new tab with the given title.
            requests.add(new Request()
                    .setAddSheet(new AddSheetRequest()
                            .setProperties(new SheetProperties()
                                    .setTitle(name))));

            BatchUpdateSpreadsheetRequest body = new BatchUpdateSpreadsheetRequest();
            body.setRequests(requests);
            BatchUpdateSpreadsheetResponse batchUpdateSpreadsheetResponse =
                    mService.spreadsheets().batchUpdate(SHEET_ID, body).execute();
            Log.e("response11: ", batchUpdateSpreadsheetResponse.toPrettyString());
        }
    }


    private void insertMessageTemplates() throws IOException {
    }

    private void storeConfigData() throws IOException {

    }

    private void createGroupData() throws IOException {
    }


    /**
     * Adds the tab, then calls insertGroupData with the same name; an empty name skips both steps.
     */
    private void createSheetTab(String name) throws IOException {
        if (!name.isEmpty()) {
            createTabs(name);
            insertGroupData(name);
        }
    }

    private void insertGroupData(String name) throws IOException {
    }

    /**
     * Fetches the spreadsheet's metadata and collects the numeric sheet IDs of tabs whose titles
     * are not exactly Tasks, MessageTemplates or Contacts. For tabs Tasks, Contacts and Group1,
     * the result holds only Group1's ID. Returns null when the response lists no sheets.
     */
    private ArrayList<Integer> getDeletableSheetIds() throws IOException {
        Spreadsheet spreadsheet = mService.spreadsheets()
                .get(SHEET_ID).execute();
        List<Sheet> sheetList = spreadsheet.getSheets();
        if (sheetList == null) {
            return null;
        }

        ArrayList<Integer> sheetIds = new ArrayList<>();
        for (Sheet sheet : sheetList) {
            Log.e("row", sheet.toString());
            if (!sheet.getProperties().getTitle().equals("Tasks")
                    && !sheet.getProperties().getTitle().equals("MessageTemplates")
                    && !sheet.getProperties().getTitle().equals("Contacts")) {
                sheetIds.add(sheet.getProperties().getSheetId());
            }
        }
        return sheetIds;
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog is up before any network call.
     */
    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // The message comes from the shared field rather than from publishProgress, so the dialog
        // shows whatever text the background thread last set.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog.setMessage(progressText);
            }
        });
    }

    /**
     * Runs only when doInBackground finished without cancel; output is ignored.
     */
    @Override
    protected void onPostExecute(List<String> output) {
        progressDialog.cancel();
        progressDialog = null;

        if (uploadCallBacks != null) {
            uploadCallBacks.onUploadSuccess(timestamp);
        }
        try {
            // Released only here. onCancelled, which still uses it, never runs after onPostExecute
            // for the same task.
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs instead of onPostExecute after cancel(true), both for errors from doInBackground and
     * for outside cancellation; every branch ends in onUploadFailed.
     */
    @Override
    protected void onCancelled() {
        progressDialog.cancel();
        progressDialog = null;
        if (mLastError != null) {
            // A Play Services problem gets the library's resolution dialog.
            if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                showGooglePlayServicesAvailabilityErrorDialog(
                        ((GooglePlayServicesAvailabilityIOException) mLastError)
                                .getConnectionStatusCode());
            } else if (mLastError instanceof UserRecoverableAuthIOException) {
                // The caller's activity gets the result under request code REQUEST_AUTHORIZATION,
                // and the failure is still reported below.
                context.startActivityForResult(
                        ((UserRecoverableAuthIOException) mLastError).getIntent(),
                        BackUpData.REQUEST_AUTHORIZATION);
            } else {
                // Other errors show their message briefly and are logged.
                Toast.makeText(context, "The following error occurred:\n"
                        + mLastError.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("Error", " " + mLastError.getMessage());
                Log.e("Error", " " + mLastError.toString());
            }
        } else {
            // No recorded error means cancel was called from outside the task.
            Toast.makeText(context, "Request cancelled.", Toast.LENGTH_SHORT).show();
        }

        if (uploadCallBacks != null) {
            uploadCallBacks.onUploadFailed(timestamp);
        }
    }

    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog is bound to context, which is still set when this is reached from
        // onCancelled.
        android.app.Dialog dialog = apiAvailability.getErrorDialog(
                context,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }
}
