/*
 * Robolectric tests that the app launches into the dashboard, that the dashboard lists a flat
 * stored before it opens, and that tapping the flat passes its phone numbers on to the number
 * screen, which then shows the flat and owner.
 */
package tech.dravalin.societyapp.Activity;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import tech.dravalin.societyapp.R;
import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.model.Flat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeAFlat() {
        Flat flat = new Flat();
        flat.setBuildingName("A");
        flat.setFlatNumber("A-101");
        flat.setOwnerName("Mehta");
        flat.setPrimaryPhone("9000000001");
        flat.setSecondaryPhone1("9000000002");
        // Left empty so the extras and the number screen can be checked for a missing second
        // secondary phone.
        flat.setSecondaryPhone2("");
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(app);
        databaseAdapter.insertBuildingData(new ArrayList<>(Collections.singletonList("A")));
        databaseAdapter.insertFlatList(new ArrayList<>(Collections.singletonList(flat)));
    }

    @Test
    public void launcherIsTheDashboardListingStoredFlats() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DashboardActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so onResume has already filled the list from the
        // database.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, launch).setup().get();
        ListView flats = dashboard.findViewById(R.id.lv_flats);
        assertEquals(1, flats.getAdapter().getCount());
        // Building name, flat number and owner, joined the way the dashboard builds a row.
        assertEquals("A A-101: Mehta", flats.getAdapter().getItem(0));
    }

    @Test
    public void tapOnAFlatShowsItsNumbers() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf((ListView) dashboard.findViewById(R.id.lv_flats)).performItemClick(0);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NumberActivity.class.getName(), started.getComponent().getClassName());
        // The empty secondary2 leaves the joined string ending in a space.
        assertEquals("9000000001 9000000002 ", started.getStringExtra("primary") + " "
                + started.getStringExtra("secondary1") + " " + started.getStringExtra("secondary2"));

        NumberActivity number = Robolectric.buildActivity(NumberActivity.class, started).setup().get();
        assertEquals("A-101: Mehta", ((TextView) number.findViewById(R.id.tv_subtitle)).getText().toString());
        // For this flat the number screen is expected to leave card_view2 disabled.
        assertEquals(false, number.findViewById(R.id.card_view2).isEnabled());
    }
}
