package tech.dravalin.societyapp.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.AddSheetRequest;
import com.google.api.services.sheets.v4.model.AppendValuesResponse;
import com.google.api.services.sheets.v4.model.BatchClearValuesRequest;
import com.google.api.services.sheets.v4.model.BatchClearValuesResponse;
import com.google.api.services.sheets.v4.model.BatchGetValuesResponse;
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
 * Runs one of two jobs off the main thread. In licence mode it reads the licence spreadsheet. In
 * upload mode it appends one row (a call log, staff attendance or a visitor) to the spreadsheet in
 * SHEET_ID. The result list is always null; the outcome is reported only through uploadCallBacks,
 * together with the saved timestamp.
 */
public class BackUpSocietyData extends AsyncTask<Integer, Void, List<String>> {
    private Exception mLastError = null;

    private static final int REQUEST_AUTHORIZATION = 1001;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private Sheets mService = null;
    private SocietyStaff societyStaff;
    private boolean isAttendance = false;
    private Flat flat;
    private Visitor visitor;
    private String type;
    LicenceChecker licenceChecker;
    private String SHEET_ID;
    private boolean isLicenceCheck;
    private String timestamp = "";
    private UploadCallBacks uploadCallBacks = null;

    SharedPref sharedPref;

    /**
     * Licence-check mode: no type, sheet ID or callbacks are set, so doInBackground only runs
     * getLicencingData and neither completion hook calls back.
     */
    public BackUpSocietyData(GoogleAccountCredential credential, Context context) {
        sharedPref = new SharedPref(context);
        isLicenceCheck = true;
        licenceChecker = new LicenceChecker(context);
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        mService = new Sheets.Builder(transport, jsonFactory, credential)
                .setApplicationName("SocietyApp")
                .build();
    }

    /**
     * Upload mode: type "0" writes from flat, "1" from societyStaff and "2" from visitor. Only the
     * object for the chosen type is read. isAttendance is set true for every type.
     */
    public BackUpSocietyData(GoogleAccountCredential credential, SocietyStaff societyStaff, Flat flat, Visitor visitor, String Type, UploadCallBacks uploadCallBacks, String sheetID) {
        this.societyStaff = societyStaff;
        this.isAttendance = true;
        this.flat = flat;
        this.visitor = visitor;
        this.type = Type;
        this.uploadCallBacks = uploadCallBacks;
        this.SHEET_ID = sheetID;
        this.isLicenceCheck = false;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        mService = new Sheets.Builder(transport, jsonFactory, credential)
                .setApplicationName("SocietyApp")
                .build();
    }

    @Override
    protected List<String> doInBackground(Integer... nos) {
        try {

            if (isLicenceCheck) {
                getLicencingData();
            } else {
                // Any other type string leaves locType at -1. Nothing is written, and
                // onPostExecute still reports success. A null type throws from the string switch
                // and is caught below.
                int locType = -1;
                switch (type) {
                    case "0":
                        locType = 0;
                        break;
                    case "1":
                        locType = 1;
                        break;
                    case "2":
                        locType = 2;
                        break;
                }
                switch (locType) {
                    case 0:
                        logCalls();
                        break;
                    case 1:
                        markAttendance();
                        break;
                    case 2:
                        uploadVisitor();
                        break;
                }
            }
            return null;
        } catch (Exception e) {
            mLastError = e;
            cancel(true);
            return null;
        }
    }

