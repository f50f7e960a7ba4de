/*
 * Each test writes through a DatabaseAdapter and reads back through its getters, so the assertions
 * check the stored form of the data and not just what was passed in. For example, an empty
 * position is read back as "Not Available". The network test changes the shadow
 * ConnectivityManager between calls to the same detector. The date test swaps the JVM default time
 * zone and puts it back in a finally block, so later tests format times in their own zone.
 */
package tech.dravalin.societyapp;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import tech.dravalin.societyapp.adapter.DatabaseAdapter;
import tech.dravalin.societyapp.helper.DividerItemDecoration;
import tech.dravalin.societyapp.helper.SocietyStaff;
import tech.dravalin.societyapp.helper.Utility;
import tech.dravalin.societyapp.model.Flat;
import tech.dravalin.societyapp.model.Person;
import tech.dravalin.societyapp.network.ConnectionDetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The society's stored data beside the two lists (staff, service providers, a flat's person,
 * the reset), and the network, date and list-divider helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SocietyDataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own adapter over that test's
     * application.
     */
    private final DatabaseAdapter db = new DatabaseAdapter(app);

    /**
     * Builds a SocietyStaff holding the three fields that both the staff list and the
     * service-provider list store. For providers, the position field carries the provider's phone,
     * as the assertions below show.
     */
    private static SocietyStaff staff(String pin, String name, String position) {
        SocietyStaff staff = new SocietyStaff();
        staff.setPIN(pin);
        staff.setStaffName(name);
        staff.setStaffPosition(position);
        return staff;
    }

    @Test
    public void staffAndServiceProvidersKeepAnEmptyPositionUnset() {
        // The second staff member has an empty position and the second provider an empty phone, so
        // the read-back can be seen replacing both with the fixed text.
        db.insertSocietyStaffData(new ArrayList<>(Arrays.asList(staff("7", "Ram", "Guard"), staff("8", "Shyam", ""))));
        db.insertServiceProviderData(new ArrayList<>(Arrays.asList(staff("", "Plumber", "9000000001"), staff("", "Electrician", ""))));

        ArrayList<SocietyStaff> staffList = db.getSocietyStaffListData();
        // The rows come back in insertion order, so index 0 is the first one inserted.
        assertEquals("7 Ram Guard", staffList.get(0).getPIN() + " " + staffList.get(0).getStaffName() + " " + staffList.get(0).getStaffPosition());
        assertEquals("Not Available", staffList.get(1).getStaffPosition());
        ArrayList<SocietyStaff> providers = db.getServiceProviderListData();
        // A provider's non-empty value comes back unchanged; only the empty one is replaced.
        assertEquals("9000000001", providers.get(0).getStaffPosition());
        assertEquals("Not Available", providers.get(1).getStaffPosition());
    }

    @Test
    public void personDetailsComeFromTheFlatWithThatId() {
        // Only the building and the three phones are set. The flat id comes from the table, so it
        // is read back through getFlatList for building "A".
        Flat flat = new Flat();
        flat.setBuildingName("A");
        flat.setPrimaryPhone("1");
        flat.setSecondaryPhone1("2");
        flat.setSecondaryPhone2("3");
        db.insertFlatList(new ArrayList<>(Collections.singletonList(flat)));
        int id = db.getFlatList("A").get(0).getFlatId();

        Person person = db.getPersonDetails(id);
        assertEquals("1 2 3", person.getPrimaryPhone() + " " + person.getSecondaryPhone1() + " " + person.getSecondaryPhone2());
        assertEquals(id, person.getPersonID());
        // An id with no matching flat still yields a Person object, with null phones, rather than
        // null itself.
        assertNull(db.getPersonDetails(id + 1).getPrimaryPhone());

        // The int passed here is stored as the building key, so getFlatList("4") finds the new
        // flat number under that text.
        db.insertPersonList(new ArrayList<>(Collections.singletonList("B-201")), 4);
        assertEquals("B-201", db.getFlatList("4").get(0).getFlatNumber());
    }

    @Test
    public void resetEmptiesTheSocietyTablesAndKeepsTheLogs() {
        // One row in a society table, one in the queue and one in the visitor log, so the reset's
        // reach can be checked on each.
        db.insertBuildingData(new ArrayList<>(Collections.singletonList("A")));
        db.insertData(5L, "CALL<~>5");
        db.insertVisitorData(5L, "VISITOR<~>5<~>n<~>p<~>v<~>a<~>s<~>pu<~>f<~>e");

        // The no-argument deleteData clears the building data but leaves the queued string and the
        // visitor log in place.
        db.deleteData();
        assertTrue(db.getBuildingListData().isEmpty());
        // getStringData wraps the queued value in single quotes.
        assertEquals("'CALL<~>5'", db.getStringData());
        assertEquals(1, db.getAllVisitorData().size());
    }

    @Test
    public void connectionDetectorSeesWhetherANetworkIsConnected() {
        ConnectionDetector detector = new ConnectionDetector(app);
        // Robolectric starts with a connected default network, so the detector first reports true.
        assertTrue(detector.isConnectingToInternet());
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        assertFalse(detector.isConnectingToInternet());
        // a network listed but gone by the time its info is asked for
        connectivity.addNetwork(ShadowNetwork.newInstance(7), null);
        // A network listed with null info must count as not connected, so the detector has to
        // handle missing info instead of failing.
        assertFalse(detector.isConnectingToInternet());
    }

    @Test
    public void utilityFormatsDatesAndCountsColumns() {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the expected text the same on any machine. The finally block restores the zone
        // even if the assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // getDate gives the full month name and a 24-hour clock, as the expected text shows.
            assertEquals("2024-March-05 14:07", Utility.getDate(1709647620000L));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Robolectric's default screen is 320dp wide: one 180dp column
        assertEquals(1, Utility.calculateNoOfColumns(app));
    }

    @Test
    public void dividerTakesOnlyTheTwoListOrientations() {
        DividerItemDecoration divider = new DividerItemDecoration(app, DividerItemDecoration.VERTICAL_LIST);
        Rect offsets = new Rect();
        // Both the parent and the state are null here, and the call still succeeds for a vertical
        // list.
        divider.getItemOffsets(offsets, new View(app), null, null);
        assertEquals(0, offsets.right);
        // A vertical list puts the divider's height below each item and adds nothing to the right.
        assertTrue(offsets.bottom > 0);
        try {
            // Any value other than the two list constants must throw IllegalArgumentException. The
            // AssertionError fails the test if the call returns normally.
            divider.setOrientation(2);
            throw new AssertionError("orientation 2 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
