/*
 * Checks SharedPref's purpose list, which is stored as one string joined with a divider and split
 * again when read. Before any write it returns a default pair.
 */
package tech.dravalin.societyapp.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefTest {

    @Test
    public void purposesAreJoinedAndSplitOnDivider() {
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        // This default is what comes back before anything has been saved.
        assertEquals(asList("Other", "Family/Friends"), sharedPref.getPurposes());
        sharedPref.setPurposes(asList("Delivery", "Guest", "Repairs"));
        // The order is kept through the round trip.
        assertEquals(asList("Delivery", "Guest", "Repairs"), sharedPref.getPurposes());
        // An empty first item adds no divider; an empty list reads back as one empty item
        sharedPref.setPurposes(asList("", "Guest"));
        assertEquals(asList("Guest"), sharedPref.getPurposes());
        sharedPref.setPurposes(Collections.<String>emptyList());
        assertEquals(asList(""), sharedPref.getPurposes());
    }
}