    /**
     * Both ranges are fetched in one batch call and come back in request order: index 0 is the
     * Index tab and index 1 is the SocApp tab. Every exception is swallowed here, so a failed
     * licence read never cancels the task.
     */
    private void getLicencingData() {
        try {
            List<String> ranges = new ArrayList<>();
            ranges.add("Index!A:B");
            ranges.add("SocApp!A1:E");
            Sheets.Spreadsheets.Values.BatchGet request =
                    mService.spreadsheets().values().batchGet("1Pzwe_3r4bs7idvQiHjYdJ4fHffs8SQcFTZYqKMT34qQ");
            request.setRanges(ranges);
            BatchGetValuesResponse batchResponse = request.execute();

            List<ValueRange> valueRangeList = batchResponse.getValueRanges();
            // A range with no cells gives null from getValues(). The LicenceChecker methods catch
            // the resulting exception, and isAccessGranted then returns false.
            if (valueRangeList != null) {
                publishProgress();
                List<List<Object>> currentDateMatrix = valueRangeList.get(0).getValues();
                // This must run before isAccessGranted, which compares the licence expiry with the
                // date saved here.
                licenceChecker.ParseAndSaveCurrentDate(currentDateMatrix);
                List<List<Object>> userIdMatrix = valueRangeList.get(1).getValues();
                // Only a denial is recorded here. On a grant, isAccessGranted has already set both
                // flags itself.
                if (!licenceChecker.isAccessGranted(userIdMatrix)) {
                    sharedPref.setisAccessAllowed(false);
                    sharedPref.setLicenceChecked(true);
                }
            }
        } catch (UserRecoverableAuthIOException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without a sheet ID nothing is uploaded, and the task still ends as a success with the
     * record's timestamp, so the service takes the row off its queue.
     */
    private void markAttendance() throws Exception {
        timestamp = societyStaff.getTimestamp();
        if (SHEET_ID == null)
            return;

        insertAttendanceData();
    }

    /**
     * Same rule as markAttendance: no sheet ID means no upload, but success is still reported.
     */
    private void uploadVisitor() throws Exception {
        timestamp = visitor.getTimestamp();
        if (SHEET_ID == null)
            return;
        uploadVisitorData();
    }

    /**
     * Same rule as markAttendance: no sheet ID means no upload, but success is still reported.
     */
    private void logCalls() throws Exception {
        timestamp = flat.getTimestamp();
        if (SHEET_ID == null)
            return;
        writeCallLog();
    }

    /**
     * The tabs must be added after SHEET_ID is switched to the new spreadsheet, because createTabs
     * targets SHEET_ID.
     */
    private void createNewSheet() throws IOException{
        Spreadsheet spreadsheet = new Spreadsheet();
        SpreadsheetProperties spreadsheetProperties = new SpreadsheetProperties();
        spreadsheetProperties.setTitle("Executive-Assistant");
        spreadsheet.setProperties(spreadsheetProperties);
        spreadsheet = mService.spreadsheets().create(spreadsheet).execute();
        SHEET_ID = spreadsheet.getSpreadsheetId();
        createTabs("Tasks");
        createTabs("MessageTemplates");
    }

    //Clear all task data from Google Sheets
    private void clearSheetData() throws IOException {

        // The Tasks and MessageTemplates tabs keep their place but lose their values, and their
        // failures are only logged. Every other tab except Contacts is then deleted.
        clearTaskData();
        clearMessageTemplates();

        clearGroupData();

    }
    /**
     * Clears every cell value of the "Tasks" tab but keeps the tab. Errors are logged, not thrown.
     */
    private void clearTaskData(){
        Log.e("Application Flow","in clearTaskData");
        try {
            List<String> ranges = new ArrayList<String>();
            ranges.add("Tasks");
            BatchClearValuesRequest clearValuesRequest = new BatchClearValuesRequest();
            clearValuesRequest.setRanges(ranges);
            BatchClearValuesResponse response1 =
                    mService.spreadsheets().values().batchClear(SHEET_ID, clearValuesRequest).execute();
            Log.e("response1: ",response1.getClearedRanges().toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Application Flow","in IOException "+e);
        }catch (Exception ex){
            Log.e("Application Flow","in Exception "+ex);
        }
    }

    /**
     * Clears every cell value of the "MessageTemplates" tab but keeps the tab. Errors are logged,
     * not thrown.
     */
    private void clearMessageTemplates(){
        Log.e("Application Flow","in clearTaskData");
        try {
            List<String> ranges = new ArrayList<String>();
            ranges.add("MessageTemplates");
            BatchClearValuesRequest clearValuesRequest = new BatchClearValuesRequest();
            clearValuesRequest.setRanges(ranges);
            BatchClearValuesResponse response1 =
                    mService.spreadsheets().values().batchClear(SHEET_ID, clearValuesRequest).execute();
            Log.e("response1: ",response1.getClearedRanges().toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Application Flow","in IOException "+e);
        }catch (Exception ex){
            Log.e("Application Flow","in Exception "+ex);
        }
    }

    //Delete all sheets of Group
    private void clearGroupData() throws IOException {
        List<Request> requests = new ArrayList<Request>();
        ArrayList<Integer> sheetIds = getDeletableSheetIds();
        for (Integer sheetId : sheetIds) {
            DeleteSheetRequest dsr = new DeleteSheetRequest();
            dsr.setSheetId(sheetId);
            Request request = new Request();
            request.setDeleteSheet(dsr);
            requests.add(request);
        }
        BatchUpdateSpreadsheetRequest dgsRequest = new BatchUpdateSpreadsheetRequest();
        dgsRequest.setRequests(requests);
        Sheets.Spreadsheets.BatchUpdate request = mService.spreadsheets().batchUpdate(SHEET_ID, dgsRequest);
        // The request is sent only when there is at least one tab to delete.
        if (!(sheetIds.size() <= 0)) {
            BatchUpdateSpreadsheetResponse response1 = request.execute();
        }
    }

    //Write Call Logs to Google Sheet
    private void writeCallLog() throws Exception {
        // Row columns: time, flat number, owner name, primary phone, watchman email. The record's
        // timestamp is epoch milliseconds held as text. Non-numeric text throws, and
        // onUploadFailed receives that text (logCalls has set the field timestamp).
        publishProgress();
        Date date = new Date();
        date.setTime(Long.parseLong(flat.getTimestamp()));
        timestamp = flat.getTimestamp();
        // "hh aa" is a 12-hour clock with AM/PM in the device's default time zone and locale, so
        // 14:05 is written as "02:05 PM".
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        String stringDate = myFormat.format(date);
        List<List<Object>> values = Arrays.asList(
                Arrays.asList(stringDate, flat.getFlatNumber(), flat.getOwnerName(), flat.getPrimaryPhone(),
                        flat.getWatchmenEmail())
        );

        ValueRange body = new ValueRange()
                .setValues(values);
        // "A1" with no tab name targets the first tab, and the row goes after the table found
        // there. RAW stores text as given, without parsing formulas or numbers. INSERT_ROWS adds a
        // new row instead of overwriting cells below the table.
        AppendValuesResponse result =
                mService.spreadsheets().values().append(SHEET_ID, "A1", body)
                        .setValueInputOption("RAW")
                        .setInsertDataOption("INSERT_ROWS")
                        .execute();
        System.out.printf("%d cells appended.", result.getUpdates().getUpdatedCells());
    }

    //Write staff attendance to Google Sheet
    private void insertAttendanceData() throws Exception {
        // Row columns: time, in/out flag, staff name, watchman email. The same timestamp rules
        // apply as in writeCallLog.
        publishProgress();
        Date date = new Date();
        date.setTime(Long.parseLong(societyStaff.getTimestamp()));
        timestamp = societyStaff.getTimestamp();
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        String stringDate = myFormat.format(date);

        List<List<Object>> values = Arrays.asList(
                Arrays.asList(stringDate, societyStaff.getInOutFlag(), societyStaff.getStaffName(),
                        societyStaff.getWatchmenEmail())
        );

        ValueRange body = new ValueRange()
                .setValues(values);
        AppendValuesResponse result =
                mService.spreadsheets().values().append(SHEET_ID, "A1", body)
                        .setValueInputOption("RAW")
                        .setInsertDataOption("INSERT_ROWS")
                        .execute();
        System.out.printf("%d cells appended.", result.getUpdates().getUpdatedCells());
    }

    //Write Visitor to Google Sheet
    private void uploadVisitorData() throws Exception {
        // Nine cells per row: time, flat number, name, phone, vehicle, address, status, purpose,
        // watchman email.
        publishProgress();
        Date date = new Date();
        date.setTime(Long.parseLong(visitor.getTimestamp()));
        timestamp = visitor.getTimestamp();
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        String stringDate = myFormat.format(date);
        List<List<Object>> values = Arrays.asList(
                Arrays.asList(stringDate, visitor.getFlatNumber(), visitor.getName(), visitor.getPhone(),
                        visitor.getVehicleNumber(), visitor.getAddress(), visitor.getStatus(),
                        visitor.getPurpose(),
                        visitor.getWatchmanEmail())
        );

        ValueRange body = new ValueRange()
                .setValues(values);
        AppendValuesResponse result =
                mService.spreadsheets().values().append(SHEET_ID, "A1", body)
                        .setValueInputOption("RAW")
                        .setInsertDataOption("INSERT_ROWS")
                        .execute();
        System.out.printf("%d cells appended.", result.getUpdates().getUpdatedCells());
    }

    /**
     * Adds one tab titled name to SHEET_ID, and an empty title is ignored. The Sheets API rejects a
     * title that already exists, which surfaces here as an IOException.
     */
    private void createTabs(String name) throws IOException {
        if (!name.isEmpty()) {
            List<Request> requests = new ArrayList<Request>();
            AddSheetRequest addSheetRequest = new AddSheetRequest();
            SheetProperties sheetProperties = new SheetProperties();
            sheetProperties.setTitle(name);
            addSheetRequest.setProperties(sheetProperties);
            requests.add(new Request().setAddSheet(addSheetRequest));

            BatchUpdateSpreadsheetRequest dgsRequest = new BatchUpdateSpreadsheetRequest();
            dgsRequest.setRequests(requests);

            Sheets.Spreadsheets.BatchUpdate request = mService.spreadsheets().batchUpdate(SHEET_ID, dgsRequest);
            BatchUpdateSpreadsheetResponse response1 = request.execute();
            Log.e("response11: ",response1.toPrettyString());
        }
    }

    //Create Sheet Tab in Google Sheet
    private void createSheetTab(String name) throws IOException {
        if (!name.isEmpty()) {
            createTabs(name);
            insertGroupData(name);
        }
    }

    private void insertGroupData(String name) throws IOException {

    }

    private void insertMessageTemplates() throws IOException {

    }

    //Get IDs of all sheets except Tasks, MessageTemplates and Contacts
    private ArrayList<Integer> getDeletableSheetIds() throws IOException {
        // Tab titles are matched exactly, case included. Only those three tabs are left out, so
        // clearGroupData never deletes them. Returns null when the spreadsheet reports no sheets.
        Spreadsheet spreadsheet = mService.spreadsheets().get(SHEET_ID).execute();
        List<Sheet> sheets = spreadsheet.getSheets();
        if (sheets != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Sheet sheet : sheets) {
                Log.e("row", sheet.toString());
                if (sheet.getProperties().getTitle().equals("Tasks")
                        ||sheet.getProperties().getTitle().equals("MessageTemplates")
                        ||sheet.getProperties().getTitle().equals("Contacts")) {

                } else {
                    ids.add(sheet.getProperties().getSheetId());
                }
            }
            return ids;
        } else {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    private void createGroupData() throws IOException {

    }

    private void storeConfigData() throws IOException {

    }

    @Override
    protected void onPostExecute(List<String> output) {
        Log.e("onUploadSuccess", "..............................onUploadSuccess................................");
        if (uploadCallBacks != null)
            uploadCallBacks.onUploadSuccess(timestamp);

    }

    @Override
    protected void onCancelled() {
        Log.e("onCancelled", "..............................onCancelled................................");
        if (uploadCallBacks != null)
            uploadCallBacks.onUploadFailed(timestamp);
    }

}
