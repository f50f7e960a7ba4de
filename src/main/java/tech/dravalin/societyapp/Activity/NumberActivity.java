/*
 * Shows up to three phone numbers for one flat, passed in as intent extras, and lets the guard tap
 * one to call. Each tap handler writes the chosen number into a Flat built from the extras and
 * hands it to PhoneCall.logCallForFlat. onCreate registers a phone-state receiver on the
 * application context, and onDestroy unregisters it. onResume toggles the owner-entry card and may
 * clear call logs. The menu and the owner-entry card open VisitorActivity or return to
 * DashboardActivity.
 */
package tech.dravalin.societyapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.PhoneCall;
import tech.dravalin.societyapp.helper.PhoneStateBroadcastReceiver;
import tech.dravalin.societyapp.helper.SharedPref;
import tech.dravalin.societyapp.model.Flat;

public class NumberActivity extends AppCompatActivity {
    String primaryNumber, secondaryNumber1, secondaryNumber2, callNumber;
    CardView cardView, cardView1, cardView2;
    private TextView tv_OwnerEntry;
    Handler handler;
    private CardView ownerEntry;
    SharedPref sharedPref;
    /**
     * Request code for the call permission.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1246;
    private long timestamp;
    /**
     * Flat instance
     */
    private Flat flat;
    GoogleAccountCredential mCredential;
    /**
     * Lives from onCreate to onDestroy. Registering and unregistering must use the same
     * application context.
     */
    private PhoneStateBroadcastReceiver phoneStateBroadcastReceiver;
    /**
     * To interact with the database
     */
    DatabaseAdapter databaseAdapter;

