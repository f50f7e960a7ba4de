/*
 * Takes a visitor's details for one flat, which arrives in the intent along with an optional SMS
 * number and a late-entry flag. On save it writes one divider-joined record twice, to the visitor
 * log table and to the upload queue, both keyed by the current time. When the flat has a usable
 * SMS number and backend SMS is allowed, a second queued record carries a URL-encoded message. The
 * upload service is then started and the screen closes.
 */
package tech.dravalin.societyapp.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.SharedPref;

import static tech.dravalin.societyapp.Interfaces.Constants.DIVIDER;
import static tech.dravalin.societyapp.Interfaces.Constants.SMS;
import static tech.dravalin.societyapp.Interfaces.Constants.VISITOR_LOG;

/**
 * Adds one visitor for a flat: saved to the visitor log and queued for upload, with an SMS to the
 * flat when the licence allows it.
 */
public class VisitorActivity extends AppCompatActivity {
    /**
     * flatNumber and phoneSMS come from the intent and are null if the caller leaves them out;
     * isLateEntry defaults to false.
     */
    private String flatNumber, phoneSMS;
    private boolean isLateEntry;
    private EditText et_name, et_phone, et_vehicle, et_address;
    private Spinner sp_purpose;
    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        sharedPref = new SharedPref(this);
        flatNumber = getIntent().getStringExtra("flatNumber");
        isLateEntry = getIntent().getBooleanExtra("isLateEntry", false);
        phoneSMS = getIntent().getStringExtra("phoneSMS");
        // The late-entry flag sets both this title and the status field written on save.
        setTitle((isLateEntry ? "Late night entry: " : "Visitor for ") + flatNumber);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_vehicle = findViewById(R.id.et_vehicle);
        et_address = findViewById(R.id.et_address);
        sp_purpose = findViewById(R.id.sp_purpose);
        sp_purpose.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                sharedPref.getPurposes()));
    }

    public void save(View view) {
        String name = et_name.getText().toString().trim();
        // Only the name is required; with it blank, nothing is stored or sent.
        if (name.isEmpty()) {
            Toast.makeText(this, "Enter the visitor's name", Toast.LENGTH_SHORT).show();
            return;
        }
        long timestamp = System.currentTimeMillis();
        // The same ten fields as the maid's confirmed entry and the visitor log's export
        String record = VISITOR_LOG + DIVIDER + timestamp + DIVIDER + name + DIVIDER + text(et_phone)
                + DIVIDER + text(et_vehicle) + DIVIDER + text(et_address)
                + DIVIDER + (isLateEntry ? "Late night entry" : "Visitor")
                + DIVIDER + sp_purpose.getSelectedItem() + DIVIDER + flatNumber + DIVIDER + sharedPref.getEmail();
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(this);
        // The same timestamp and record go to the visitor log and to the upload queue, so the two
        // copies share one key.
        databaseAdapter.insertVisitorData(timestamp, record);
        databaseAdapter.insertData(timestamp, record);
        // A number containing "Not", such as a "Not Available" placeholder, counts as no number,
        // just like null or blank.
        if (phoneSMS != null && !phoneSMS.trim().isEmpty() && !phoneSMS.contains("Not")
                && sharedPref.isBackendSMSAllowed()) {
            // Its own queue ID, one past the visitor's; the record carries it as its timestamp
            long smsId = timestamp + 1;
            try {
                // URLEncoder turns spaces into "+", so "Ravi has come to visit flat A-101" is
                // stored as "Ravi+has+come+to+visit+flat+A-101"; UTF-8 is a standard charset, so
                // the catch is not expected to run.
                String message = URLEncoder.encode(name + " has come to visit flat " + flatNumber, "UTF-8");
                databaseAdapter.insertData(smsId, SMS + DIVIDER + smsId + DIVIDER + phoneSMS.trim() + DIVIDER + message);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // startForegroundService exists only from API 26, so older versions start the service the
        // plain way; it starts whether or not an SMS was queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), PostDataService.class));
        } else {
            startService(new Intent(getApplicationContext(), PostDataService.class));
        }
        Toast.makeText(this, "Visitor saved", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * An empty field is written as "Not Available": the record's fields must not be empty.
     */
    private static String text(EditText editText) {
        String value = editText.getText().toString().trim();
        return value.isEmpty() ? "Not Available" : value;
    }
}
