package tech.dravalin.societyapp.Activity;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.model.Flat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void launcherOpensDashboardListingStoredFlats() {
        Flat flat = new Flat();
        flat.setBuildingName("A");
        flat.setFlatNumber("A-101");
        flat.setOwnerName("Mehta");
        flat.setPrimaryPhone("9000000001");
        flat.setSecondaryPhone1("9000000002");
        flat.setSecondaryPhone2("");
        flat.setPhoneSMS("9000000003");
        flat.setOnlySMS("n");
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(org.robolectric.RuntimeEnvironment.getApplication());
        databaseAdapter.insertBuildingData(new ArrayList<>(Arrays.asList("A")));
        databaseAdapter.insertFlatList(new ArrayList<>(Arrays.asList(flat)));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView flats = dashboard.findViewById(R.id.lv_flats);
        assertEquals(1, flats.getAdapter().getCount());
        assertEquals("A A-101: Mehta", flats.getAdapter().getItem(0));

        shadowOf(flats).performItemClick(0);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NumberActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9000000001", started.getStringExtra("primary"));

        NumberActivity number = Robolectric.buildActivity(NumberActivity.class, started).setup().get();
        assertEquals("A-101: Mehta", ((android.widget.TextView) number.findViewById(R.id.tv_subtitle)).getText().toString());
    }
}