    Context context;
    private String phoneSMS = "", onlySMS = "";
    static int _ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);

        context = this;
        handler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneStateBroadcastReceiver = new PhoneStateBroadcastReceiver();
        // Registered on the application context, so it outlives the call screen; onDestroy
        // unregisters it.
        context.getApplicationContext().registerReceiver(phoneStateBroadcastReceiver, filter);
        TextView tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_OwnerEntry = (TextView) findViewById(R.id.tv_OwnerEntry);
        ownerEntry = (CardView) findViewById(R.id.card_view3);
        sharedPref = new SharedPref(context);
        databaseAdapter = new DatabaseAdapter(context);
        cardView = (CardView) findViewById(R.id.card_view);
        cardView1 = (CardView) findViewById(R.id.card_view1);
        cardView2 = (CardView) findViewById(R.id.card_view2);
        setTitle("Tap to call");
        // Forwarded unchanged to VisitorActivity from the add menu item; onlySMS also switches the
        // screen into emergency mode.
        phoneSMS = getIntent().getStringExtra("phoneSMS");
        onlySMS = getIntent().getStringExtra("onlySMS");

        // An empty or unset stored tag falls back to the default label.
        if (sharedPref.getOwnerEntryTag() == null || sharedPref.getOwnerEntryTag().isEmpty())
            tv_OwnerEntry.setText("LATE NIGHT ENTRY");
        else
            tv_OwnerEntry.setText(sharedPref.getOwnerEntryTag());

        // Any onlySMS value containing "y" in any case, such as "Yes", selects the emergency
        // title. An exception while reading it is only printed.
        try {
            if (onlySMS.toLowerCase().contains("y")) {
                setTitle("Emergency calls only");
            } else
                setTitle("Tap to call");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_subtitle.setText(getIntent().getStringExtra("flat") + ": " + getIntent().getStringExtra("owner"));
        primaryNumber = getIntent().getStringExtra("primary");
        secondaryNumber1 = getIntent().getStringExtra("secondary1");
        secondaryNumber2 = getIntent().getStringExtra("secondary2");
        flat = new Flat();
        flat.setOwnerName(getIntent().getStringExtra("owner"));
        flat.setFlatNumber(getIntent().getStringExtra("flat"));

        // Emergency mode paints all three cards red; otherwise they are green. The checks below
        // then override the colour of unusable numbers.
        if (onlySMS.toLowerCase().contains("y")) {
            cardView.setCardBackgroundColor(Color.RED);
            cardView1.setCardBackgroundColor(Color.RED);
            cardView2.setCardBackgroundColor(Color.RED);
        } else {
            cardView.setCardBackgroundColor(getResources().getColor(R.color.bg_green));
            cardView1.setCardBackgroundColor(getResources().getColor(R.color.bg_green));
            cardView2.setCardBackgroundColor(getResources().getColor(R.color.bg_green));
        }
        // A number that is empty or contains "Not", such as "Not Available", disables its card and
        // greys it out. Because these checks run after the red/green colouring, gray always wins
        // for such numbers.
        if (primaryNumber.contains("Not") || primaryNumber.isEmpty()) {
            cardView.setEnabled(false);
            cardView.setCardBackgroundColor(Color.GRAY);
        }
        if (secondaryNumber1.contains("Not") || secondaryNumber1.isEmpty()) {
            cardView1.setEnabled(false);
            cardView1.setCardBackgroundColor(Color.GRAY);
        }
        if (secondaryNumber2.contains("Not") || secondaryNumber2.isEmpty()) {
            cardView2.setEnabled(false);
            cardView2.setCardBackgroundColor(Color.GRAY);
        }
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SettingActivity.SCOPES))
                .setBackOff(new ExponentialBackOff());
        // When an account name was saved in the "prefs" file, it becomes the credential's account
        // and is recorded on the flat as the watchmen email. If none is saved, both stay unset.
        final SharedPreferences settings =
                getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String accountName = settings.getString("accountName", null);
        if (accountName != null) {
            mCredential.setSelectedAccountName(accountName);
            flat.setWatchmenEmail(accountName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visitor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        Intent intent;
        // The add item opens VisitorActivity as a normal entry (isLateEntry false) and forwards
        // both SMS extras.
        if (id == R.id.action_add) {
            intent = new Intent(NumberActivity.this, VisitorActivity.class);
            intent.putExtra("flatNumber", flat.getFlatNumber());
            intent.putExtra("isLateEntry", false);
            intent.putExtra("phoneSMS", phoneSMS);
            intent.putExtra("onlySMS", onlySMS);
            startActivity(intent);
        } else if (id == R.id.action_home) {
            intent = new Intent(NumberActivity.this, DashboardActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing DashboardActivity and removes
            // activities above it, instead of stacking a new dashboard.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the three call handlers stores its number in the flat's primary-phone field,
     * whichever card was tapped, so logCallForFlat always reads the selected number from that
     * field.
     */
    public void callPrimary(View view) {
        callNumber = primaryNumber;
        flat.setPrimaryPhone(callNumber);
        PhoneCall.logCallForFlat(flat, context);
    }

    public void callSecondary1(View view) {
        callNumber = secondaryNumber1;
        flat.setPrimaryPhone(callNumber);
        PhoneCall.logCallForFlat(flat, context);
    }

    public void callSecondary2(View view) {
        callNumber = secondaryNumber2;
        flat.setPrimaryPhone(callNumber);
        PhoneCall.logCallForFlat(flat, context);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(phoneStateBroadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is re-read on every resume, so a changed SharedPref setting applies when the
        // user returns.
        if (sharedPref.isShowOwnerEntry()) {
            ownerEntry.setVisibility(View.VISIBLE);
        } else
            ownerEntry.setVisibility(View.GONE);

        // Clears call logs only when the option is on and the stored nonzero last-call id is lower
        // than the id PhoneCall now reports, for example 40 versus 42.
        if (sharedPref.get_SOC_DELETE_PHONE_LOG()) {
            if (sharedPref.getLastCallID() != 0) {
                if (sharedPref.getLastCallID() < PhoneCall.getIdForLastCall(context))
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PhoneCall.DeleteCallLogs(context);
                        }
                    }, 0);
            }
        }
    }

    /**
     * Opens VisitorActivity as a late entry for this flat; unlike the add menu item, it forwards
     * no SMS extras.
     */
    public void lateNightEntry(View view) {
        Intent intent = new Intent(NumberActivity.this, VisitorActivity.class);
        intent.putExtra("flatNumber", flat.getFlatNumber());
        intent.putExtra("isLateEntry", true);
        startActivity(intent);
    }
}
