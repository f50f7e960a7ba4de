/*
 * Shows the locally stored visitor log in a list that can be searched by vehicle number, pruned by
 * age and queued for upload. onResume reloads every visitor from the database into allVisitors,
 * then filter rebuilds the static messages list that the adapter displays, so the current search
 * survives each reload. Menu items open settings or the dashboard, delete entries older than the
 * configured number of days, or run ExportTask, which formats visitors not yet queued as delimited
 * records on a background thread and starts the upload service. Row taps place a phone call unless
 * a selection is active, in which case they toggle the contextual action mode.
 */
package tech.dravalin.societyapp.Activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.adapter.VisitorAdapter;
import tech.dravalin.societyapp.helper.PhoneCall;
import tech.dravalin.societyapp.helper.SharedPref;
import tech.dravalin.societyapp.helper.SocietyStaff;
import tech.dravalin.societyapp.helper.Utility;
import tech.dravalin.societyapp.model.Visitor;
import tech.dravalin.societyapp.network.ConnectionDetector;

public class VisitorLogActivity extends AppCompatActivity implements
        VisitorAdapter.VisitorAdapterListener, SearchView.OnQueryTextListener {
    private Context context;
    ConnectionDetector connectionDetector;
    /**
     * List the adapter renders, holding the filtered subset of allVisitors; it is cleared and
     * refilled in place, never reassigned, and each change is followed by notifyDataSetChanged.
     */
    public static List<Visitor> messages = new ArrayList<>();
    /**
     * Full unfiltered copy of the last database load; filter always searches this list, so
     * narrowing a query and then widening it brings rows back.
     */
    private List<Visitor> allVisitors = new ArrayList<>();
    /**
     * Raw result of the latest database read; it may be null when the database returns nothing.
     */
    private List<Visitor> visitors = new ArrayList<>();
    private VisitorAdapter mAdapter;
    private RecyclerView recyclerView;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private DatabaseAdapter da;
    SharedPref sharedPref;
    TextView textView;

    /**
     * Current lowercase, trimmed search text, where empty means no filter; getTasks reapplies it
     * after each reload so the visible list stays filtered.
     */
    public String searchQuery = "";

    GoogleAccountCredential mCredential;

    /**
     * Orders staff case-insensitively by name, so "anil" sorts before "Bhavna".
     */
    Comparator<SocietyStaff> ALPHABETICAL_ORDER1 = new Comparator<SocietyStaff>() {
        public int compare(SocietyStaff object1, SocietyStaff object2) {
            return String.CASE_INSENSITIVE_ORDER.compare(object1.getStaffName(), object2.getStaffName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log_display);
        // sharedPref must exist before the subtitle below reads the retention days from it.
        sharedPref = new SharedPref(this);
        setTitle("Visitor log");

        textView = findViewById(R.id.tv_subtitle);
        // With a retention of 7 days the subtitle reads "Visitor log of last 7 days".
        textView.setText("Visitor log of last "+sharedPref.get_DELETE_VISITOR_LOG()+" days");
        init();
        // Must follow init(), which sets the context; before that it is null.
        connectionDetector = new ConnectionDetector(context);
        // OAuth2 credential for the scopes SettingActivity defines, retrying with exponential
        // backoff.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SettingActivity.SCOPES))
                .setBackOff(new ExponentialBackOff());

    }

    /**
     * Gives the adapter messages as its data and this activity as its row listener, and prepares
     * the callback used when a long press starts action mode.
     */
    private void init() {
        context = this;
        da = new DatabaseAdapter(context);
        recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new VisitorAdapter(this, messages, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Utility.calculateNoOfColumns(getApplicationContext());
        recyclerView.setAdapter(mAdapter);
        actionModeCallback = new ActionModeCallback();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so entries added while the screen was hidden appear on return.
        getTasks();

        // Phone call logs are deleted only when the setting is on, a last call ID was saved (0
        // means none), and the device's latest call ID is newer, e.g. saved 120 and current 125.
        if (sharedPref.get_SOC_DELETE_PHONE_LOG() && sharedPref.getLastCallID() != 0 &&
                sharedPref.getLastCallID() < PhoneCall.getIdForLastCall(context))
            PhoneCall.DeleteCallLogs(context);
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on each keystroke; returning true marks the change as handled.
        filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happened while typing.
        return false;
    }

    /**
     * Rebuilds messages from allVisitors: empty text restores every row, otherwise rows are kept
     * whose lowercased vehicle number contains the lowercased, trimmed query, so "MH12 " becomes
     * "mh12" and matches "MH12AB1234".
     */
    public void filter(String charText) {
        messages.clear();
        if (charText.isEmpty() || charText.length() < 1) {
            messages.addAll(allVisitors);
            searchQuery = "";
        } else {
            searchQuery = charText.toLowerCase().trim();
            for (int i = 0; i < allVisitors.size(); i++) {
                if (allVisitors.get(i).getVehicleNumber().toLowerCase().contains(searchQuery))
                    messages.add(allVisitors.get(i));
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads from the database. If the database returns null, the subtitle says the log is empty
     * and the shown and filter lists are emptied too.
     */
    private void getTasks() {
        messages.clear();
        if (visitors != null)
            visitors.clear();
        // The field is replaced by the database result, so the clear above only empties the
        // previous list instance.
        visitors = da.getAllVisitorData();
        if (visitors == null) {
            textView.setText("Recent visitor log will appear here");
        }
        if (allVisitors != null)
            allVisitors.clear();


        if (visitors != null) {
            if (allVisitors != null)
                allVisitors.addAll(visitors);
            messages.addAll(visitors);
        }

        // Reapplies the saved query, which rebuilds messages from allVisitors and replaces the
        // unfiltered rows added just above.
        filter(searchQuery);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Connects the search item's SearchView to this activity as its query listener; if the item or
     * its view is missing, the menu still shows, without search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_log, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = null;
        if (item != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_access_data) {
            Intent intent = new Intent(context, SettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (id == R.id.action_delete) {
            Calendar cal = Calendar.getInstance();
            // Cutoff is now minus the retention days, e.g. 30 gives a moment 30 days ago, passed
            // to the database as a millisecond string.
            cal.add(Calendar.DAY_OF_YEAR, sharedPref.get_DELETE_VISITOR_LOG() * -1);
            da.deleteVisitorData(cal.getTimeInMillis() + "");
            Toast.makeText(context, "Deleted successfully", Toast.LENGTH_SHORT).show();
            // Reload so the deleted rows leave the list.
            getTasks();
        } else if (id == R.id.action_home) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (id == R.id.action_export) {
            // Export runs on a background thread behind a non-cancelable progress dialog.
            new ExportTask(this).execute();

        }

        // Every item also goes to the superclass, including the ones handled above.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Being static, it reaches the activity only through the field set in the constructor;
     * doInBackground calls exportData off the main thread while the dialog blocks the screen.
     */
    private static class ExportTask extends AsyncTask<Void, Void, Void> {
        VisitorLogActivity activity;
        private ProgressDialog dialog;

        ExportTask(VisitorLogActivity activity) {
            this.activity = activity;
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            activity.exportData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Checks first, since the dialog may no longer be showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

    /**
     * Fields are joined by "<~>" in the order type tag, timestamp, name, phone, vehicle, address,
     * status, purpose, flat number and account email; an empty purpose becomes "Not Available".
     */
    private void exportData() {

        try {
            int count = 0;
            ArrayList<Long> dataIDList = new ArrayList<>();
            ArrayList<String> oldData = new ArrayList<>();
            ArrayList<Visitor> oldVisitorList = da.getAllVisitorData();
            ArrayList<String> queuedRecords = da.getAllStringData();

            // Skip visitors whose timestamp is already among the stored records
            top:
            for (Visitor visitor : oldVisitorList) {
                // Matching is a substring test, so a stored record that contains the timestamp
                // anywhere counts as already queued.
                for (String s : queuedRecords) {
                    if (s.contains(visitor.getTimestamp()))
                        continue top;
                }

                Log.e("######", " " + count);
                count++;
                // The timestamp doubles as the record ID; a non-numeric timestamp throws here and
                // aborts the whole batch.
                dataIDList.add(Long.parseLong(visitor.getTimestamp()));
                oldData.add("VISITOR<~>" + visitor.getTimestamp() + "<~>" + visitor.getName()
                        + "<~>" + visitor.getPhone() + "<~>" + visitor.getVehicleNumber()
                        + "<~>" + visitor.getAddress() + "<~>" + visitor.getStatus()
                        + "<~>" + (visitor.getPurpose().isEmpty() ? "Not Available" : visitor.getPurpose())
                        + "<~>" + visitor.getFlatNumber() + "<~>" + sharedPref.getEmail()
                );
            }
            // All new records are inserted in one call, so nothing is inserted if any earlier step
            // threw.
            da.insertDataInBunch(dataIDList, oldData);
        } catch (NumberFormatException | NullPointerException e) {
            // An empty log comes back as null and, like a bad timestamp, queues nothing.
            e.printStackTrace();
        }
        // The service starts even when nothing new was queued or building the batch failed;
        // Android O and later require startForegroundService here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(new Intent(context.getApplicationContext(), PostDataService.class));
        else
            context.startService(new Intent(context.getApplicationContext(), PostDataService.class));
    }

    // /////////////************** Recycler view ***************/////////////////


    @Override
    public void onIconClicked(int position) {
    }

    @Override
    public void onMessageRowClicked(int position) {
        // While rows are selected, a tap extends or shrinks the selection instead of calling.
        if (mAdapter.getSelectedItemCount() > 0) {
            enableActionMode(position);
        } else {
            // position indexes messages, the filtered list the adapter shows.
            PhoneCall.call(messages.get(position).getPhone(), context);
        }
    }

    @Override
    public void onRowLongClicked(int position) {
        enableActionMode(position);
    }

    @Override
    public void onCallRowClicked(int position) {
        PhoneCall.call(messages.get(position).getPhone(), context);

    }

    /**
     * Starts the contextual action mode only on the first selection, then toggles the tapped row.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position);
        int count = mAdapter.getSelectedItemCount();

        // Clearing the last selection closes the mode, and onDestroyActionMode then resets the
        // adapter's selection state.
        if (count == 0) {
            actionMode.finish();
        } else {
            // The title shows how many rows are selected.
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu inflated in onCreateActionMode is left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteMessages();
                    mode.finish();

                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mAdapter.clearSelections();
            // Cleared so the next selection starts a fresh action mode.
            actionMode = null;
            // Posted so the animation index is reset after the work already queued on the view.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.resetAnimationIndex();
                }
            });
        }
    }


    private void deleteMessages() {
        mAdapter.resetAnimationIndex();
        List<Integer> selectedItemPositions =
                mAdapter.getSelectedItems();
        // Removes from the last selected position backwards, so each removal does not shift the
        // positions still to be removed, provided the adapter lists them in ascending order.
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            Toast.makeText(context, "Delete " + i, Toast.LENGTH_SHORT).show();
            mAdapter.removeData(selectedItemPositions.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

}
