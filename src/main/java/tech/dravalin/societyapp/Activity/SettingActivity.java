package tech.dravalin.societyapp.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.sheets.v4.SheetsScopes;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.helper.SharedPref;

/**
 * The watchman's Google account and the sheets the uploads go to, and whether the app's own calls
 * are deleted from the call log. Shows whether the licence allows access.
 */
public class SettingActivity extends AppCompatActivity {
    public static final String[] SCOPES = {SheetsScopes.SPREADSHEETS};
    private SharedPref sharedPref;
    private EditText et_email, et_visitor_log, et_call_log, et_attendance;
    private CheckBox cb_delete_phone_log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("Settings");
        sharedPref = new SharedPref(this);
        et_email = findViewById(R.id.et_email);
        et_visitor_log = findViewById(R.id.et_visitor_log);
        et_call_log = findViewById(R.id.et_call_log);
        et_attendance = findViewById(R.id.et_attendance);
        cb_delete_phone_log = findViewById(R.id.cb_delete_phone_log);
        et_email.setText(sharedPref.getEmail());
        et_visitor_log.setText(sharedPref.get_SOC_VISITOR_LOG());
        et_call_log.setText(sharedPref.get_SOC_CALL_LOG_SHEET_ID());
        et_attendance.setText(sharedPref.get_SOC_ATTENDANCE_INFO());
        cb_delete_phone_log.setChecked(sharedPref.get_SOC_DELETE_PHONE_LOG());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tv_access)).setText(sharedPref.isAccessAllowed()
                ? "Access allowed" : "Access not allowed: the licence for this account was not found or has expired");
    }

    public void save(View view) {
        String email = et_email.getText().toString().trim();
        sharedPref.setEmail(email);
        // The Google account the credential signs in with
        getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("accountName", email).apply();
        sharedPref.set_SOC_VISITOR_LOG(sheetId(et_visitor_log));
        sharedPref.set_SOC_CALL_LOG_SHEET_ID(sheetId(et_call_log));
        sharedPref.set_SOC_ATTENDANCE_INFO(sheetId(et_attendance));
        sharedPref.set_SOC_DELETE_PHONE_LOG(cb_delete_phone_log.isChecked());
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty field stores no sheet ID, so the uploads skip that sheet instead of sending to "".
     */
    private static String sheetId(EditText editText) {
        String value = editText.getText().toString().trim();
        return value.isEmpty() ? null : value;
    }
}
