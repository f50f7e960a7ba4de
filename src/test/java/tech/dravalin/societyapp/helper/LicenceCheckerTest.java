/*
 * Tests LicenceChecker against licence-sheet rows given as lists of cells. ParseAndSaveCurrentDate
 * stores the date from the "TODAY" row in SharedPref. isAccessGranted then finds the user's row by
 * email and compares its expiry with that stored date, writing the licence type, the SMS settings
 * and the access flags to the same SharedPref.
 */
package tech.dravalin.societyapp.helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckerTest {
    private SharedPref sharedPref;
    private LicenceChecker checker;

    @Before
    public void setUp() {
        sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        // The saved email is mixed case while the rows are lower case, so matching ignores case
        // and surrounding spaces.
        sharedPref.setEmail("Watchman@Example.com");
        checker = new LicenceChecker(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<List<Object>> rows(List<?>... rows) {
        return (List) asList(rows);
    }

    @Test
    public void todayRowAndUserRowGrantUpToTheExpiryDayWithSmsFlagAndKey() throws Exception {
        // A row with fewer than two cells is skipped, and the date cell is trimmed before it is
        // parsed as MM/dd/yyyy.
        checker.ParseAndSaveCurrentDate(rows(asList("Short"), asList("TODAY", " 03/05/2024 ")));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").parse("03/05/2024").getTime(), sharedPref.getCurrentDate());

        // An expiry equal to today still grants access. The other account's row is ignored even
        // though its expiry is later. "Yes" in the fourth cell turns backend SMS on, and the fifth
        // cell is trimmed and kept as the key.
        assertTrue(checker.isAccessGranted(rows(asList("other@example.com", "Gold", "2030-01-01", "y", "other"),
                asList(" watchman@example.com ", "Basic", "2024-03-05", "Yes", " https://gw/?to=%s&text=%s "))));
        assertEquals("Basic", sharedPref.getLicenceType());
        assertTrue(sharedPref.isBackendSMSAllowed());
        assertEquals("https://gw/?to=%s&text=%s", sharedPref.getSmsApiKey());
        assertTrue(sharedPref.isAccessAllowed());
        assertTrue(sharedPref.isLicenceChecked());
    }

    @Test
    public void expiredOrMissingUserRowIsRefused() {
        checker.ParseAndSaveCurrentDate(rows(asList("TODAY", "03/06/2024")));
        // Today is one day past the expiry, so access is refused and the flag is cleared.
        assertFalse(checker.isAccessGranted(rows(asList("watchman@example.com", "Basic", "2024-03-05"))));
        assertFalse(sharedPref.isAccessAllowed());

        sharedPref.setisAccessAllowed(true);
        // No row matches the email, so the flag set just above is cleared as well.
        assertFalse(checker.isAccessGranted(rows(asList("other@example.com", "Basic", "2030-01-01"))));
        assertFalse(sharedPref.isAccessAllowed());
    }

    @Test
    public void shortUserRowsClearSmsAndOneWithoutExpiryIsRefused() {
        sharedPref.setIsBackendSMSAllowed(true);
        sharedPref.setSmsApiKey("key");
        // A three-cell row grants access but turns SMS off and empties the key saved earlier.
        assertTrue(checker.isAccessGranted(rows(asList("watchman@example.com", "Basic", "2030-01-01"))));
        assertFalse(sharedPref.isBackendSMSAllowed());
        assertEquals("", sharedPref.getSmsApiKey());

        // A row with no expiry cell is refused.
        assertFalse(checker.isAccessGranted(rows(asList("watchman@example.com", "Basic"))));
    }
}
