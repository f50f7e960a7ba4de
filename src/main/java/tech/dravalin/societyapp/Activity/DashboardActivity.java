/*
 * Lists every stored flat, grouped building by building, and sends the watchman to the number
 * screen, the maids list, the visitor log or the settings. Two lists are kept side by side: rows
 * holds the shown text and flats holds the matching Flat at the same index. Both are rebuilt from
 * the database on each resume, after the licence check, so flats stored while another screen was
 * open appear on return. A tap looks up the Flat by its row position and passes its fields on as
 * intent extras.
 */
package tech.dravalin.societyapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.LicenceChecker;
import tech.dravalin.societyapp.model.Building;
import tech.dravalin.societyapp.model.Flat;

/**
 * The home screen: opens the maids list, the visitor log and the settings, and lists the stored
 * flats, building by building; a tap on a flat shows its numbers.
 */
public class DashboardActivity extends AppCompatActivity {
    /**
     * Same order and size as rows, so a row's position is also the index of its Flat.
     */
    private final List<Flat> flats = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ListView listView = findViewById(R.id.lv_flats);
        // The adapter wraps rows itself, so refilling rows and notifying is enough to redraw the
        // list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFlat(flats.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LicenceChecker.checkAccess(this);
        flats.clear();
        rows.clear();
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(this);
        for (Building building : databaseAdapter.getBuildingListData()) {
            for (Flat flat : databaseAdapter.getFlatList(building.getBuildingName())) {
                flats.add(flat);
                // For building A, flat A-101 owned by Mehta, the row reads "A A-101: Mehta".
                rows.add(building.getBuildingName() + " " + flat.getFlatNumber() + ": " + flat.getOwnerName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openFlat(Flat flat) {
        Intent intent = new Intent(this, NumberActivity.class);
        intent.putExtra("flat", flat.getFlatNumber());
        intent.putExtra("owner", flat.getOwnerName());
        intent.putExtra("primary", flat.getPrimaryPhone());
        intent.putExtra("secondary1", flat.getSecondaryPhone1());
        intent.putExtra("secondary2", flat.getSecondaryPhone2());
        intent.putExtra("phoneSMS", flat.getPhoneSMS());
        intent.putExtra("onlySMS", flat.getOnlySMS());
        startActivity(intent);
    }

    public void openMaidsList(View view) {
        startActivity(new Intent(this, MaidsListActivity.class));
    }

    public void openVisitorLog(View view) {
        startActivity(new Intent(this, VisitorLogActivity.class));
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }
}
