/*
 * Lists the society's maids from the local database, lets the guard search them by PIN or name,
 * and records a confirmed maid entry as a visitor record. On each resume, getTasks reloads
 * allMaids from DatabaseAdapter, and filter rebuilds the shared maids list from it using the last
 * searchQuery. The adapter then redraws that list. Tapping a row opens a confirmation dialog that
 * writes a "<~>"-delimited record and starts PostDataService. The call button dials the maid, and
 * a long press starts a contextual action mode whose selections the adapter tracks.
 */
package tech.dravalin.societyapp.Activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.Services.PostDataService;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.adapter.MaidsAdapter;
import tech.dravalin.societyapp.helper.PhoneCall;
import tech.dravalin.societyapp.helper.SharedPref;
import tech.dravalin.societyapp.helper.SocietyStaff;
import tech.dravalin.societyapp.helper.Utility;
import tech.dravalin.societyapp.model.Maid;
import tech.dravalin.societyapp.network.ConnectionDetector;

public class MaidsListActivity extends AppCompatActivity implements MaidsAdapter.MaidsAdapterListener, SearchView.OnQueryTextListener {
    private Context context;
    /**
     * Full result of the last database load. filter reads only this list, so it must be refilled
     * before filter runs.
     */
    private List<Maid> allMaids = new ArrayList<>();
    private List<Maid> storedMaids = new ArrayList<>();
    /**
     * The list mAdapter was built over. It is cleared and refilled in place rather than replaced,
     * and notifyDataSetChanged follows each rebuild. Row positions passed to the click callbacks
     * index into this filtered list, not into allMaids.
     */
    public static List<Maid> maids = new ArrayList<>();
    private MaidsAdapter mAdapter;
    private RecyclerView recyclerView;
    private DatabaseAdapter da;
    TextView textView;
    /**
     * Last applied search in trimmed lowercase form. Keeping it lets getTasks reapply the same
     * filter after the activity resumes.
     */
    public String searchQuery = "";
    SharedPref sharedPref;
    GoogleAccountCredential mCredential;
    ConnectionDetector connectionDetector;
    /**
     * Sorts the contact list using  CASE_INSENSITIVE_ORDER(Alphabetical Order)
     */
    Comparator<SocietyStaff> ALPHABETICAL_ORDER1 = new Comparator<SocietyStaff>() {
        public int compare(SocietyStaff object1, SocietyStaff object2) {
            return String.CASE_INSENSITIVE_ORDER.compare(object1.getStaffName(), object2.getStaffName());
        }
    };
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maids_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sharedPref = new SharedPref(this);
        setTitle("Maids list");
        textView = (TextView) findViewById(R.id.tv_subtitle);
        textView.setText("Tap to confirm entry");
        init();
        // Must come after init(), because init() is what assigns the context; placed
        // earlier, the first creation would pass null.
        connectionDetector = new ConnectionDetector(context);
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SettingActivity.SCOPES))
                .setBackOff(new ExponentialBackOff());
    }

    private void init() {
        context = this;
        da = new DatabaseAdapter(context);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new MaidsAdapter(this, maids, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The returned column count is not stored; the list uses a single-column
        // LinearLayoutManager.
        Utility.calculateNoOfColumns(getApplicationContext());
        recyclerView.setAdapter(mAdapter);
        actionModeCallback = new ActionModeCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so entries changed elsewhere appear when the user
        // returns.
        getTasks();
        // Call-log cleanup runs only when enabled in SharedPref and a nonzero last-call id is
        // stored. It also needs PhoneCall to report a newer id: stored 40 and current 42 triggers
        // DeleteCallLogs, while stored 42 and current 42 does nothing.
        if (sharedPref.get_SOC_DELETE_PHONE_LOG()) {
            if (sharedPref.getLastCallID() != 0) {
                if (sharedPref.getLastCallID() < PhoneCall.getIdForLastCall(context))
                    PhoneCall.DeleteCallLogs(context);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour; filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        filter(s);
        return true;
    }

    /**
     * Rebuilds maids from allMaids by case-insensitive substring match on PIN first, then on name.
     * The else-if adds each maid at most once, even when both fields match. The emptiness test
     * uses the untrimmed query, so a query of " " stores an empty searchQuery and matches every
     * maid, because contains("") is true. A query such as " Ra" becomes "ra" and keeps maids whose
     * PIN or name contains it.
     */
    public void filter(String query) {
        maids.clear();
        if (!query.isEmpty() && query.length() >= 1) {
            searchQuery = query.toLowerCase().trim();
            for (int i = 0; i < allMaids.size(); i++) {
                if (allMaids.get(i).getPIN().toLowerCase().contains(searchQuery)) {
                    maids.add(allMaids.get(i));
                } else if (allMaids.get(i).getName().toLowerCase().contains(searchQuery)) {
                    maids.add(allMaids.get(i));
                }
            }
        } else {
            maids.addAll(allMaids);
            searchQuery = "";
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * fetching the society maids list from the database and
     * showing it in card view item
     */
    private void getTasks() {
        // Order matters: allMaids is refilled before filter() runs, because filter() clears
        // maids and rebuilds it from allMaids. The maids.addAll below is therefore replaced
        // by the filtered result.
        maids.clear();
        if (storedMaids != null) {
            storedMaids.clear();
        }
        // The database result may be null, which is why the following copies are guarded. In that
        // case both lists stay empty.
        storedMaids = da.getSocietyMaidsListData();

        if (allMaids != null) {
            allMaids.clear();
        }

        if (storedMaids != null) {
            if (allMaids != null) {
                allMaids.addAll(storedMaids);
            }
            maids.addAll(storedMaids);
        }
        filter(searchQuery);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the search action to this activity; the menu item or its action view may be absent, so
     * each step is null-checked.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (item != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onIconClicked(int position) {

    }

    @Override
    public void onMessageRowClicked(int position) {
        // The maid is looked up in the filtered list, which matches what the adapter displays.
        showHelpDialog(maids.get(position));
    }

    @Override
    public void onRowLongClicked(int position) {
        enableActionMode(position);
    }


    @Override
    public void onCallRowClicked(int position) {
        // Dials the phone number of the maid at the tapped position in the filtered list.
        PhoneCall.call(maids.get(position).getPhone(), context);
    }

    /**
     * Shows a dialog to confirm the maid's entry and, on confirmation, stores it as a
     * visitor entry and starts the upload service
     */
    public void showHelpDialog(final Maid maid) {
        // The In and Out radio buttons in the shared dialog layout are hidden here, because a maid
        // entry needs no direction choice.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        Button bt_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
        Button bt_ok = (Button) dialog.findViewById(R.id.bt_ok);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        final RadioButton rb_In = (RadioButton) dialog.findViewById(R.id.rb_In);
        final RadioButton rb_Out = (RadioButton) dialog.findViewById(R.id.rb_Out);
        rb_In.setVisibility(View.GONE);
        rb_Out.setVisibility(View.GONE);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time in milliseconds serves both as the row id passed to insertData
                // and as the second field of the record.
                long id = System.currentTimeMillis();
                // Stores a ten-field record joined by "<~>" in this order: "VISITOR", id, name,
                // phone, vehicle, "Not Applicable", "Maid", "Not Applicable", flats, and the email
                // from SharedPref.
                new DatabaseAdapter(MaidsListActivity.this).insertData(id, "VISITOR" + "<~>" + id + "<~>" + maid.getName() + "<~>"
                        + maid.getPhone() + "<~>" + maid.getVehicle() + "<~>" + "Not Applicable" + "<~>"
                        + "Maid" + "<~>" + "Not Applicable" + "<~>" + maid.getFlats() + "<~>" + sharedPref.getEmail());
                // From Android O onward, apps are restricted from starting background services, so
                // startForegroundService is used there instead of startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context.getApplicationContext(), PostDataService.class));
                } else {
                    context.startService(new Intent(context.getApplicationContext(), PostDataService.class));
                }
                dialog.cancel();
            }
        });
        tv_title.setText("Confirm entry");
        tv_message.setText(maid.getName() + "");
        dialog.show();
    }

    /**
     * Reuses an active action mode, so further long presses only toggle more rows.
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

        // Deselecting the last row finishes the mode. That triggers onDestroyActionMode, which
        // clears selections and resets actionMode to null.
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * Reached only from the action-mode delete item; the caller finishes the mode right after.
     */
    private void deleteMessages() {
        mAdapter.resetAnimationIndex();
        List<Integer> selectedItemPositions =
                mAdapter.getSelectedItems();
        // Remove from the end so earlier positions stay valid
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            Toast.makeText(context, "Delete " + i, Toast.LENGTH_SHORT).show();
            mAdapter.removeData(selectedItemPositions.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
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

        /**
         * Runs whenever the mode ends, whether by delete, by back, or by the selection count
         * reaching zero. Nulling actionMode lets the next long press start a new mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mAdapter.clearSelections();
            actionMode = null;
            // The animation-index reset is posted, so it runs on a later pass of the main thread
            // rather than during mode teardown.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.resetAnimationIndex();
                }
            });
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the action menu needs no update after creation.
            return false;
        }
    }
}
